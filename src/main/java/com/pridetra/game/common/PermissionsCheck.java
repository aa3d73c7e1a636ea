package com.pridetra.game.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runs a task once its permissions are held: at once when they already are, else after asking for
 * them under the task's request code. AppMainUI hands the permission results back through
 * EasyPermissions.onRequestPermissionsResult. A denied task does not run.
 */
public class PermissionsCheck implements EasyPermissions.PermissionCallbacks {

    public interface Task {
        void doWork();
    }

    private final Activity mActivity;
    private final HashMap<Integer, Task> mPendingTasks = new HashMap<>();
    private final HashMap<Integer, String[]> mPendingPerms = new HashMap<>();

    public PermissionsCheck(Activity activity) {
        mActivity = activity;
    }

    public void doTask(int requestCode, Task task, String rationale, String[] perms) {
        if (EasyPermissions.hasPermissions(mActivity, perms)) {
            task.doWork();
            return;
        }
        // Only one task is kept per request code. If doTask is called again with the same code
        // before the answer comes, it replaces the earlier task, which then never runs.
        mPendingTasks.put(requestCode, task);
        mPendingPerms.put(requestCode, perms);
        EasyPermissions.requestPermissions(mActivity, rationale, requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        String[] wanted = mPendingPerms.get(requestCode);
        // A task that asked for several permissions runs only once all of them are held.
        if (wanted == null || !EasyPermissions.hasPermissions(mActivity, wanted)) {
            return;
        }
        mPendingPerms.remove(requestCode);
        // Removed before it runs, so a later grant for the same code cannot run it again.
        mPendingTasks.remove(requestCode).doWork();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        mPendingPerms.remove(requestCode);
        // If any one permission is denied, the task is dropped, even when the others were granted.
        mPendingTasks.remove(requestCode);
    }
}
