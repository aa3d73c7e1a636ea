/*
 * Covers billing with no product listed or owned, the legacy IabHelper setup through
 * GooglePurchase, the pay callback answering the stored command's callback, and Security's refusal
 * of bad purchase signatures. Each command reply is decoded from Base64 JSON by reply.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.android.inapp.GooglePurchase;
import com.android.inapp.util.Security;
import com.pridetra.ext.SDKCMDManager;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Billing with nothing listed or owned, the legacy Play billing path, and the purchase signature.
 */
public class LegacyBillingTest extends AppTestBase {

    private static JSONObject reply(String action, String param) throws Exception {
        return new JSONObject(decode(cmd(action, param)));
    }

    @Test
    public void unpaidStoreRepliesNothingListedOrOwned() throws Exception {
        // With nothing listed, both the inapp and the subs maps are empty.
        JSONObject sku = reply("googlegetsku", "{}");
        assertEquals(0, sku.getJSONObject("inapp").length());
        assertEquals(0, sku.getJSONObject("subs").length());
        String product = "{\"strProductId\":\"com.babil.mafiaandroid.0.99\",\"strOrderId\":\"o1\"}";
        // Enabling an unlisted product fails and opens no store screen.
        assertFalse(reply("googleenablepurchase", product).getBoolean("success"));
        assertNull(nextStarted());
        assertEquals(0, reply("googleconsumepurchase", product).getInt("nResult"));
        int scriptsBefore = scripts().size();
        // Restore with nothing owned gives alldone false and sends no script.
        assertFalse(reply("googlerestorepurchases", "{}").getBoolean("alldone"));
        assertEquals(scriptsBefore, scripts().size());
    }

    @Test
    public void legacySetupFindsNoBillingService() {
        // With no Play services package installed, setup stops before a helper is made and logs
        // the error code shown.
        GooglePurchase.initIAB();
        assertNull(GooglePurchase.mHelper);
        assertTrue(logs("debug").contains("GooglePlay Services is not available!!! ErrorCode=1"));

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Once the Play services package is installed, the helper is created, but no billing
        // service resolves, so the test expects both in-app and subscription purchasing to be
        // logged as disabled.
        shadowOf(activity.getPackageManager()).installPackage(services);
        GooglePurchase.initIAB();
        assertNotNull(GooglePurchase.mHelper);
        assertTrue(logs("debug").contains("PURCHASE_DISABLED"));
        assertTrue(logs("debug").contains("PURCHASE_SUB_DISABLED"));
        // No products were queried, so the list is empty text and a single lookup gives null.
        assertEquals("", GooglePurchase.getProductInfo());
        assertNull(GooglePurchase.getProductInfo("com.babil.mafiaandroid.0.99"));

        GooglePurchase.dispose();
        assertNull(GooglePurchase.mHelper);
    }

    @Test
    public void payCallbackGoesToTheStoredCommandsCallback() throws Exception {
        // googlepurchase leaves its command JSON, with callback cb.done, in mstrSDKCMD, and the
        // pay callback then answers that callback.
        cmd("googlepurchase", "{\"strProductId\":\"p\"}");
        GooglePurchase.sdkPayCallBack("{\"orderId\":\"1\"}", "sig");

        String script = scripts().get(scripts().size() - 1);
        assertTrue(script.startsWith("cb.done(\""));
        // The reply carries the purchase JSON as theJson and the signature as theSign, and
        // mstrSDKCMD is cleared once it has been sent.
        JSONObject pay = new JSONObject(decode(script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'))));
        assertEquals("{\"orderId\":\"1\"}", pay.getString("theJson"));
        assertEquals("sig", pay.getString("theSign"));
        assertNull(SDKCMDManager.getInstance().mstrSDKCMD);
    }

    @Test
    public void signatureCheckRefusesEmptyMalformedAndWrongSignatures() throws Exception {
        // Empty purchase data or an empty signature is refused.
        assertFalse(Security.verifyPurchase("", "c2ln"));
        assertFalse(Security.verifyPurchase("{\"orderId\":\"1\"}", ""));
        // A signature that is not valid Base64 is refused by doVerify.
        assertFalse(Security.doVerify("{\"orderId\":\"1\"}", "@@@@"));
        String wrong = Base64.encodeToString(new byte[256], Base64.NO_WRAP);
        // A well-formed 256-byte signature that does not match the data is refused too.
        assertFalse(Security.verifyPurchase("{\"orderId\":\"1\"}", wrong));
    }
}
