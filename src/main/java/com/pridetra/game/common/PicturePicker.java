/*
 * Opens the camera or the album through startActivityForResult, each under its own request code.
 * The hosting activity must pass its onActivityResult calls on to this class. It turns the
 * returned image into a Bitmap, compresses it to PNG, and calls the Task once with the Base64
 * text. Nothing reaches the Task when the user cancels or no image can be read.
 */
package com.pridetra.game.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the user take a picture with the camera or pick one from the album, and hands it to the
 * Task as PNG in Base64 (NO_WRAP, one line).
 */
public class PicturePicker {

    public interface Task {
        void doPhotoSave(String result);
    }

    /**
     * onActivityResult uses these two codes to tell the camera result from the album result and
     * skips every other code, so they must not clash with other request codes of the same
     * activity.
     */
    public static final int RC_CAMERA = 20180421;
    public static final int RC_ALBUM = 20180422;

    private final Activity mActivity;
    private final Task mTask;

    public PicturePicker(Activity activity, Task task) {
        mActivity = activity;
        mTask = task;
    }

    public void showPicturePickerByCamera() {
        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_CAMERA);
    }

    public void showPicturePickerByAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, RC_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled screen, null data or another screen's request code ends here without a call
        // to the Task.
        if ((requestCode != RC_CAMERA && requestCode != RC_ALBUM) || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == RC_CAMERA) {
                // The camera returns a small picture in the "data" extra.
                bitmap = data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                // The album result holds only a content URI, so the full image is decoded from the
                // content resolver's stream.
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // A read or decode failure is logged, and bitmap stays null.
            Toolkits.log(e);
        }
        // A camera result without the data extra, or an album URI that does not decode, also ends
        // here, and the Task is not called.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        mTask.doPhotoSave(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }
}
