/*
 * Collects a rejection reason for one of three kinds of request and submits it. The kind is chosen
 * by the Code passed to the constructor. Code picks both the prompt text and the endpoint: 0 for
 * integral approval, 1 for isApproval and 2 for approvalVIP. Confirm requires a non-empty reason,
 * then setFinish posts the id, a status and the reason. Cancel and every request outcome report to
 * a RejectVerifyListener and close the dialog, so VerifyListener must be called before the dialog
 * is used.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletra.miandian.R;

import org.json.JSONException;
import org.json.JSONObject;

//拒绝原因
public class RejectDialog extends Dialog {
    /**
     * Request kind: 0, 1 or 2. Any other value keeps the layout's own prompt and leaves the
     * request path empty.
     */
    private int Code;
    private Context mContext;
    private CustomDialog dialog;
    private String ID;
    private EditText putCause;
    private TextView Cause;
    private Button Qued, Quxiao;
    /**
     * Null until VerifyListener is called. The cancel button and all four request outcomes call
     * it.
     */
    private RejectVerifyListener listener;

    public RejectDialog(Context context, int code, String id) {
        super(context, R.style.reject_dialog);
        this.Code = code;
        mContext = context;
        this.ID = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false); //点击Dialog外部区域不关闭Dialog
        setCancelable(false);//返回键不关闭Dialog
        setContentView(R.layout.reject_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;//设置位置在中间
        params.width = ScreenUitls.getWidthInPx(mContext) - ScreenUitls.getHeightInPx(mContext) / 10;            //宽度为屏幕宽减去屏幕高的1/10
        getWindow().getAttributes().dimAmount = 0.5f; //调节灰色背景的亮度。0-1。
        Cause = findViewById(R.id.phone);
        putCause = findViewById(R.id.putcode);
        Qued = findViewById(R.id.queding);
        // Sets the prompt for the chosen kind. Each branch is independent, and at most one can
        // match.
        if (Code == 0) {
            Cause.setText("这条积分兑换申请吗？");
        }
        if (Code == 1) {
            Cause.setText("这条设备申领申请吗？");
        }
        if (Code == 2) {
            Cause.setText("这条VIP申请吗？");
        }
        Qued.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reason only shows a toast. Any non-empty text, even whitespace, is
                // submitted.
                String cause = putCause.getText().toString();
                if (cause.equals("")) {
                    Toast.makeText(mContext, "请输入拒绝原因", Toast.LENGTH_SHORT).show();
                } else {
                    setFinish(cause, Code);
                }
            }
        });
        Quxiao = findViewById(R.id.quxiao);
        Quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports false before the dialog closes.
                listener.RejectVerifyPassBack(false);
                dismiss();
            }
        });
    }

    //提交拒绝
    public void setFinish(String cause, int code) {
        new OkhttpUtils();
        dialog = new CustomDialog(mContext);
        dialog.show();
        // Stays "" when code is outside 0–2, and the post is still made with it.
        String url = "";
        if (code == 0) {
            url = "edit/integralApproval";
        }
        if (code == 1) {
            url = "edit/isApproval";
        }
        if (code == 2) {
            url = "edit/approvalVIP";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", ID);
            // Code 2 sends status "2", and every other code sends "3".
            if (code == 2) {
                object.put("status", "2");
            } else {
                object.put("status", "3");
            }
            object.put("remark", cause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost(url, object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                try {
                    // 新建一个JSONObject对象，解析返回的数据
                    JSONObject jsonObject = new JSONObject(s);
                    // This String named code hides the int parameter inside the callback, so the
                    // comparisons below refer to the server's code.
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    // Both branches close the loader and this dialog. Only 200 reports true, and
                    // any other code shows the server's msg and reports false.
                    if (code.equals("200")) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                        listener.RejectVerifyPassBack(true);
                        dismiss();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        listener.RejectVerifyPassBack(false);
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(mContext, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    listener.RejectVerifyPassBack(false);
                    dismiss();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(mContext, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                listener.RejectVerifyPassBack(false);
                dismiss();
            }
        });
    }

    /**
     * Registers the receiver of the pass or fail result. Call it before showing the dialog.
     */
    public void VerifyListener(RejectVerifyListener verifyListener) {
        this.listener = verifyListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface RejectVerifyListener {
        void RejectVerifyPassBack(boolean isPass);
    }
}
