/*
 * Writes a bitmap as a PNG into the public Pictures directory and then asks the media scanner to
 * index it. It returns false at the first failing step.
 */
package com.dcproxy.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Describe:图片保存到系统相册
 */
public class SaveImgUtils {
    /**
     * 保存图片到相册目录并通知媒体库
     *
     * @return 写入成功返回true
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Fails only when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The file name carries the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect. A false return means the
            // write failed.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return false;
            }
        } catch (IOException e) {
            DcLogUtil.e("保存图片出错: " + e);
            return false;
        }
        // Reached only after a successful write; the scan result is not awaited.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
