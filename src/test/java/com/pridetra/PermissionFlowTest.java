/*
 * Drives AppMainUI's permission flows through script commands: downloadobb and
 * checktosetwritepermission request storage under code 110, and sethead opens the album picker or
 * asks for camera and storage under 201804201 before opening the camera. Answers are delivered by
 * calling onRequestPermissionsResult directly and pictures through receiveResult, each followed by
 * idling so posted dialogs, requests and script calls exist before the assertions. Grants are set
 * in the shadow application before the answer arrives.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The storage permission for the expansion files, and the head picture behind its permissions.
 */
public class PermissionFlowTest extends AppTestBase {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Request code of the newest permission request, or -1 when none was made, so a test can
     * assert that nothing was asked.
     */
    private int lastRequestCode() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null ? -1 : request.requestCode;
    }

    /**
     * Answers only the storage permission under WRITE_PERMISSION_CODE, then idles so the alert or
     * request it triggers is in place.
     */
    private void answerWrite(int result) {
        activity.onRequestPermissionsResult(AppMainUI.WRITE_PERMISSION_CODE, new String[]{WRITE}, new int[]{result});
        idle();
    }

    @Test
    public void grantedStorageStartsTheDownloadThatTheLicenceServerRefuses() {
        cmd("downloadobb", "{}");
        assertEquals(110, lastRequestCode());

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        answerWrite(PackageManager.PERMISSION_GRANTED);
        // With the grant in place the download starts, and the expected toast reports that the
        // expansion-file download failed.
        assertEquals("downloadExpansionFiles onFailed.", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the step and checks that it asked for the storage permission anew. */
    private void asksForStorage(Runnable step) {
        // Comparing request objects catches a repeat that comparing codes cannot: the code is 110
        // each time, but every new request is a new object.
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        step.run();
        idle();
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
        assertEquals(110, lastRequestCode());
    }

    /**
     * Presses OK on the newest alert and idles so the request or intent it fires is recorded.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void refusedStorageAsksAgainThroughTheAlertOrTheSettings() {
        asksForStorage(() -> cmd("checktosetwritepermission", "{}"));

        // refused once: the app's own alert, whose OK asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        answerWrite(PackageManager.PERMISSION_DENIED);
        // Because the denial came before the snapshot, the new request must come from the alert's
        // OK.
        asksForStorage(PermissionFlowTest::clickPositive);

        // refused for good: the settings dialog, whose return (16061) asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        answerWrite(PackageManager.PERMISSION_DENIED);
        clickPositive();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Even a cancelled return from the settings screen triggers a new request.
        asksForStorage(() -> shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null));

        // once granted, the command asks for nothing
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        cmd("checktosetwritepermission", "{}");
        assertSame(before, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void albumPictureGoesToTheScriptAndTheUpload() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // selectType 2 opens the album; with storage already granted, no permission is asked
        // first.
        cmd("sethead", "{\"sessionid\":\"s1\",\"selectType\":\"2\",\"url\":\"https://up.example\",\"auth\":\"a1\"}");
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // The registered stream lets the app open the picked content URI and read these PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();

        String script = scripts().get(scripts().size() - 1);
        assertTrue(script.startsWith("JoyE.SDKManager.receiveImageBase64Data(\""));
        String base64 = script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'));
        // Every PNG file starts with byte 0x89, so the decoded base64 is PNG data.
        assertEquals(0x89, Base64.decode(base64, Base64.NO_WRAP)[0] & 0xff);
        // The same base64, with the command's url and auth, is the first native call, the upload.
        assertEquals("submitUserHead https://up.example a1 " + base64, ShadowNatives.calls.get(0));
    }

    @Test
    public void cameraRunsOnlyOnceAllItsPermissionsAreGranted() {
        String[] perms = {Manifest.permission.CAMERA, WRITE};
        cmd("sethead", "{\"sessionid\":\"s1\",\"selectType\":\"1\",\"url\":\"u\",\"auth\":\"a\"}");
        assertEquals(201804201, lastRequestCode());

        // camera refused: the picture is not taken
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // One refusal among the two, the camera here, is enough to keep the camera from starting.
        activity.onRequestPermissionsResult(201804201, perms,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(nextStarted());

        // A fresh sethead starts the flow again, this time with both grants made before the
        // answer.
        cmd("sethead", "{\"sessionid\":\"s1\",\"selectType\":\"1\",\"url\":\"u\",\"auth\":\"a\"}");
        shadowOf(activity.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(201804201, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera hands back its picture in the "data" extra
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Here the picture arrives as a Bitmap extra rather than a content URI, and still ends in
        // a base64 script call.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, data);
        idle();
        assertTrue(scripts().get(scripts().size() - 1).startsWith("JoyE.SDKManager.receiveImageBase64Data(\""));
    }

    @Test
    public void undefinedOrUnknownSelectionDoesNothing() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, WRITE);
        cmd("sethead", "{\"sessionid\":\"undefined\",\"selectType\":\"1\"}");
        cmd("sethead", "{\"sessionid\":\"s1\",\"selectType\":\"undefined\"}");
        cmd("sethead", "{\"sessionid\":\"s1\",\"selectType\":\"3\"}");

        // Both permissions are granted, so no intent and a request code of -1 show that the three
        // commands were dropped rather than held back for permission.
        assertNull(nextStarted());
        assertEquals(-1, lastRequestCode());
    }
}
