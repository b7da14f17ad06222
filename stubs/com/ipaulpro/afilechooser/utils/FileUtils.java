// Stand-in for aFileChooser's FileUtils (com.ipaulpro.afilechooser.utils): the library is not served by the
// registry, and its saveBitmap is not in the published library. A small replacement written from its one
// caller, which uploads the saved file.
package com.ipaulpro.afilechooser.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the bitmap as a JPEG to the file name in dir, replacing it, and returns that file.
     */
    public static File saveBitmap(Bitmap bitmap, File dir, String name) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("bitmap not written: " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
