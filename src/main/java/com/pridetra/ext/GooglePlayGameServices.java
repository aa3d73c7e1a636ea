/*
 * Lets the game's script sign the player in with a Google account and receive back the email and
 * ID token. Broadcast commands drive the class: initgoogleloginsdk builds the sign-in client,
 * googlelogin signs in and googlelogout signs out. When the sign-in activity is needed,
 * handleActivityResult recognises its result by RC_GET_TOKEN and handleSignInResult decodes it.
 * Every outcome reaches script through sdkLoginCallBack, which posts Base64-encoded JSON to
 * JoyE.SDKManager.Googleplay.onLoginResult on the GL thread. theAppMainUI, mGoogleService and
 * mGoogleSignInClient stay null until init runs, so signing in or out needs an earlier
 * initgoogleloginsdk command.
 */
package com.pridetra.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.babil.mafiaandroid.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pridetra.AppMainUI;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GooglePlayGameServices {
    /**
     * Marks the sign-in activity's result. handleActivityResult handles only results with this
     * code and returns false for any other.
     */
    private static final int RC_GET_TOKEN = 20180420;
    /**
     * Set by the first init call; later calls return at once, so the first call's choice between
     * games and default sign-in stays for the life of this object.
     */
    private boolean bInited = false;
    private AppMainUI theAppMainUI = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    private GoogleApiAvailability mGoogleService = null;

    private boolean bShowLeaderboard   = false;
    private boolean bShowAchievements  = false;

    public GooglePlayGameServices() {
        registerCMD();
    }

    public void registerCMD() {
        // Activity results reach handleActivityResult through this process, and the boolean it
        // returns is dropped here.
        SDKCMDManager.getInstance().registerActivityResultProcess(new ActivityResultProcess() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
        registerCMD_appUIOnCreate();
        registerCMD_googlelogin();
        registerCMD_googlelogout();
        registerCMD_initGoogleloginSdk();
    }

    public void registerCMD_appUIOnCreate() {
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NativeHelper.logdebug("receiver", "GooglePlayGameServices appUIOnCreate ");
            }
        };
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.appUIOnCreate));
    }

    public void registerCMD_initGoogleloginSdk() {
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                NativeHelper.logdebug("receiver", "GooglePlayGameServices appUIOnCreate ");
                JSONObject cmd = SDKCMDManager.parseSDKCMD(data);
                // optString gives "" for a missing nGame, and Integer.parseInt then throws
                // NumberFormatException. The value 1 selects games sign-in, and any other number
                // selects the default options.
                int nGame = Integer.parseInt(cmd.optString("nGame"));
                if (nGame == 1)
                {
                    init(true);
                }
                else
                {
                    init(false);
                }
            }
        };
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.initgoogleloginsdk));
    }

    /**
     * Both variants request an ID token for the server client ID held in resources, and the email.
     * They differ only in the base options, games sign-in versus default sign-in. Example:
     * init(true) followed by init(false) keeps the games client.
     */
    public void init(boolean bGame)
    {
        if (bInited)
        {
            return;
        }
        bInited = true;
        theAppMainUI = AppMainUI.getInstance();
        mGoogleService = GoogleApiAvailability.getInstance();
        GoogleSignInOptions gso = null;
        if (bGame)
        {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
               .requestIdToken(theAppMainUI.getString(R.string.server_client_id))
               .requestEmail()
               .build();
        }
        else
        {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
               .requestIdToken(theAppMainUI.getString(R.string.server_client_id))
               .requestEmail()
               .build();
        }
        mGoogleSignInClient = GoogleSignIn.getClient(theAppMainUI, gso);
    }

    public void registerCMD_googlelogin() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NativeHelper.logdebug("receiver", "GooglePlayGameServices registerCMD_googlelogin: ");
                signIn();
            }
        };

        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googlelogin));
    }

    public boolean isSignedIn() {
        // getLastSignedInAccount returns the account cached on the device, or null when nobody is
        // signed in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(theAppMainUI);
        return account != null;
    }

    public boolean isAvailable() {
        return mGoogleService.isGooglePlayServicesAvailable(theAppMainUI) == ConnectionResult.SUCCESS;
    }

    /**
     * An already signed-in account reports its cached token at once, and the sign-in screen does
     * not open.
     */
    public void signIn() {
        if (isSignedIn()){

            NativeHelper.logdebug("googlelogin", "We're already signed in!");
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(theAppMainUI);
            final String idToken = account.getIdToken();
            final String email = account.getEmail();
            NativeHelper.logdebug("googlelogin" , "cached account");
            theAppMainUI.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    sdkLoginCallBack(email, idToken);
                }
            });
            return;
        }
        // Without Play services nothing is started, and script gets no login result.
        if (isAvailable())
        {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The outcome comes back through handleActivityResult under RC_GET_TOKEN.
            theAppMainUI.startActivityForResult(signInIntent, RC_GET_TOKEN);
            gamelog("googlelogin startActivityForResult");
        }
        else
        {
            gamelog("googlelogin isAvailable==false");
        }
    }

    public void registerCMD_googlelogout() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NativeHelper.logdebug("receiver", " registerCMD_googlelogout ");
                signOut();
            }
        };

        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googlelogout));
    }

    /**
     * Signs out only when Play services are available. Completion is only logged, and script is
     * not told. Once signed out, isSignedIn is false, so the next googlelogin opens the sign-in
     * screen again.
     */
    public void signOut() {
        if (isAvailable()){
            mGoogleSignInClient.signOut()
            .addOnCompleteListener(theAppMainUI, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    NativeHelper.log("signOut finish");
                }
            });
        }
    }

    /**
     * Works like signOut but also revokes the access the app was granted; no command in this file
     * calls it.
     */
    public void revokeAccess() {
        if (isAvailable()){
            mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(theAppMainUI, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    NativeHelper.log("revokeAccess finish");
                }
            });
        }
    }

    /**
     * On failure script gets a login result with empty email and token.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            final String idToken = account.getIdToken();
            final String email = account.getEmail();
            Log.e("googlelogin" , "signed in");
            gamelog(email);
            theAppMainUI.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    sdkLoginCallBack(email, idToken);
                }
            });
            NativeHelper.log("googlelogin token received");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            NativeHelper.log(e);
            gamelog(e.getMessage());
            theAppMainUI.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    sdkLoginCallBack("", "");
                }
            });
        }
    }

    /**
     * Returns true only when the result belongs to the sign-in request.
     */
    public boolean handleActivityResult(int request, int response, Intent data) {
        gamelog("handleActivityResult");
        if (request == RC_GET_TOKEN) {
            gamelog("requestCode == RC_GET_TOKEN");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return true;
        }

        return false;
    }

    /**
     * Sends {"email":…,"token":…} to script, Base64-encoded with NO_WRAP so it fits inside the
     * double-quoted literal. put drops a null value, so a null email or token arrives as a missing
     * key, while the failure path's empty strings arrive as keys holding "". Both callers post
     * this method to the GL thread.
     */
    public void sdkLoginCallBack(String email,String token) {
        AppMainUI gl = AppMainUI.getInstance();
        String strResponsText = null;
        JSONObject SDKCMDData = null;
        try {
            SDKCMDData = new JSONObject();
            SDKCMDData.put("email", email);
            SDKCMDData.put("token", token);
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);

        try {
            // A script error is logged instead of thrown, so clearCmdData below still runs.
            Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Googleplay.onLoginResult(\"" + strResponsText + "\");");
        } catch (Exception ae) {
            NativeHelper.log(ae);
        }
        gl.sdkmgr.clearCmdData();
    }

    public Dialog makeSimpleDialog(Activity activity, String text) {
        // A null listener on the neutral button still closes the dialog when it is tapped.
        return (new AlertDialog.Builder(activity)).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public void showAlert(Activity activity, String message) {
        (makeSimpleDialog(activity, message)).show();
    }

    /**
     * Maps a ConnectionResult error code to the text Play services gives for it.
     */
    public static String getErrorMessage(int errorCode) {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.getErrorString(errorCode);
    }

    public boolean resolveConnectionFailure(Activity activity,
                                            GoogleApiClient client, ConnectionResult result, int requestCode,
                                            String message) {
        return false;
    }

    public static void gamelog(String msg) {
    }

    public void showActivityResultError(Activity activity, int requestCode, int errorCode, int appErrorCode) {
    }

    public void onShowLeaderboardsRequested() {
    }

    public void signInAndShowLeaderboard() {
    }

    public void onShowAchievementsRequested() {
    }

    public void signInAndShowAchievements() {
    }

    public void submitScore(String leaderboardId, long score) {
    }

    private void loadAchievements() {
    }

    public void unlockAchievement(String achievementId) {
    }

    public void incrementAchievement(String achievementId) {
    }

    public void incrementAchievement(String achievementId, int numSteps) {
    }

    public void setAchievementSteps(String achievementId, int numSteps) {
    }
}
