/*
 * Shows a modal notice with a title, a scrollable body and an issuer line, and only its confirm
 * button closes it. Everything is built in the constructor: it turns off back-key and
 * outside-touch cancel, fills the views and sizes the window from the screen dimensions.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalletra.miandian.R;

import java.util.Objects;

public class NoticeDialog extends Dialog {

    private Button Confirm;
    private TextView Title, Content, Issuer;

    public NoticeDialog(Context context, String title, String content, String issuer) {
        super(context, R.style.notice_dialog);

        setCanceledOnTouchOutside(false);  //禁止外部点击取消
        setCancelable(false);

        setContentView(R.layout.notice_dialog);

        Title = findViewById(R.id.notice_title);
        Title.setText(title);
        Content = findViewById(R.id.notice_content);
        Content.setHeight(ScreenUitls.getHeightInPx(context) / 3);
        Content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Two full-width spaces indent the first line. The body is capped at a third of the screen
        // height and scrolls, e.g. 640 px on a 1920 px tall screen.
        Content.setText("　　" + content);
        Issuer = findViewById(R.id.notice_issuer);
        Issuer.setText(issuer);
        Confirm = findViewById(R.id.notice_confirm);
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Window window = getWindow();
        Objects.requireNonNull(window).getAttributes().gravity = Gravity.CENTER;
        // Height is three quarters of the screen, and width is screen width minus a tenth of
        // screen height. With integer division, a 1080x1920 screen gives a window of 888x1440 px.
        getWindow().getAttributes().height = ScreenUitls.getHeightInPx(context) - ScreenUitls.getHeightInPx(context) / 4;
        getWindow().getAttributes().width = ScreenUitls.getWidthInPx(context) - ScreenUitls.getHeightInPx(context) / 10;
        getWindow().getAttributes().dimAmount = (float) 0.5;//背景半透明遮罩

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
