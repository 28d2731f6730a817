/*
 * Asks for a reason to end an order and submits it to the end-of-order endpoint, together with the
 * usage id and rent date given to the constructor and the stored account id. Confirm reads the
 * reason and calls getEndOfOrder, which shows a loading CustomDialog and posts the request. The
 * reply goes to PostEndOfString and a network failure goes to PostEndOfNoString, and both dismiss
 * that loading dialog. Only a "200" reply also closes this dialog; any other outcome leaves it
 * open for another try.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalletra.miandian.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderDialog extends Dialog {

    private EditText Yuany;
    private Button QueDing;
    private Button QuXiao;

    private String Usedid;
    private String RentDate;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;

    private Context mContext;

    public FinishOrderDialog(Context context, String usedid, String rentDate) {
        super(context, R.style.order_dialog);
        mContext=context;
        Usedid=usedid;
        RentDate=rentDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.5f;


        setContentView(R.layout.finishorder_dialog);
        Yuany=findViewById(R.id.yunyin);
        QueDing=findViewById(R.id.queding);
        // The reason is sent exactly as typed, including an empty string; nothing stops confirming
        // without a reason.
        QueDing.setOnClickListener(v -> {
            String yuany=Yuany.getText().toString();
            getEndOfOrder(Usedid,RentDate,yuany);
        });
        QuXiao=findViewById(R.id.quxiao);
        QuXiao.setOnClickListener(v -> dismiss());
    }

    //申请结束订单接口
    public void getEndOfOrder(String usedid, String RentDate, String yuany){
        OkhttpUtils okhttpUtils=new OkhttpUtils();
        // The loading dialog is kept in a field because the reply handlers below dismiss it; each
        // confirm tap replaces it with a new one.
        dialog = new CustomDialog(mContext);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject getEndOfJSON = new JSONObject();
        try {
            getEndOfJSON.put("id", mySharedPreferences.getAccountId(mContext));
            getEndOfJSON.put("usedId",usedid );
            getEndOfJSON.put("rentDate",RentDate );
            getEndOfJSON.put("reason",yuany);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/endOfOrder", getEndOfJSON, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String PostString) {
                PostEndOfString(PostString);
            }

            @Override
            public void No(Exception e) {
                PostEndOfNoString(e);
            }
        });
    }

    //结束订单返回数据处理
    public void PostEndOfString(String String){
        // The reply must be JSON with "code" and "msg"; a missing key or text that cannot be
        // parsed goes to the catch, which shows a retry toast.
        try {
            JSONObject value = new JSONObject(String);
            String code = value.get("code").toString();
            String msg = value.get("msg").toString();
            if (code.equals("200")){
                Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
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

    public void PostEndOfNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(mContext, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
