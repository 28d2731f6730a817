package com.zalletra.miandian.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    //解码时长边的上限，避免大图占满内存
    private static final int MAX_SIDE = 1920;
    //第一次压缩的质量
    private static final int START_QUALITY = 90;
    //质量降到这里后改为缩小尺寸
    private static final int MIN_QUALITY = 40;
    //每次缩小的比例
    private static final float SCALE = 0.75f;

    /**
     * 压缩完成的回调
     */
    public interface OnCompressListener {
        void compressSuccess();
    }

    /**
     * 把图片文件压缩到目标大小以下，压缩结果覆盖原文件
     * A file already at or under targetSize is left as it is. Otherwise the picture is decoded,
     * turned upright from its EXIF orientation and re-encoded as JPEG, first at lower quality and
     * then, if that is not enough, at a smaller size, until it fits; the work runs on a worker
     * thread. compressSuccess() is called on the main thread only when the file fits. If the file
     * is missing, is not a picture or cannot be made small enough, the listener is not called and
     * the file is left unchanged; if writing the file fails, the listener is not called either.
     *
     * @param file       图片文件
     * @param targetSize 目标大小，单位字节
     * @param listener   压缩完成的回调
     */
    public static void compressBmpFileToTargetSize(final File file, final long targetSize, final OnCompressListener listener) {
        if (file == null || !file.isFile()) {
            Log.w(TAG, "compressBmpFileToTargetSize: no such file " + file);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        if (file.length() <= targetSize) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.compressSuccess();
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (compress(file, targetSize)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.compressSuccess();
                        }
                    });
                }
            }
        }).start();
    }

    //压缩并写回文件，成功返回true
    private static boolean compress(File file, long targetSize) {
        String path = file.getAbsolutePath();
        //只读取宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.w(TAG, "compress: not a picture " + path);
            return false;
        }
        //按2的倍数缩小解码，长边不超过MAX_SIDE
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.w(TAG, "compress: cannot decode " + path);
            return false;
        }
        //JPEG重新编码会丢掉EXIF方向，先把图片转正
        bitmap = rotate(bitmap, readDegree(path));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > targetSize) {
            if (quality > MIN_QUALITY) {
                //先降低质量
                quality -= 10;
            } else {
                //质量已最低，再缩小尺寸
                int width = Math.max(1, (int) (bitmap.getWidth() * SCALE));
                int height = Math.max(1, (int) (bitmap.getHeight() * SCALE));
                if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
                    break;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            // 重置，不然会累加
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        if (baos.size() > targetSize) {
            Log.w(TAG, "compress: cannot get " + path + " under " + targetSize + " bytes");
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读取图片的EXIF旋转角度
    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    //按角度旋转图片
    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
