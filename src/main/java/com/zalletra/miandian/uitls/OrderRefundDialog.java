/*
 * Shows a non-cancelable dialog that collects a refund amount and a reason for one used id and
 * posts them to the edit/orderRefund endpoint through OkhttpUtils. Pressing confirm sends the
 * request while a CustomDialog serves as a loading indicator. The listener callbacks arrive on the
 * main thread and go to PostRefundString or PostRefundNoString, each of which closes that
 * indicator. Only a 200 code also closes the refund dialog; every other outcome shows a toast and
 * leaves the dialog open for another try.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalletra.miandian.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  申请退款
 */
public class OrderRefundDialog extends Dialog {
    /**
     * Id of the order being refunded, sent as usedId.
     */
    private String UsedId;
    private Context mContext;
    /**
     * Loading indicator created for each request; the result handlers dismiss it, so they must run
     * only after getOrderRefund has set it.
     */
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private EditText Jine,Yuany;
    private Button QueDing,QuXiao;

    public OrderRefundDialog(Context context, String GetUsedId) {
        super(context, R.style.order_dialog);
        UsedId = GetUsedId;
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and taps outside cannot close this dialog; only Cancel or a successful
        // refund does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        setContentView(R.layout.orderrefund_dialog);

        Yuany=findViewById(R.id.yunyin);
        Jine=findViewById(R.id.jine);

        QueDing = findViewById(R.id.queding);
        QueDing.setOnClickListener(view -> {
            String jine = Jine.getText().toString();
            String yuany = Yuany.getText().toString();
            // Only the amount is required, and an empty reason is sent as an empty string. The
            // amount is not checked for being numeric here.
            if (!jine.equals("")) {
                getOrderRefund(UsedId, jine, yuany);
            } else {
                Toast.makeText(mContext, "请输入退款金额", Toast.LENGTH_SHORT).show();
            }
        });

        QuXiao = findViewById(R.id.quxiao);
        QuXiao.setOnClickListener(view -> {
            dismiss();
        });

    }

    public void getOrderRefund(String UsedId, String jine, String yuany){

        //初始化OkHttpClient
        new OkhttpUtils();

        dialog=new CustomDialog(mContext);

        dialog.show();

        mySharedPreferences = new MySharedPreferences();

        JSONObject jsonObject = new JSONObject();

        try {
            // The account id comes from shared preferences. A JSONException here is only logged,
            // and the request still goes out with whatever fields were already set.
            jsonObject.put("id", mySharedPreferences.getAccountId(mContext));
            jsonObject.put("usedId", UsedId);
            jsonObject.put("price", jine);
            jsonObject.put("reason", yuany);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        OkhttpUtils.httpAppPost("edit/orderRefund", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostRefundString(result);
            }

            @Override
            public void No(Exception e) {
                PostRefundNoString(e);
            }
        });

    }

    public void PostRefundString(String result){
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            // Codes are compared as text, so a numeric 200 and the string "200" both match. A
            // missing code or msg key throws JSONException and ends in the generic failure toast.
            if (code.equals("200")){
                Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                dismiss();
            }else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            }else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            }else {
                dialog.dismiss();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(mContext, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Called only for transport failures; HTTP error statuses arrive through PostRefundString
     * instead.
     */
    public void PostRefundNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(mContext, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
