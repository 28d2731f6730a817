/* Stand-in for the com.yzq.zxinglibrary library (not served here): the code scanner. The camera
 * scanner is a device feature and is not rebuilt; instead this activity (views built in code)
 * lets the person type or paste the code and confirm, or pick a picture (ACTION_GET_CONTENT,
 * image/*) whose QR code or barcode is decoded with com.google.zxing. Either way it finishes with
 * RESULT_OK and the text under the extra "codedContent". Settings come from the ZxingConfig under
 * "zxingConfig": the album button follows showbottomLayout and showAlbum, and a read code beeps
 * (playBeep) and vibrates (shake). */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    /** Extra key of the settings the caller passes. */
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    /** Extra key of the read text in the result. */
    public static final String CODED_CONTENT = "codedContent";

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_ALBUM = 1;
    /** Pictures are scaled down so that their longer side is at most this many pixels. */
    private static final int MAX_DECODE_SIDE = 2048;

    private ZxingConfig config;
    private EditText input;
    private Button albumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(INTENT_ZXING_CONFIG);
        config = extra instanceof ZxingConfig ? (ZxingConfig) extra : new ZxingConfig();
        setTitle("扫一扫");
        setContentView(buildViews());
    }

    private View buildViews() {
        int pad = dp(16);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("请输入或粘贴编码后点“确定”，也可以从相册选择二维码/条码图片。");
        column.addView(hint, wrapWidth());

        input = new EditText(this);
        input.setHint("编码内容");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        column.addView(input, wrapWidth());

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    input.setError("请输入编码");
                    return;
                }
                finishWithCode(text);
            }
        });
        column.addView(confirm, wrapWidth());

        // Only the album button follows the bottom-bar settings; isShowFlashLight is never read,
        // so no flash-light switch appears even when it is true, while the library's camera
        // scanner shows one in its bottom bar.
        if (config.isShowbottomLayout() && config.isShowAlbum()) {
            albumButton = new Button(this);
            albumButton.setText("从相册选择");
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum();
                }
            });
            column.addView(albumButton, wrapWidth());
        }

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        column.addView(cancel, wrapWidth());
        return column;
    }

    private LinearLayout.LayoutParams wrapWidth() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        return lp;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void openAlbum() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        final Context app = getApplicationContext();
        if (albumButton != null) {
            albumButton.setEnabled(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decodePicture(app, uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (albumButton != null) {
                            albumButton.setEnabled(true);
                        }
                        if (isFinishing()) {
                            return;
                        }
                        if (text == null) {
                            Toast.makeText(CaptureActivity.this, "未识别到二维码或条码",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            finishWithCode(text);
                        }
                    }
                });
            }
        }, "CaptureActivity-decode").start();
    }

    /** The text of the QR code or barcode in the picture, or null if none is found. */
    static String decodePicture(Context context, Uri uri) {
        Bitmap bitmap = loadBitmap(context, uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                new BinaryBitmap(new HybridBinarizer(source.invert())),
        };
        for (BinaryBitmap attempt : attempts) {
            try {
                Result result = reader.decodeWithState(attempt);
                if (result != null && result.getText() != null) {
                    return result.getText();
                }
            } catch (ReaderException e) {
                // try the next binarizer
            } finally {
                reader.reset();
            }
        }
        return null;
    }

    private static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read picture " + uri, e);
            return null;
        }
    }

    private void finishWithCode(String text) {
        if (config.isPlayBeep()) {
            beep();
        }
        if (config.isShake()) {
            vibrate();
        }
        Intent result = new Intent();
        result.putExtra(CODED_CONTENT, text);
        setResult(RESULT_OK, result);
        finish();
    }

    private void beep() {
        try {
            // The beep here is a generated system tone played for 150 ms on the music stream, not
            // the beep sound file that the library plays through its own beep manager.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot beep", e);
        }
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot vibrate", e); // e.g. no VIBRATE permission
        }
    }
}
