/*
 * Helps a form pick and load images. It launches the Crop library's image picker, resolves a
 * picked content URI to a file path through MediaStore, and decodes an image file into a bitmap
 * that fits the form item's maxWidth by maxHeight. Decoding reads the file twice. The first pass
 * reads only the bounds, to choose a power-of-two inSampleSize. The second pass reads the pixels,
 * and an exact aspect-preserving scale then finishes the fit.
 */
package cz.seltevex.sluzby.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import cz.seltevex.sluzby.core.form.FormDefinition;

import java.io.File;
import java.io.FileInputStream;

public class ImageFormHelper {

    public static final int IMAGE_REQUEST_KEY = 48;

    /**
     * Only activity is used. Crop.pickImage starts the picker from it, so the picked image comes
     * back in that activity's onActivityResult.
     */
    public static void openNativePicturePicker(FormDefinition.FormItem formItemData, Fragment fragment, Activity activity) {
        Crop.pickImage(activity);
    }

    /**
     * Reads the DATA column of the first row returned for the URI. This works only for URIs that
     * the content resolver can answer with a file path.
     */
    public static String getFilePath(Intent data, Context context) {
        Uri selectedImageUri = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Returns null when any step throws, for example an unreadable file.
     */
    public static Bitmap resizeImage(File image, FormDefinition.FormItem formItemData) {
        Bitmap btmp = null;
        try {
            FileInputStream fis = new FileInputStream(image);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // The imgSize factor appears on both sides of the test and cancels out, so the test is
            // simply whether image area is at least maxWidth times maxHeight.
            int size = formItemData.maxHeight * formItemData.maxWidth;
            int imgSize = 2;
            if (o.outHeight * o.outWidth * imgSize >= size * imgSize) {
                double scaleSampleSize;

                boolean useHeight = false;
                if (useHeight) {
                    scaleSampleSize = (float) o.outHeight / formItemData.maxHeight;
                } else {
                    scaleSampleSize = (float) o.outWidth / formItemData.maxWidth;
                }

                // Rounds the width ratio down to a power of two. A ratio of 4 gives 4, and a ratio
                // of 3 gives floor(1.58) = 1, so 2. A ratio below 1 yields 0, which the decoder
                // treats like 1.
                o.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(scaleSampleSize) / Math.log(2d)));
            }

            o.inJustDecodeBounds = false;
            // The first stream was consumed and closed, so the pixel pass needs a new one.
            fis = new FileInputStream(image);
            btmp = BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Sampling only shrinks by powers of two, so this step scales exactly. Dividing both
            // sides by the larger ratio keeps the aspect ratio: 1500x1000 with limits 1000x1000
            // gives max 1.5, so 1000x666.
            if (btmp.getWidth() > formItemData.maxWidth || btmp.getHeight() > formItemData.maxHeight) {
                double max = Math.max((double) btmp.getWidth() / formItemData.maxWidth, (double) btmp.getHeight() / formItemData.maxHeight);
                int width = (int) (btmp.getWidth() / max);
                int height = (int) (btmp.getHeight() / max);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(btmp, width, height, true);
                // The sampled original is no longer needed once the scaled copy exists, so its
                // pixel memory is released.
                btmp.recycle();
                btmp = resizedBitmap;
                Log.d("Image size", "Size: " + width + " : " + height);
            }

        } catch (Exception e) {
            e.printStackTrace();
            btmp = null;
        }
        return btmp;
    }
}
