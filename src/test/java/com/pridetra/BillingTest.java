/*
 * Drives Play billing through SDKCMDManager the way the script does, with one in-app product
 * listed before the app starts. The test reads the product list, enables a purchase, answers the
 * store screen with a purchase result, restores it and consumes it twice. Command replies are
 * decoded from Base64 JSON by reply, and asynchronous results are read from the last script the
 * game received.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Play billing as the script drives it, with one product listed in the store.
 */
public class BillingTest extends AppTestBase {

    private static final String GEMS = "com.babil.mafiaandroid.0.99";

    /**
     * Runs before the activity starts, so the product is listed when billing first loads;
     * AppTestBase empties the list before each test.
     */
    @Override
    protected void beforeStart() throws Exception {
        BillingProcessor.listProduct(new SkuDetails(new JSONObject("{\"productId\":\"" + GEMS
                + "\",\"type\":\"inapp\",\"title\":\"Gems\",\"price\":\"$0.99\",\"price_amount_micros\":990000}")));
    }

    private static JSONObject reply(String action, String param) throws Exception {
        return new JSONObject(decode(cmd(action, param)));
    }

    private static String lastScript() {
        return scripts().get(scripts().size() - 1);
    }

    @Test
    public void listedProductIsBoughtRestoredAndConsumed() throws Exception {
        JSONObject sku = reply("googlegetsku", "{}");
        assertEquals("$0.99", sku.getJSONObject("inapp").getJSONObject(GEMS).getString("priceText"));
        assertEquals(0, sku.getJSONObject("subs").length());

        String product = "{\"strProductId\":\"" + GEMS + "\"}";
        // The purchase data fed back below carries o1 as developerPayload, which matches the order
        // id enabled here.
        assertTrue(reply("googleenablepurchase", "{\"strProductId\":\"" + GEMS + "\",\"strOrderId\":\"o1\"}").getBoolean("success"));
        String purchase = "{\"productId\":\"" + GEMS + "\",\"developerPayload\":\"o1\"}";
        // nextStarted skips permission requests and returns the store screen that the enable
        // command opened. This result answers it as the store would, with the purchase JSON and
        // its signature.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        idle();
        String script = lastScript();
        assertTrue(script.startsWith("JoyE.SDKManager.verifyGooglepay(\""));
        // The text between the first and the last quote is Base64 JSON holding the purchase data
        // and the signature.
        JSONObject paid = new JSONObject(decode(script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'))));
        assertEquals(purchase, paid.getString("responseData"));
        assertEquals("c2ln", paid.getString("signature"));

        // an owned purchase is replayed on restore; the store itself can't be reloaded here
        int scriptsBefore = scripts().size();
        // Restore gives alldone false, adds exactly one script, and that script repeats the
        // earlier verifyGooglepay call.
        assertFalse(reply("googlerestorepurchases", "{}").getBoolean("alldone"));
        assertEquals(scriptsBefore + 1, scripts().size());
        assertEquals(script, lastScript());

        // The first consume gives nResult 1, and a second consume of the same product gives 0.
        assertEquals(1, reply("googleconsumepurchase", product).getInt("nResult"));
        assertEquals(0, reply("googleconsumepurchase", product).getInt("nResult"));
    }
}
