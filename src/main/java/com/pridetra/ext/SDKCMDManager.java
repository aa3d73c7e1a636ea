package com.pridetra.ext;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pridetra.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game script's door into Java. The script calls callSDKCMD through the engine's Java bridge;
 * the command goes out as a synchronous local broadcast, so every receiver has run, and may have
 * set the reply, before callSDKCMD returns.
 */
public class SDKCMDManager {
    /**
     * Created lazily by the synchronized getInstance, and lives for the whole process.
     */
    private static SDKCMDManager instance = null;

    /** The last command's JSON text, kept until an asynchronous answer has gone to the script. */
    public String mstrSDKCMD = null;
    private String mstrReturnResult = "";
    private final List<ActivityResultProcess> mActivityResultProcesses = new ArrayList<>();

    public static synchronized SDKCMDManager getInstance() {
        if (instance == null) {
            instance = new SDKCMDManager();
        }
        return instance;
    }

    /**
     * strSDKCMD is {"strCMD": action, "strCMDParam": params (object or string), "strCallback":
     * script function}. Returns the reply a receiver set, or "" when none did.
     */
    public static String callSDKCMD(String strSDKCMD) {
        SDKCMDManager mgr = getInstance();
        // Stored before the broadcast, so receivers can read the whole command, its strCallback
        // included.
        mgr.mstrSDKCMD = strSDKCMD;
        // Reset first, so a reply set for an earlier command is never returned for this one.
        mgr.mstrReturnResult = "";

        JSONObject cmd = parseSDKCMD(strSDKCMD);
        // A missing strCMD gives an empty action.
        Intent intent = new Intent(cmd.optString(SDKCMDDef.strCMD));
        Object param = cmd.opt(SDKCMDDef.strCMDParam);
        if (param != null) {
            // An object param travels as its JSON text and a string param as the bare string. For
            // example, strCMDParam "t1" arrives as t1, without quotes.
            intent.putExtra(SDKCMDDef.strCMDParam, param.toString());
        }
        // sendBroadcastSync runs every matching receiver on this thread before it returns, which
        // is what lets the reply be read on the next line.
        LocalBroadcastManager.getInstance(CommonActivity.getInstance()).sendBroadcastSync(intent);
        return mgr.mstrReturnResult;
    }

    /**
     * Never returns null: missing or malformed text gives an empty object.
     */
    public static JSONObject parseSDKCMD(String strParam) {
        try {
            if (strParam != null) {
                return new JSONObject(strParam);
            }
        } catch (Exception e) {
            // Bad text is logged, not thrown, so the command still goes out, with an empty action.
            NativeHelper.log(e);
        }
        return new JSONObject();
    }

    public void setReturnResult(String strResult) {
        mstrReturnResult = strResult;
    }

    public void clearCmdData() {
        mstrSDKCMD = null;
        mstrReturnResult = "";
    }

    public void registerActivityResultProcess(ActivityResultProcess process) {
        // There is no duplicate check, so a process registered twice gets every result twice.
        mActivityResultProcesses.add(process);
    }

    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        // Every process gets every result, in registration order, and must check the requestCode
        // itself.
        for (ActivityResultProcess process : mActivityResultProcesses) {
            process.onActivityResult(requestCode, resultCode, data);
        }
    }
}
