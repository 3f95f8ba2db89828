/*
 * Parses the purchase JSON once, keeping the raw string along with its productId, developerPayload
 * and purchaseToken fields. The token is visible only within the package, so the billing helper
 * can consume with it.
 */
package cn.daldatix.gameapp.googleplayutils;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item, read from the store's purchase JSON (its signature is checked before). */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;
    final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        // optString does not throw for missing fields; only text that is not a JSON object throws
        // JSONException.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
