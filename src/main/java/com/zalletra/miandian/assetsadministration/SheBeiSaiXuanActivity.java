/*
 * Filter screen for a device list with a single criterion, the chosen store name, which is kept in
 * SheBetActivity's static store name rather than returned in a result intent. The store row opens
 * MenDianXuanZeActivity so a store can be picked. Confirm or back just close the screen, and reset
 * clears the name before closing.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.mystore.MenDianXuanZeActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class SheBeiSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private RelativeLayout MDMC;
    private TextView QD, CZ,name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shebeisaixuan);
        StatusBarUtil.setColorNoTranslucent(SheBeiSaiXuanActivity.this, getResources().getColor(R.color.blue, getTheme()));
        MyFindByID();
    }

    private void MyFindByID() {
        name=(TextView)findViewById(R.id.name);
        // Shows a name picked earlier, so the filter survives leaving and reopening this screen.
        if (SheBetActivity.getStoreName()!=null){
            name.setText(SheBetActivity.getStoreName());
        }
        FanHui = (ImageView) findViewById(R.id.shebeisaixuan_fanhui);
        FanHui.setOnClickListener(this);
        MDMC = (RelativeLayout) findViewById(R.id.shebeisaixuan_mendian);
        MDMC.setOnClickListener(this);
        CZ = (TextView) findViewById(R.id.shebeisaixuan_cz);
        CZ.setOnClickListener(this);
        QD = (TextView) findViewById(R.id.shebeisaixuan_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shebeisaixuan_fanhui:
            // Confirm needs no extra step, because the pick is already saved when it comes back.
            case R.id.shebeisaixuan_qd:
                finish();
                break;
            case R.id.shebeisaixuan_cz:
                SheBetActivity.setStoreName(null);
                finish();
                break;
            case R.id.shebeisaixuan_mendian:
                // Request code 1458 links this pick to the check in onActivityResult.
                startActivityForResult(new Intent(this, MenDianXuanZeActivity.class), 1458);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present. A missing "name" extra stores
        // null, which has the same effect as reset.
        if (requestCode == 1458 && data != null) {
            final String StoreName = data.getStringExtra("name");
            SheBetActivity.setStoreName(StoreName);
            name.setText(StoreName);
        }
    }
}
