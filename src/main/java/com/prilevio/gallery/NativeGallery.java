/*
 * Copies media files into the public Pictures or Movies folder once WRITE_EXTERNAL_STORAGE is
 * granted and reports permission and save results to native code through WTCJNIBridge.
 * requestPermission either reports a grant at once or asks the system, whose answer must reach
 * onRequestPermissionsResult here with the matching request code. saveMedia copies the file,
 * starts a media scan, then deletes the source.
 */
package com.prilevio.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevio.jni.WTCJNIBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeGallery {

    private final static String TAG = "NativeGallery";

    // Permission codes
    private static final int REQUEST_CODE_FOR_WRITE_CHECK = 32541;

    /**
     * 复制文件
     */
    private static boolean copyFile(File srcFile, File desFile) {
        // Both streams close on every outcome through try-with-resources; any exception, including
        // a missing source, yields false.
        boolean result = false;
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(desFile)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, ending the loop; data moves in 1024-byte chunks.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Fail to copy file.");
        }
        return result;
    }

    private static File initFolder(final String folderName) {
        // Get the given folder from DCIM directory
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderName);
        if (!folder.isDirectory()) {
            // If the folder doesn't exist, create it
            folder.mkdirs();
        }
        return folder;
    }

    public static void requestPermission(Context context) {
        if (!hasPermission(context)) {
            // The context must be an Activity or the cast throws; the user's answer arrives
            // asynchronously via onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_FOR_WRITE_CHECK);


        } else {
            // Already granted: native code is told at once with the value 1.
            WTCJNIBridge.onGalleryPermissionRequested(1);
        }
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void saveMedia(final Context context, final String path, final boolean isImage) {
        // Without permission, failure is reported and no file is touched.
        if (!hasPermission(context)) {
            WTCJNIBridge.onMediaSaved(isImage, false);
            return;
        }
        File folder;

        // Pick the public Pictures or Movies folder
        if (isImage)
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        else
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // Keeps the text after the last '/', e.g. "/data/x/shot.png" gives "shot.png"; a path with
        // no slash is used whole because -1 + 1 is 0.
        String name = path.substring(path.lastIndexOf("/")+1);

        File src = new File(path);
        // An existing file of the same name is overwritten, as FileOutputStream truncates it.
        File dest = new File(folder, name); // 定义复制的目标文件

        if (NativeGallery.copyFile(src, dest)) {
            // The scan makes the copy visible to the media store; the empty listener means the
            // success callback does not wait for it.
            MediaScannerConnection.scanFile(context, new String[] { dest.getPath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            // Deleting the source turns the copy into a move; its return value is not checked.
            src.delete();
            WTCJNIBridge.onMediaSaved(isImage, true);
        } else {
            WTCJNIBridge.onMediaSaved(isImage, false);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_FOR_WRITE_CHECK:
            // permissions and grantResults are parallel arrays, so index i pairs each name with
            // its result; only the write-storage entry triggers a callback.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        WTCJNIBridge.onGalleryRequested(true);
                    } else {
                        WTCJNIBridge.onGalleryRequested(false);
                    }
                }
            }
        }
    }

}
