/*
 * Provides a non-cancelable loading dialog that shows a spinning image and a tip text, centred
 * over a half-dimmed background; the other classes here show it before a request and dismiss it
 * when the reply or error arrives.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletra.miandian.R;

//Dialog加载框
public class CustomDialog extends Dialog {
    TextView tvLoadingTx;
    ImageView ivLoading;

    public CustomDialog(Context context) {
        this(context, R.style.loading_dialog, "玩命加载中...");
    }

    public CustomDialog(Context context, String tipTextString) {
        this(context, R.style.loading_dialog, tipTextString);
    }

    /**
     * The layout is set and the animation started in the constructor rather than in onCreate, so
     * the views exist as soon as the object is built; the two public constructors differ only in
     * the tip text.
     */
    protected CustomDialog(Context context, int theme, String tipTextString) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.loading_dialog);
        tvLoadingTx = findViewById(R.id.tv_loading_tx);
        tvLoadingTx.setText(tipTextString);
        ivLoading = findViewById(R.id.iv_loading);
        Animation progressAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        ivLoading.startAnimation(progressAnimation);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().dimAmount = 0.5f;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
