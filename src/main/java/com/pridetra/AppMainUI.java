/*
 * Main game activity that turns local broadcast commands into SDK, permission, picture and
 * expansion-file actions. On a root-task creation it registers one LocalBroadcastManager receiver
 * per command, and each receiver reads the command's parameter string, usually through
 * SDKCMDManager.parseSDKCMD. The head-image flow runs from setheadpicture through PermissionsCheck
 * and PicturePicker back into doPhotoSave, which hands the image to JavaScript on the GL thread
 * and submits it with the upload URL and auth kept in InvokeHandler's static fields. Storage
 * permission uses its own request code, so onRequestPermissionsResult and onActivityResult handle
 * it apart from the EasyPermissions requests. Lifecycle broadcasts for creation and destruction
 * are sent synchronously.
 */
package com.pridetra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.android.inapp.util.Purchase;
import com.babil.mafiaandroid.R;
import com.bugsnag.android.Bugsnag;
import com.facebook.appevents.AppEventsLogger;
import com.pridetra.ext.AppsFlyerImpl;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.FireBaseImpl;
import com.pridetra.ext.GoogleBillingWrapper;
import com.pridetra.ext.GooglePlayGameServices;
import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.NativeHelper;
import com.pridetra.ext.ObbManagerImpl;
import com.pridetra.ext.SDKCMDDef;
import com.pridetra.ext.SDKCMDManager;
import com.pridetra.ext.TapdbManagerImpl;
import com.pridetra.game.common.PermissionsCheck;
import com.pridetra.game.common.PicturePicker;
import com.pridetra.game.common.Toolkits;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides being the activity, it is the PicturePicker.Task callback, so the picker reports
 * finished photos back through doPhotoSave.
 */
public class AppMainUI extends CommonActivity implements PicturePicker.Task
{

    private static final String NH3_Api_Key = "";
    private static final String NH3_Access_Token = "";

    public int loginTimeCounter = 0;
    public boolean isKacahavaEnable = true;
    public boolean isAppsFlyerEnable = false;
    public AppEventsLogger logger = null;

    public GooglePlayGameServices theGoogleServices = new GooglePlayGameServices();
    /**
     * Both helpers get this activity at field-initialisation time; the picker gets it twice, as
     * host and as Task callback.
     */
    public PermissionsCheck thePermissionsHandle = new PermissionsCheck(this);
    public PicturePicker thePicturePicker = new PicturePicker(this, this);
    public FacebookSdkImpl theFacebook = new FacebookSdkImpl();
    public FireBaseImpl mFireBase = new FireBaseImpl();
    public AppsFlyerImpl mAppFlyer = new AppsFlyerImpl();
    public GoogleBillingWrapper mGooglebilling = new GoogleBillingWrapper();
    public ObbManagerImpl mobbmanager = new ObbManagerImpl();
    public TapdbManagerImpl mTapdbManager = new TapdbManagerImpl();
    /**
     * Marks the storage request made by checkWritePermission, so onRequestPermissionsResult can
     * handle it here instead of passing it to EasyPermissions.
     */
    public static final int WRITE_PERMISSION_CODE = 110;
    public static final String[] PERMS_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static AppMainUI getInstance()
    {
        // The cast throws ClassCastException if the shared instance held by CommonActivity is some
        // other activity type.
        return (AppMainUI)CommonActivity.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-root instance stops right after super.onCreate, so it registers no receivers,
        // sends no appUIOnCreate broadcast and starts neither the analytics nor the crash
        // reporter.
        if (!isTaskRoot())
        {
            return;
        }

        NativeHelper.log("new AppMainUI onCreate");
        // Runs before the appUIOnCreate broadcast, so the command receivers are already in place
        // when that broadcast's listeners run.
        registerCMD();

        loginTimeCounter = 0;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = new Intent(SDKCMDDef.appUIOnCreate);
        // sendBroadcastSync runs every matching receiver before returning, so those listeners
        // finish before the expansion-file check and the SDK start calls below.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);

        mObbHelper.expansionFilesDelivered();

        AppEventsLogger.activateApp(this.getApplication());
        Bugsnag.start(this);

    }



    public void registerCMD_initSDK()
    {
        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String param = intent.getStringExtra(SDKCMDDef.strCMDParam);
                JSONObject jsonParam = SDKCMDManager.parseSDKCMD(param);
                // optString gives an empty string for a missing key, so initSDK gets "" rather
                // than null.
                String strSessionId = jsonParam.optString("strSessionId");
                String strServerId = jsonParam.optString("strServerId");
                AppMainUI.this.initSDK(strSessionId, strServerId);
                Log.d("receiver", "AppMainUI registerCMD_initSDK " + param);

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.initSDK));
    }

    public void registerCMD()
    {
        // Each call adds a separate receiver for its own action.
        registerCMD_initSDK();
        registerCMD_checktosetwritepermission();
        registerCMD_sethead();
        registerCMD_sethead2();
        registerCMD_downloadObb();
        registerCMD_ishasGoogleAccount();
    }

    public void registerCMD_ishasGoogleAccount()
    {

        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String param = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", " registerCMD_ishasGoogleAccount " + param);
                boolean ret = NativeHelper.ishasGoogleAccount();
                String ret2 = ret ? "1" : "0";
                // NO_WRAP keeps a trailing newline out of the result, so true becomes "MQ==" and
                // false becomes "MA==".
                String resultFinal = Base64.encodeToString(ret2.getBytes(), Base64.NO_WRAP);
                // The answer goes back through sdkmgr.setReturnResult rather than a reply
                // broadcast.
                AppMainUI.getInstance().sdkmgr.setReturnResult(resultFinal);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.ishasGoogleAccount));
    }

    public void registerCMD_downloadObb()
    {

        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String param = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", " registerCMD_downloadObb " + param);
                // Passes 1 here, while the permission-granted path in onRequestPermissionsResult
                // passes 0.
                NativeHelper.downloadObbFile(1);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.downloadobb));
    }

    public void registerCMD_sethead()
    {

        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String param = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "FireBaseImpl registerCMD_sethead " + param);

                // Missing keys become empty strings, which pass setheadpicture's null and
                // "undefined" checks.
                JSONObject jsonParam = SDKCMDManager.parseSDKCMD(param);
                String strSessionId = jsonParam.optString("sessionid");
                String strselectType = jsonParam.optString("selectType");
                String upLoadHeadImageUrl = jsonParam.optString("url");
                String upLoadHeadImageAuth = jsonParam.optString("auth");
                AppMainUI.this.setheadpicture(strSessionId, strselectType,
                        upLoadHeadImageUrl, upLoadHeadImageAuth);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.sethead));

    }

    public void registerCMD_sethead2()
    {

        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String param = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "FireBaseImpl registerCMD_sethead " + param);

                JSONObject jsonParam = SDKCMDManager.parseSDKCMD(param);
                String strParam = jsonParam.optString("strParam");
                // The strParam value is forwarded to the static upload helper as it is, with no
                // picker or permission step here.
                AppMainUI.uploadUserHeadImage2android(strParam);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.sethead2));

    }



    // 按顺序 相机 相册
    public void setheadpicture(String strSessionId, String strselectType,
            String upLoadHeadImageUrl, String upLoadHeadImageAuth)
    {

        // Only null or the literal text "undefined" stops the call. An empty selectType passes,
        // stores the URL and auth below, and then matches neither branch.
        if (strSessionId == null || strSessionId.equals("undefined"))
            return;
        if (strselectType == null || strselectType.equals("undefined"))
            return;
        // Stored before any picker opens, because the upload in photoSaceSuccess reads these
        // static fields back after the picker returns.
        InvokeHandler.upLoadHeadImageUrl = upLoadHeadImageUrl;
        InvokeHandler.upLoadHeadImageAuth = upLoadHeadImageAuth;

        // "1" opens the camera and needs CAMERA plus storage. "2" opens the album and needs
        // storage only. Any other value does nothing more.
        if ("1".equals(strselectType))
        {
            // The picker is opened from doWork, which is handed to PermissionsCheck with the
            // rationale text and permissions. Results for this request code come back through
            // EasyPermissions in onRequestPermissionsResult.
            thePermissionsHandle.doTask(201804201, new PermissionsCheck.Task()
            {
                public void doWork()
                {
                    thePicturePicker.showPicturePickerByCamera();
                }
            }, Toolkits.getString(R.string.rationale_camera, this), new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        }
        else if ("2".equals(strselectType))
        {
            thePermissionsHandle.doTask(201804202, new PermissionsCheck.Task()
            {
                public void doWork()
                {

                    thePicturePicker.showPicturePickerByAlbum();
                }
            }, Toolkits.getString(R.string.rationale_storage, this), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        }
    }

    public void registerCMD_checktosetwritepermission()
    {

        // The instance is looked up once at registration, and every later broadcast goes to the
        // receiver registered on it.
        AppMainUI pActivity = AppMainUI.getInstance();

        BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d("receiver", " registerCMD_checktosetwritepermission ");
                // It only asks when storage is not yet granted, so with storage already granted
                // this command does nothing.
                checkWritePermission();
            }
        };
        LocalBroadcastManager.getInstance(pActivity).registerReceiver(mReceiver,
                new IntentFilter(com.pridetra.ext.SDKCMDDef.checktosetwritepermission));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {

        if (requestCode == WRITE_PERMISSION_CODE)
        {
            // An empty grantResults array, as from an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // The expansion file is downloaded only when the OBB manager reports none is
                // present.
                if (!mobbmanager.mbHaveObb)
                {
                    NativeHelper.downloadObbFile(0);
                }
            }
            else
            {

                // After a denial, false from this call means the system will no longer show the
                // prompt, so only the settings screen can grant the permission.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (!showRationale)
                {
                    // Returning from the settings screen arrives in onActivityResult with
                    // DEFAULT_SETTINGS_REQ_CODE, which checks the permission again.
                    new AppSettingsDialog.Builder(this).setNegativeButton("\u200b").build().show();
                }
                else
                {
                    // Otherwise the alert's OK button asks again, so the prompt keeps coming back
                    // until it is granted or no longer shown.
                    showDenyPermissionAlert();
                }

            }
        }
        else
        {
            // Every other request code goes to EasyPermissions, including the head-picture codes,
            // with the PermissionsCheck instance as callbacks.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                    thePermissionsHandle);
        }
    }

    private void checkWritePermission()
    {

        // Only WRITE_EXTERNAL_STORAGE is checked, and only it is requested below.
        boolean canAccessFine = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!canAccessFine)
        {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, WRITE_PERMISSION_CODE);
        }
    }

    private void showDenyPermissionAlert()
    {

        // The dialog has only a positive button, and pressing it calls checkWritePermission again.
        AlertDialog dialog =
                new AlertDialog.Builder(this).setMessage(getString(R.string.DenyPermissionAlert))
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        checkWritePermission();
                                    }
                                })
                        .create();

        dialog.show();

    }

    // 初始化sdk相关参数
    @Override
    public void initSDK(String strSessionId, String strServerId)
    {

        // Hands the session and server ids to CommonActivity unchanged.
        super.initSDK(strSessionId, strServerId);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("debug", "----------------onResume-----------------");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("debug", "----------------onPause-----------------");
    }

    @Override
    protected void onDestroy()
    {
        Log.d("debug", "----------------onDestroy-----------------");
        // The logger is cleared before the parent teardown runs.
        logger = null;
        super.onDestroy();

        Intent intent = new Intent(SDKCMDDef.appUIOnDestroy);
        // Sent after super.onDestroy, and its listeners run synchronously before this method
        // returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every handler here gets every result, so each one must ignore request codes that are not
        // its own.
        theFacebook.handleActivityResult(requestCode, resultCode, intent);
        SDKCMDManager.getInstance().processActivityResult(requestCode, resultCode, intent);

        thePicturePicker.onActivityResult(this, requestCode, resultCode, intent);

        // back from the app settings screen: ask for the write permission again
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
        {
            // This is the return leg of the settings dialog shown from onRequestPermissionsResult.
            checkWritePermission();

        }
    }

    @Override
    public void doPhotoSave(String result)
    {
        // PicturePicker calls this on its Task with the finished photo result, which goes straight
        // to the static success handler.
        photoSaceSuccess(result);
    }

    public static void photoSaceSuccess(final String strResult)
    {
        // A null or empty result returns at once, with no JavaScript call and no upload.
        if (TextUtils.isEmpty(strResult))
        {
            return;
        }
        // Cocos2d-x JavaScript must be called on the GL thread, so the call is queued there and
        // runs later.
        getInstance().runOnGLThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The result sits inside double quotes as it is: "abc" becomes
                    // JoyE.SDKManager.receiveImageBase64Data("abc");.
                    Cocos2dxJavascriptJavaBridge.evalString(
                            "JoyE.SDKManager.receiveImageBase64Data(\"" + strResult + "\");");
                }
                catch (Exception ex)
                {
                    // A failure in the script call is logged and does not stop the upload below.
                    NativeHelper.log(ex);
                }
            }
        });

        if (!TextUtils.isEmpty(strResult))
        {
            // This runs on the calling thread straight away, while the script call waits for the
            // GL thread, so neither is sure to happen first.
            submitUserHead(InvokeHandler.upLoadHeadImageUrl, InvokeHandler.upLoadHeadImageAuth,
                    strResult);
        }

    }

     public void openAppsInMarket()
     {


        // The market: link opens the store app. If startActivity throws, for example when nothing
        // handles that scheme, the https link is tried instead, and that one has no catch of its
        // own.
        try{
            Uri uri = Uri.parse("market://details?id=com.babil.mafiaandroid");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception anf) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.babil.mafiaandroid");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    public void handleMessage(int message, Bundle data)
    {

    }

    public void sendPurchaseEvent(Purchase purchase)
    {


    }

    public void onCreate_KTPlay()
    {


    }
}
