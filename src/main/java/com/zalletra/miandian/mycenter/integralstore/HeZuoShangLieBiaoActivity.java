/*
 * Looks up a partner by phone number and returns the chosen partner to the calling screen. The
 * query button and the search icon both call QueryData, which checks the input, shows a loading
 * dialog and posts {"phone": ...} to "common/searchPartner". A successful reply goes to PostString
 * and a network failure goes to PostNoString. PostString keeps the reply's "data" object in a
 * field and shows it in the card. Tapping the body then sends fullName, phone and id back with
 * result code 2 and closes the screen. The dialog is created for each query and dismissed on every
 * outcome.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

//按手机号查询并选择合作商
public class HeZuoShangLieBiaoActivity extends AppCompatActivity {
	private ImageView FanHui,QueryM;//返回、查询图标
	private RelativeLayout RL;//整个主体
	private CardView cardView;//数据框
	private TextView Name,Phone;//名字、手机号
	private EditText putPhone;//输入手机号
	private Button Query;//查询按钮
	/**
	 * A new dialog is made for each query, and both callbacks dismiss this field.
	 */
	private CustomDialog dialog;//Dialog加载
	private MySharedPreferences mySharedPreferences;//缓存用户信息并调用
	/**
	 * Set only by a successful search and read by the body click, so it always holds the last
	 * partner found.
	 */
	private JSONObject object;//加载的数据处理
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_hezuoshang_liebiao);
		final int color = getResources().getColor(R.color.blue,getTheme());
		StatusBarUtil.setColorNoTranslucent(this,color);
		MyFindByID();
	}
	//加载View实例化
	private void MyFindByID(){
		FanHui = (ImageView)this.findViewById(R.id.xzhzs_fanhui);
		FanHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeZuoShangLieBiaoActivity.this.finish();//返回页面
			}
		});
		putPhone = (EditText) this.findViewById(R.id.sou);
		cardView = (CardView) this.findViewById(R.id.xzhzs_r3);
		RL = (RelativeLayout)this.findViewById(R.id.hzs_rl);
		// Non-empty name and phone text means a search has filled the card; until then a tap does
		// nothing.
		RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Name1 = Name.getText().toString();
				String Phone1 = Phone.getText().toString();
				if (!Name1.equals("")&&!Phone1.equals("")){//判断数据是否为空
					try {
						Intent intent = new Intent();//创建Intent对象
						// If a key is missing, the JSONException is printed, no result is set and
						// the screen stays open.
						intent.putExtra("name",object.getString("fullName"));//回传合作商姓名
						intent.putExtra("phone",object.getString("phone"));//手机号
						intent.putExtra("id",object.getString("id"));//id号
						// Result code 2 carries the extras name, phone and id back to the activity
						// that started this one.
						setResult(2,intent);//回传处理结果
						HeZuoShangLieBiaoActivity.this.finish();//结束
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Name and Phone are assigned after the body listener is registered, which works because
		// that listener reads them only when tapped.
		Name = (TextView)this.findViewById(R.id.name);
		Phone = (TextView)this.findViewById(R.id.phone);
		Query = (Button)this.findViewById(R.id.xzhzs_button);
		Query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//加载数据
				QueryData();
			}
		});
		QueryM = (ImageView) this.findViewById(R.id.xzhzs_sou);
		QueryM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//加载数据
				QueryData();

			}
		});
	}
	private void  QueryData(){
		new OkhttpUtils();
		mySharedPreferences = new MySharedPreferences();
		String phone = putPhone.getText().toString();//获取手机号
		if (phone.equals("")){
			Toast.makeText(this,"请输入合作商手机号",Toast.LENGTH_SHORT).show();
		}else {
			// This is an exact string match against the stored user phone, so the same number with
			// extra spaces is not caught.
			if (mySharedPreferences.getPhone(this).equals(phone)){//判断合作商手机号为自己的手机号
				Toast.makeText(this,"请输入其他合作商手机号",Toast.LENGTH_SHORT).show();
			}else {
				dialog = new CustomDialog(this);
				dialog.show();//打开Dialog
				// This local object only builds the request body; it shadows the field that keeps
				// the reply.
				JSONObject object = new JSONObject();//创建JSON数据对象
				try {
					object.put("phone",phone);//将手机号加载进去
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OkhttpUtils.httpAppPost("common/searchPartner", object, new OkhttpUtils.OkhttpListener() {
					@Override
					public void Ok(String json) {
						PostString(json);//加载手机号对应的合作商信息
					}
					
					@Override
					public void No(Exception e) {
						PostNoString(e);
					}
				});
			}
		}
	}
	//数据返回处理
	public void  PostString(String response){
		// code is compared as a string, so both a numeric 200 and a string "200" match. A missing
		// "code" or "msg" throws and ends in the generic failure toast.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String code = jsonObject.get("code").toString();
			String msg = jsonObject.get("msg").toString();
			// Only 200 fills and shows the card; every other code shows the server's msg, and each
			// branch dismisses the dialog.
			if(code.equals("200")){//返回正常，code==200
				object = (JSONObject) jsonObject.get("data");//加载data取Object对象
				cardView.setVisibility(View.VISIBLE);//显示数据
				Name.setText(object.getString("fullName"));//名字
				Phone.setText(object.getString("phone"));//手机号
				dialog.dismiss();//关闭Dialog
			}else if(code.equals("301")){//code==301
				dialog.dismiss();
				Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
			}else  if (code.equals("500")){//返回异常，code==500
				dialog.dismiss();
				Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
			}else {
				dialog.dismiss();
				Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			dialog.dismiss();
			Toast.makeText(this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Runs when the request itself fails, so it has no server message and shows a fixed one.
	 */
	public void  PostNoString(Exception e){
		dialog.dismiss();
		Log.i("错误：",e.toString());
		Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
	}
}
