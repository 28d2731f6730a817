/*
 * Shows a centred, non-cancelable dialog that lists devices from a JSON array, lets the user tick
 * rows, and passes the ids of the ticked devices to a registered listener on confirm. onCreate
 * sizes the window, builds the rows through MyAdapter(JSONArray) and wires both buttons. Tick
 * changes arrive through the adapter callback and update the shared list field, which confirm
 * hands back. VerifyListener must be called before a confirm with a non-empty selection, because
 * the confirm handler calls the listener directly.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletra.miandian.R;
import com.zalletra.miandian.newstore.MyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchAllotDialog extends Dialog {

    private ListView listView;

    private TextView Queding;
    private TextView Quxiao;

    private BatchAllotListener listener;

    private Context mContext;

    private JSONArray json;

    /**
     * Holds the id strings of the ticked rows in tick order; this same list object is handed to
     * BatchAllotPassBack.
     */
    private List list = new ArrayList();

    private ArrayList<HashMap<String ,Object>> ListData;

    public BatchAllotDialog(Context context, JSONArray JSON) {
        super(context, R.style.reject_dialog);
        mContext=context;
        json=JSON;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.batchallot_dialog);
        Objects.requireNonNull(getWindow()).getAttributes().gravity = Gravity.CENTER;
        // The window is three quarters of the screen height and nine tenths of its width, so a
        // 2000 by 1080 px screen gives 1500 by 972 px.
        getWindow().getAttributes().height = (ScreenUitls.getHeightInPx(mContext)-ScreenUitls.getHeightInPx(mContext)/(4));
        getWindow().getAttributes().width = (ScreenUitls.getWidthInPx(mContext)-ScreenUitls.getWidthInPx(mContext)/(10));
        getWindow().getAttributes().dimAmount = 0.5f;

        Queding = findViewById(R.id.dingdansaixuan_qd);
        Quxiao = findViewById(R.id.dingdansaixuan_qx);
        listView=findViewById(R.id.flbs_list);
        try {
            MyAdapter(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If nothing is ticked, confirm only shows a toast and the dialog stays open.
                if (list.size()==0){
                    Toast.makeText(mContext,"请至少选中一台设备",Toast.LENGTH_SHORT).show();
                }else {
                    listener.BatchAllotPassBack(list);
                    dismiss();
                }
            }
        });

        Quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    //给Listview加入数据
    public void MyAdapter(JSONArray json) throws JSONException {
        ListData=new ArrayList<>();
        for (int i=0;i<json.length();i++){
            JSONObject num= (JSONObject) json.get(i);
            HashMap<String ,Object> map=new HashMap<>();
            // Rows keep the json order, so the position the adapter callback reports indexes the
            // same json entry below; each row carries "sn" and, under the key "lx", "devType".
            map.put("sn",num.get("sn"));
            map.put("lx",num.get("devType"));
            ListData.add(map);
        }
        MyAdapter mydaper = new MyAdapter(mContext, ListData);
        listView.setAdapter(mydaper);

        mydaper.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {

            @Override
            public void onDeleteClick(int i, boolean b) throws JSONException {
                // When b is true the row's id is appended; when false the first equal id string is
                // removed.
                if (b){
                    JSONObject num= (JSONObject) json.get(i);
                    CharSequence numb=num.get("id").toString();
                    list.add(numb);
                }else{
                    JSONObject num= (JSONObject) json.get(i);
                    CharSequence numb=num.get("id").toString();
                    list.remove(list.indexOf(numb));
                }

            }
        });
    }

    //接口回调，将数据传给点击处进行处理
    public void VerifyListener(BatchAllotListener listener){
        this.listener = listener;
    }
    public interface BatchAllotListener {
        void BatchAllotPassBack(List list);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
