/*
 * Holds verified purchases by SKU, in the order they were added. A second purchase with the same
 * SKU replaces the first.
 */
package cn.daldatix.gameapp.googleplayutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The owned items whose signature verified, by SKU. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list each call, so changes to it leave the map untouched.
        return new ArrayList<Purchase>(mPurchases.values());
    }
}
