/*
 * Callback contract for receiving an activity result: request code, result code and returned
 * intent.
 */
package com.pridetra.ext;

import android.content.Intent;

public interface ActivityResultProcess {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
