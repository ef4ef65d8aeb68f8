// Stand-in for UMeng share's UMImage: the image to share; the stand-in share does not send it.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    /**
     * Keeps neither argument, unlike UMeng's UMImage, which holds the bitmap to upload.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
