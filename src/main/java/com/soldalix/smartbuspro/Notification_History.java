/*
 * Lists the notification texts for one child. onCreate reads chid from the intent, shows a
 * blocking spinner and requests service function "notilist" for that id. processFinish appends
 * each returned text to chary, the list the adapter was built with, then calls
 * notifyDataSetChanged so the rows appear. The spinner is dismissed on every path: success, server
 * error message or exception.
 */
package com.soldalix.smartbuspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_History extends Activity implements AsyncResponse {

    KProgressHUD hud;
    /**
     * Replaced in onCreate by the "chid" extra, which is null if the intent lacks it.
     */
    String chid = "0";
    ArrayList<noti_object> chary;
    RecyclerView rc;
    notiAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification__history);
    rc = findViewById(R.id.notiview);
        rc.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chary = new ArrayList<noti_object>();
        Intent i = getIntent();
        chid = i.getStringExtra("chid");
        // The adapter holds this same list instance, so later additions to chary become visible
        // after a notify call.
        adapter = new notiAdapter(chary);
        rc.setAdapter(adapter);
        // Not cancellable, so the screen stays blocked until processFinish dismisses the spinner.
        hud = KProgressHUD.create(Notification_History.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Fetching data...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        Log.e("check","fin");
        fetchNotifications(chid);
    }

    public void fetchNotifications(String ch) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("A", ch);
            String param = jsonParam.toString();
            Log.e("PARAMLIST", param);
            WebServiceFetch asynch = new WebServiceFetch();
            asynch.fxname = "notilist";
            asynch.delegate = this;
            asynch.context = getApplicationContext();
            asynch.execute(param);
        } catch (Exception e) {
            Toast toast = Toast.makeText(Notification_History.this, e.toString()+ "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());

        }

    }

    @Override
    public void processFinish(String result) throws JSONException {
        try {
            JSONObject obj = new JSONObject(result);
            // getString throws when err_flag or disp_msg is missing; the catch below still
            // dismisses the spinner.
            String er1 = obj.getString("err_flag");
            String msg = obj.getString("disp_msg");
            if (er1.equalsIgnoreCase("27")) {
                JSONArray jsonArray = obj.getJSONArray("data");
                String tmp ;
                // Each element's "content" becomes one row with an empty second field. Rows are
                // appended, and an empty array leaves the list empty without an alert.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj1 = jsonArray.getJSONObject(i);
                    tmp = obj1.getString("content");
                    noti_object e = new noti_object(tmp,"");
                    chary.add(e);
                }
                adapter.notifyDataSetChanged();
             hud.dismiss();
            } else{
                hud.dismiss();
                // A non-"27" flag shows the server's disp_msg in a dialog.
                Alert("TrackZen", msg);
            }
        }catch(Exception e){
            hud.dismiss();
            Toast.makeText(this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    /**
     * Modal dialog that only its OK button closes.
     */
    public void Alert(String title, String message) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Notification_History.this);
        builder1.setTitle(title);
        builder1.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
