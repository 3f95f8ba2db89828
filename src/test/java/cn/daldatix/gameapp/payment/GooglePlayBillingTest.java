/*
 * Tests the Google Play billing bridge by calling its functions by name, each with a listener id,
 * and checking the lines recorded per listener, such as "lua listener 2 <- []". Tests without
 * PaidStore run against the unpaid stub service. The other tests register PaidStore, whose items
 * are signed with KEYS. Setup receives KEY, the public half, so a signature from sign over the
 * exact JSON is accepted and one over the JSON plus a trailing space is refused. A purchase is
 * completed by delivering an activity result for the last IntentSender request.
 */
package cn.daldatix.gameapp.payment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.daldatix.abysshuntercn.AppTestBase;
import cn.daldatix.abysshuntercn.Host;

import com.android.vending.billing.PlayStoreBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class GooglePlayBillingTest extends AppTestBase {
    /**
     * Generated once per class, so KEY and every signature in a run share one pair; KEY is the
     * Base64 of the public key's X.509 encoding.
     */
    private static final KeyPair KEYS = keys();
    private static final String KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    @Test
    public void unpaidStoreAnswersEveryCallAndDestroyUnbinds() throws Exception {
        callWithListener("startGooglePlaySetup", KEY, 1);
        callWithListener("queryGooglePlayInventor", "", 2);
        awaitLua(2);
        callWithListener("purchaseGooglePlay", "gem_pack_1", 3);
        // A cancelled result with no data makes listener 3 receive "failed" and logs the "puchase
        // is null" message checked below.
        answerPurchase(Activity.RESULT_CANCELED, null);
        // Consuming an item that was never bought records nothing: the expected list below has no
        // line for listener 4.
        callWithListener("consumeGooglePlay", "gem_pack_1", 4);
        assertEquals(asList("lua listener 1 <- success", "lua listener 2 <- []", "lua listener 3 <- failed"), lua());
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream()
                .anyMatch(l -> l.msg.equals("fatal error puchase is null")));
        controller.pause().stop().destroy();
        // After destroy, exactly one service connection is recorded as unbound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void queryFailsBeforeSetupAndWithoutBillingService() {
        // Called before any setup, so listener 1 gets "failed".
        callWithListener("queryGooglePlayInventor", "", 1);
        // With no service resolving the billing intent, setup fails, and a query after that failed
        // setup fails too.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setResolveInfosForIntent(
                new Intent(Host.BILLING_ACTION).setPackage(Host.BILLING_PACKAGE), Collections.emptyList());
        callWithListener("startGooglePlaySetup", KEY, 2);
        callWithListener("queryGooglePlayInventor", "", 3);
        assertEquals(asList("lua listener 1 <- failed", "lua listener 2 <- failed", "lua listener 3 <- failed"), lua());
    }

    @Test
    public void inventoryKeepsOnlyCorrectlySignedItems() throws Exception {
        PaidStore store = paidStore();
        String good = store.own("gem_pack_1", true);
        // Signed over the JSON plus a space, so its signature does not verify and only gem_pack_1
        // is listed.
        store.own("gem_pack_2", false);
        callWithListener("startGooglePlaySetup", KEY, 1);
        callWithListener("queryGooglePlayInventor", "", 2);
        awaitLua(2);
        assertEquals("lua listener 2 <- [" + good + "]", lua().get(1));
    }

    @Test
    public void paidPurchaseNeedsItsSignatureThenConsumes() throws Exception {
        PaidStore store = paidStore();
        callWithListener("startGooglePlaySetup", KEY, 1);
        // Owned before buying, so the purchase and the consume below find it in the store.
        String json = store.own("gem_pack_1", true);
        callWithListener("purchaseGooglePlay", "gem_pack_1", 2);
        // The signature covers different bytes than the data, so listener 2 gets "failed".
        answerPurchase(Activity.RESULT_OK, purchaseData(json, sign(json + " ")));
        callWithListener("purchaseGooglePlay", "gem_pack_1", 3);
        // The store's own signature for this JSON verifies, so listener 3 gets the purchase JSON.
        answerPurchase(Activity.RESULT_OK, purchaseData(json, store.owned.get(json)));
        callWithListener("consumeGooglePlay", "gem_pack_1", 4);
        awaitLua(4);
        assertEquals(asList("lua listener 1 <- success", "lua listener 2 <- failed", "lua listener 3 <- " + json,
                "lua listener 4 <- " + json), lua());
        // PaidStore.consumePurchase dropped the item, so the consume reached the store with its
        // token.
        assertTrue(store.owned.isEmpty());
    }

    private void answerPurchase(int resultCode, Intent data) {
        // The request code is read from the last IntentSender the activity started, so the result
        // reaches the pending buy flow.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                resultCode, data);
        idle();
    }

    private static Intent purchaseData(String json, String signature) {
        // A response code of 0 is the stub service's OK.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static PaidStore paidStore() {
        PaidStore store = new PaidStore();
        // Registered before setup, so the app binds to this store instead of the default unpaid
        // one.
        Host.registerBillingService(RuntimeEnvironment.getApplication(), store);
        return store;
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Wrapped so that a missing RSA provider fails class initialisation instead of needing
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    static String sign(String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded, is the signature form these tests put
        // in INAPP_DATA_SIGNATURE.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(KEYS.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** A Play Store that was paid (tests only): it owns items, signed with KEYS, until they are consumed. */
    static class PaidStore extends PlayStoreBillingService {
        /**
         * Purchase JSON to its signature; insertion order keeps keySet and values aligned index by
         * index, so the two lists in getPurchases pair up.
         */
        final Map<String, String> owned = new LinkedHashMap<>();

        String own(String sku, boolean signedWell) throws Exception {
            // The token is "token-" plus the sku, e.g. "token-gem_pack_1"; consumePurchase finds
            // the item by it.
            String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).toString();
            owned.put(json, sign(signedWell ? json : json + " "));
            return json;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // super supplies RESPONSE_CODE OK and empty lists; only the two lists are replaced.
            Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.keySet()));
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned.values()));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // The token is matched with its quotes, so "token-gem_pack_1" does not also remove
            // "token-gem_pack_10"; a removal returns 0 and otherwise super answers 8
            // (ITEM_NOT_OWNED).
            return owned.keySet().removeIf(j -> j.contains("\"" + purchaseToken + "\"")) ? 0
                    : super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }
}
