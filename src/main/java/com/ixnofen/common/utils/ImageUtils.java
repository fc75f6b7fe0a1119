/*
 * Writes a bitmap as a quality-100 JPEG to files/<fileName> under the app's data directory,
 * creating the directory first; a null bitmap writes nothing.
 */
package com.ixnofen.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片相关操作
 */
public class ImageUtils {

    /**
     * 把bitmap保存为jpg，存到应用的files目录(/data/data/包名/files，调用者按此路径读取)下；bitmap为null时不保存
     *
     * @param context
     * @param fileName
     * @param bitmap
     * @throws IOException
     */
    public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        File dir = new File("/data/data/" + context.getPackageName() + "/files");
        dir.mkdirs();
        // An existing file with that name is overwritten. The stream is closed in finally even if
        // compress throws, and a failure to open it reaches the caller as IOException.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
