/*
 * Edits the filter values held in static accessors on SheBeiShenLingSPActivity: a name, a phone
 * and two timestamps. On open, each field is prefilled from any stored non-null value. A picked
 * time is stored at once, while name and phone are only stored when confirm is pressed. Reset sets
 * all four to null and closes, and back closes without storing name or phone.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Marked for API level N because getTime(Date) formats with android.icu SimpleDateFormat, which
 * needs that level.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class sbslspSXActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView resetButton;
    private TextView confirmButton;
    private ImageView backButton;
    private TextView time0;
    private TextView time1;
    private TextView phone;
    private TextView name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sbslspsx);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();
    }

    public void MyFindByID(){
        backButton = (ImageView) findViewById(R.id.ddqzjssx_fanhui);
        backButton.setOnClickListener(this);

        time0 = (TextView) findViewById(R.id.dingdansaixuan_time0);
        // A null stored value leaves the layout's default text in place.
        if (SheBeiShenLingSPActivity.getTime0()!=null){
            time0.setText(SheBeiShenLingSPActivity.getTime0());
        }
        time0.setOnClickListener(this);

        time1 = (TextView) findViewById(R.id.dingdansaixuan_time1);
        if (SheBeiShenLingSPActivity.getTime1()!=null){
            time1.setText(SheBeiShenLingSPActivity.getTime1());
        }
        time1.setOnClickListener(this);

        name = (TextView) findViewById(R.id.name);
        if (SheBeiShenLingSPActivity.getName()!=null){
            name.setText(SheBeiShenLingSPActivity.getName());
        }
        phone = (TextView) findViewById(R.id.phone);
        if (SheBeiShenLingSPActivity.getPhone()!=null){
            phone.setText(SheBeiShenLingSPActivity.getPhone());
        }

        resetButton = (TextView) findViewById(R.id.ddqzjssx_cz);
        resetButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.ddqzjssx_qd);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String nameString;
        String phoneString;
        switch (v.getId()){
            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
            case R.id.ddqzjssx_cz:
                // Reset clears the stored values rather than the text fields, and then closes, so
                // the next time the screen opens it shows no filter.
                SheBeiShenLingSPActivity.setName(null);
                SheBeiShenLingSPActivity.setPhone(null);
                SheBeiShenLingSPActivity.setTime0(null);
                SheBeiShenLingSPActivity.setTime1(null);
                this.finish();
                break;
            case R.id.ddqzjssx_qd:
                nameString = name.getText().toString();
                phoneString = phone.getText().toString();
                // Empty text is not stored, so blanking a prefilled field and confirming keeps the
                // earlier value rather than clearing it; only reset clears it.
                if (!nameString.equals("")){
                    SheBeiShenLingSPActivity.setName(nameString);
                }
                if (!phoneString.equals("")){
                    SheBeiShenLingSPActivity.setPhone(phoneString);
                }
                this.finish();
                break;
            case R.id.ddqzjssx_fanhui:
                this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * v chooses the target field: 0 writes time0 and its stored value, 1 writes time1. The picker
     * shows year through second columns, starts at the current time, and stores the choice as soon
     * as it is picked, even if the screen is later left with back.
     */
    public void getTime(final int v){
        TimePickerView timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                switch (v){
                    case 0:
                        String time0String = getTime(date);
                        SheBeiShenLingSPActivity.setTime0(time0String);
                        time0.setText(time0String);
                        break;
                    case 1:
                        String time1String = getTime(date);
                        SheBeiShenLingSPActivity.setTime1(time1String);
                        time1.setText(time1String);
                        break;
                }
            }
        }).setType(new boolean []{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3.0f)
                .build();
        Calendar calendar = Calendar.getInstance();
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

}
