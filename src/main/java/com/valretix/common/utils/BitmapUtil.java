/*
 * Reads picture sizes from file headers and decodes files downsampled to roughly the size a caller
 * needs.
 */
package com.valretix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * {width, height} of the picture file, or {-1, -1} when it cannot be read.
     */
    public static int[] getImageDimenByPathName(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixels are allocated, and the out fields stay unset for
        // a file that cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{-1, -1};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the file scaled down by a power of two while it stays at least reqWidth x reqHeight.
     */
    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        int[] dimen = getImageDimenByPathName(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (dimen[0] > 0 && reqWidth > 0 && reqHeight > 0) {
            // Example: a 1000x800 file with 300x200 requested doubles to 2, because 500x400 still
            // fits, and stops before 4, because 250 < 300, so it decodes at 500x400; an unreadable
            // file or a non-positive request keeps 1.
            while (dimen[0] / (options.inSampleSize * 2) >= reqWidth
                    && dimen[1] / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
