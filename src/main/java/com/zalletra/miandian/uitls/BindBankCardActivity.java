/*
 * Collects a real name, a bank chosen from a server-supplied list and a card number, then posts
 * them with the stored account id and type to bind a bank card. onCreate reads a "color" value
 * from the launching intent to pick a blue or orange theme. Tapping the bank field fetches the
 * bank list, fills the parallel name and code lists and opens a picker. Tapping the bind button
 * checks that all three fields are non-empty and calls setBankCard. Both requests show a loading
 * CustomDialog held in the shared dialog field and dismiss it on success, on error codes, on parse
 * failure and on network failure.
 */
package com.zalletra.miandian.uitls;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalletra.miandian.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * This field is shared by both requests, and each request replaces it with a new loading
     * dialog before showing it.
     */
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;

    private RelativeLayout rootLayout;
    private Button bindButton;
    private EditText Name;
    private TextView Bank;
    private EditText BankNumbers;

    /**
     * listName and listCode are parallel: index i of each comes from the same bank entry, so the
     * picker's selected index gives both the label and its code.
     */
    private List<String> listName;
    private List<String> listCode;
    private String Code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_bind_bank_card);

        rootLayout=findViewById(R.id.bindbankcard_r1);
        bindButton=findViewById(R.id.bindbankcard_Button);
        bindButton.setOnClickListener(this);
        Name=findViewById(R.id.name);
        Bank=findViewById(R.id.bank);
        Bank.setOnClickListener(this);
        BankNumbers=findViewById(R.id.banknumbers);


        // The launching intent must supply a "result" bundle that contains "color".
        Bundle bundle = this.getIntent().getBundleExtra("result");
        String color = bundle.getString("color");
        //按传入的颜色切换主题背景
        if (color.equals("0")){
            StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.blue,getTheme()));
            bindButton.setBackground(getDrawable(R.drawable.loginbutton_1));

        }
        if (color.equals("1")){
            StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.orange,getTheme()));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.orange,getTheme()));
            bindButton.setBackground(getDrawable(R.drawable.loginbutton_0));
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.bindbankcard_Button){
            String name=Name.getText().toString();
            String bank=Bank.getText().toString();
            String banknumbers=BankNumbers.getText().toString();
            // The fields are checked in the order name, bank, card number, and only the first
            // empty one is reported. The request is sent only when all three are non-empty, and
            // text made only of spaces counts as non-empty.
            if (!name.equals("")){
                if (!bank.equals("")){
                    if (!banknumbers.equals("")){
                        setBankCard(name,bank,banknumbers);
                    }else {
                        Toast.makeText(this,"请输入银行卡号",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"请输入开户银行",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"请输入真实姓名",Toast.LENGTH_SHORT).show();
            }
        }
        // Each tap creates a new loading dialog and sends a new request, and the picker is built
        // from that response, so the bank list is fetched again every time.
        if (view.getId()==R.id.bank){
            OkhttpUtils okhttpUtils=new OkhttpUtils();
            dialog = new CustomDialog(this);
            dialog.show();
            okhttpUtils.httpAppPost("common/getBankCode", new JSONObject(), new OkhttpUtils.OkhttpListener() {
                @Override
                public void Ok(String PostString) {
                    try {
                        JSONObject value = new JSONObject(PostString);
                        Log.i("成功：<<<<<<<<<<<<", "PostString: "+value);
                        String code=value.get("code").toString();
                        String msg=value.get("msg").toString();
                        // Only code "200" builds the picker; "301", "500" and any other code all
                        // just dismiss the loading dialog and show the server's msg.
                        if (code.equals("200")){
                            //获取银行名字成功
                            JSONArray BankJson = value.getJSONArray("data");
                            listName=new ArrayList<>();
                            listCode=new ArrayList<>();
                            // Each data entry must carry both "dictLabel" and "dictValue"; a
                            // missing one throws JSONException, which goes to the catch below and
                            // shows the bank-list failure toast.
                            for (int i = 0; i < BankJson.length(); i++) {
                                JSONObject Bankvalue = BankJson.getJSONObject(i);
                                String dictLabel = Bankvalue.getString("dictLabel");
                                String dictValue=Bankvalue.getString("dictValue");
                                listName.add(dictLabel);
                                listCode.add(dictValue);
                            }

                            // The selection callback maps the first-wheel index back to the
                            // parallel lists and writes the bank name into the Bank field, which
                            // the bind button later checks and sends.
                            OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(BindBankCardActivity.this, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String Banks = listName.get(options1);
                                    Code=listCode.get(options1);
                                    Bank.setText(Banks);
                                }
                            })
                                    .setSubmitText("确定")//确定按钮文字
                                    .setCancelText("取消")//取消按钮文字
                                    .setTitleText("银行列表")//标题
                                    .setSubCalSize(18)//确定和取消文字大小
                                    .setTitleSize(20)//标题文字大小
                                    .setTitleColor(Color.BLACK)//标题文字颜色
                                    .setContentTextSize(16)//滚轮文字大小
                                    .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label
                                    .setSelectOptions(0,0)
                                    .setOutSideCancelable(false)//点击外部是否dismiss
                                    .isDialog(false)//是否显示为对话框样式
                                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项
                                    .setLineSpacingMultiplier(3)
                                    .build();
                            pvCustomOptions.setPicker(listName);//添加数据源
                            pvCustomOptions.show();
                            dialog.dismiss();
                        }else if (code.equals("301")){
                            dialog.dismiss();
                            Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }else if (code.equals("500")){
                            dialog.dismiss();
                            Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }else {
                            dialog.dismiss();
                            Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(BindBankCardActivity.this,"获取银行列表失败",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                @Override
                public void No(Exception e) {
                    dialog.dismiss();
                    Toast.makeText(BindBankCardActivity.this,"联网获取银行列表失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the bind request from the account id and type stored in MySharedPreferences plus the
     * three entered values; the bank value sent is the name shown in the Bank field, not its code.
     */
    public void setBankCard(String name,String banks,String banknumbers){
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        String accountId=mySharedPreferences.getAccountId(this);
        String type=mySharedPreferences.getAccountType(this);
        JSONObject BindParams=new JSONObject();
        // If building the body fails, the error is only printed and the request is still sent with
        // whatever keys were already added.
        try {
            BindParams.put("id",accountId);
            BindParams.put("type",type);
            BindParams.put("name",name);
            BindParams.put("bank",banks);
            BindParams.put("bankNumbers",banknumbers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/bindBankCard", BindParams, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String loginJSONString) {
                try {
                    JSONObject loginJSON = new JSONObject(loginJSONString);
                    String code = loginJSON.get("code").toString();
                    String msg = loginJSON.get("msg").toString();
                    // On "200" the activity closes after a success toast; any other code keeps the
                    // form open with the server's msg so the user can correct it and retry.
                    if (code.equals("200")){
                        dialog.dismiss();
                        Toast.makeText(BindBankCardActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else if (code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(BindBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(BindBankCardActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(BindBankCardActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
