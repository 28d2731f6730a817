/*
 * Collects filters for an earnings statistics list and returns them to the calling screen: a name,
 * a start date and an end date. Each date field opens a date picker set to today and writes the
 * chosen day as year-MM-dd text. Confirm reads the three fields, turns each empty one into null,
 * and returns them as the Name, stareTime and endTime extras with result code 111. Reset clears
 * the fields and returns the same three extras as null with the same code. Back closes the screen
 * without setting a result.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class ShouYiTongJiSXActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText name;
    private TextView staretime;
    private TextView endtime;
    private ImageView FanHui;
    private TextView CZ, QD;
    /**
     * Values handed back to the caller; null stands for an empty field.
     */
    private String Name = null, stareTime = null, endTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shouyitongjisx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
        MyFindByID();
    }

    public void MyFindByID() {
        staretime = (TextView) findViewById(R.id.dingdansaixuan_time0);
        staretime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current year, month and day.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ShouYiTongJiSXActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months are zero-based, so the month is incremented
                                // before formatting. For example, month index 2 becomes 3 and is
                                // padded to 03, and day 5 is padded to 05, giving year-03-05.
                                ++month;
                                String a = String.valueOf(month);
                                String b = String.valueOf(dayOfMonth);
                                if (month < 10) {
                                    a = "0" + a;
                                }
                                if (dayOfMonth < 10) {
                                    b = "0" + b;
                                }
                                // Only the label changes here; stareTime is filled from this text
                                // when confirm is pressed.
                                staretime.setText(year + "-" + a + "-" + b);
                            }
                        }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
            }
        });
        endtime = (TextView) findViewById(R.id.dingdansaixuan_time1);
        endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ShouYiTongJiSXActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Same zero-based month handling and zero padding as the
                                // start-date picker.
                                ++month;
                                String a = String.valueOf(month);
                                String b = String.valueOf(dayOfMonth);
                                if (month < 10) {
                                    a = "0" + a;
                                }
                                if (dayOfMonth < 10) {
                                    b = "0" + b;
                                }
                                // Only the label changes here; endTime is read from it on confirm.
                                endtime.setText(year + "-" + a + "-" + b);
                            }
                        }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
            }
        });
        name = (EditText) findViewById(R.id.name);
        FanHui = (ImageView) findViewById(R.id.sytjosx_fanhui);
        FanHui.setOnClickListener(this);
        CZ = (TextView) findViewById(R.id.sytjosx_cz);
        CZ.setOnClickListener(this);
        QD = (TextView) findViewById(R.id.sytjosx_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sytjosx_fanhui:
                finish();
                break;
            case R.id.sytjosx_cz:
                // Reset returns a result at once instead of only clearing the form, so the caller
                // gets three null extras.
                Name = null;
                stareTime = null;
                endTime = null;
                name.setText("");
                staretime.setText("");
                endtime.setText("");
                Intent intent0 = new Intent();
                intent0.putExtra("Name",Name);
                intent0.putExtra("stareTime",stareTime);
                intent0.putExtra("endTime",endTime);
                // Both buttons use result code 111, so the caller can tell reset from confirm only
                // by the extras.
                setResult(111,intent0);
                finish();
                break;
            case R.id.sytjosx_qd:
                Name = name.getText().toString();
                stareTime = staretime.getText().toString();
                endTime = endtime.getText().toString();
                // Empty text becomes null, so an untouched field reaches the caller with the same
                // value it has after a reset.
                if (Name.equals("")) {
                    Name = null;
                }
                if (stareTime.equals("")) {
                    stareTime = null;
                }
                if (endTime.equals("")) {
                    endTime = null;
                }
                Intent intent1 = new Intent();
                intent1.putExtra("Name",Name);
                intent1.putExtra("stareTime",stareTime);
                intent1.putExtra("endTime",endTime);
                // Confirm returns whatever text the date labels hold; nothing checks that the
                // start date comes before the end date.
                setResult(111,intent1);
                finish();
                break;
            default:
                break;

        }
    }
}
