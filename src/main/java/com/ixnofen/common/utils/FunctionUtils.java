/*
 * Pairs of helpers: one starts a phone call, the camera, the gallery or a file picker, and the
 * other reads the result inside the caller's onActivityResult. Callers check the request code
 * themselves before calling a result helper. Gallery and file results both go through getFilePath,
 * which turns the returned Uri into a readable path and copies the content into the app's files
 * directory when no path is exposed.
 */
package com.ixnofen.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 常用功能：打电话、拍照、从相册选图片、选择文件
 */
public class FunctionUtils {

    /**
     * 拨打电话
     *
     * @param context
     * @param phone
     */
    public static void jump2PhoneView(Context context, String phone) {
        // ACTION_CALL dials at once instead of opening the dialer and needs the CALL_PHONE
        // permission; NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开相机拍照，结果在onActivityResultForChooseImageFromCamera中取得
     *
     * @param activity
     * @param requestCode
     */
    public static void chooseImageFromCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * 取得相机返回的图片，没有时返回null
     */
    public static Bitmap onActivityResultForChooseImageFromCamera(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // ACTION_IMAGE_CAPTURE started without an output Uri returns only a small thumbnail Bitmap
        // in the "data" extra, not the full photo.
        return data.getParcelableExtra("data");
    }

    /**
     * 打开相册选图片，结果在onActivityResultForChooseImageFromGallery中取得
     *
     * @param activity
     * @param requestCode
     */
    public static void chooseImageFromGallery(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /**
     * 取得所选图片的路径，没有选时返回null
     */
    public static String onActivityResultForChooseImageFromGallery(Context context, int requestCode, int resultCode, Intent data) {
        return getFilePath(context, resultCode, data);
    }

    /**
     * 打开文件选择，结果在onActivityResultForChooseFileFromSDCard中取得
     *
     * @param activity
     * @param requestCode
     */
    public static void chooseFileFromSDCard(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 取得所选文件的路径，没有选时返回null
     */
    public static String onActivityResultForChooseFileFromSDCard(Context context, int requestCode, int resultCode, Intent data) {
        return getFilePath(context, resultCode, data);
    }

    /**
     * 把返回的Uri转成可以直接读取的文件路径：file://取其路径；content://先查DATA列，
     * 读不到时把内容复制到应用的files目录下，返回复制后的路径
     */
    private static String getFilePath(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String fileName = "choose_file";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A DATA path is returned only when it names a readable file. Otherwise
                // DISPLAY_NAME names the copy, and getName keeps only the last part, so "a/b.pdf"
                // becomes "b.pdf".
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).canRead()) {
                    return cursor.getString(index);
                }
                index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    fileName = new File(cursor.getString(index)).getName();
                }
            }
            // The copy goes to files/<name>, defaulting to choose_file. FileOutputStream truncates
            // any earlier file of that name, so two picks with the same name share one file.
            File file = new File(context.getFilesDir(), fileName);
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in chunks of up to 8192 bytes until read returns -1. Any exception while
            // querying or copying is printed and gives null, and the cursor is closed in finally
            // on every path.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
