/* Stand-in for the EasyPermissions library's AppSettingsDialog (not the real library): a plain
 * AlertDialog that sends the user to this app's system settings screen. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final String negativeButtonText;

    private AppSettingsDialog(Activity activity, String negativeButtonText) {
        this.activity = activity;
        this.negativeButtonText = negativeButtonText;
    }

    public void show() {
        // Title and message are fixed English text; this stub has no builder setters for them.
        new AlertDialog.Builder(activity)
                .setTitle("Permissions required")
                .setMessage("This app needs the requested permissions to work. "
                        + "You can allow them in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * This stays null unless setNegativeButton is called, and then the dialog shows no
         * negative button; the library falls back to the platform cancel label.
         */
        private String negativeButtonText;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setNegativeButton(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, negativeButtonText);
        }
    }
}
