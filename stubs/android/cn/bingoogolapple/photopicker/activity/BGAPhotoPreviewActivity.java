/* Stand-in for the cn.bingoogolapple.photopicker library (not served here): a full-screen
 * activity (views built in code) that shows one picture, loaded with Picasso from a url or a
 * local file path; a tap anywhere closes it. Saving the picture is not rebuilt: the save
 * directory is accepted and ignored. */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BGAPhotoPreviewActivity extends Activity {
    private static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";

    /** Builds the intent that opens the preview. */
    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPreviewActivity.class);
        }

        /** Saving is not rebuilt; the directory (null in the app) is ignored. */
        public IntentBuilder saveImgDir(File saveImgDir) {
            return this;
        }

        /** A url (http/https/file/content) or an absolute file path. */
        public IntentBuilder previewPhoto(String photoPath) {
            intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);

        String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        if (path == null || path.trim().length() == 0) {
            showMessage("没有可预览的图片");
            return;
        }
        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                root.removeView(image);
                showMessage("图片加载失败");
            }
        };
        if (path.startsWith("/")) {
            Picasso.with(this).load(new File(path)).into(image, callback);
        } else {
            Picasso.with(this).load(path).into(image, callback);
        }
    }

    private void showMessage(String message) {
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        root.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
