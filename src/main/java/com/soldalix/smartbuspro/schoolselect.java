/*
 * Activity that fetches the school list from the web service and lets the user pick one. onCreate
 * binds an empty name list to the ListView, shows a spinner that cannot be cancelled, and calls
 * "slist". processFinish then replaces the stored JSON array, refills names in the same order and
 * refreshes the list. A tap reads the school at the tapped position from that array, saves it with
 * status true in the "tmaster" preferences, starts MainActivity and closes this screen.
 */
package com.soldalix.smartbuspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * School selection. It lists the schools that "slist" gives; a tap stores the school in the
 * "tmaster" preferences and opens the login screen.
 */
public class schoolselect extends Activity implements AsyncResponse {
    ListView list;
    ArrayList<String> names = new ArrayList<>();
    /**
     * Kept in the same order as names, so a list position picks the matching school object; it is
     * empty until the reply arrives.
     */
    JSONArray schools = new JSONArray();
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolselect);
        list = findViewById(R.id.schlist);
        // The adapter wraps names itself, so filling names and notifying the adapter is enough to
        // show the schools.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject s = schools.optJSONObject(position);
                SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences("tmaster", MODE_PRIVATE).edit();
                ed.putBoolean("status", true);
                ed.putString("school_id", s.optString("school_id"));
                ed.putString("school_name", s.optString("school_name"));
                ed.putString("droot", s.optString("droot"));
                // commit writes synchronously, so the choice is stored before the next screen
                // starts.
                ed.commit();
                startActivity(new Intent(schoolselect.this, MainActivity.class));
                finish();
            }
        });
        hud = KProgressHUD.create(schoolselect.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Fetching schools...")
                .setCancellable(false)
                .show();
        WebServiceFetch task = new WebServiceFetch();
        task.fxname = "slist";
        task.delegate = this;
        task.context = getApplicationContext();
        task.execute("{}");
    }

    /**
     * "27" fills the list from "data" ({school_id, school_name, droot} each); another flag shows
     * "disp_msg".
     */
    @Override
    public void processFinish(String output) {
        // Dismissed first, so the spinner closes on success, on an error flag and on unreadable
        // output alike.
        hud.dismiss();
        try {
            JSONObject obj = new JSONObject(output);
            // Only flag "27" counts as success; any other flag shows disp_msg in a dialog. A
            // missing key, or output that is not JSON (such as an exception text from
            // WebServiceFetch), throws and ends in the toast below.
            if (obj.getString("err_flag").equalsIgnoreCase("27")) {
                schools = obj.getJSONArray("data");
                names.clear();
                for (int i = 0; i < schools.length(); i++) {
                    names.add(schools.getJSONObject(i).getString("school_name"));
                }
                ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            } else {
                Alert("Error", obj.getString("disp_msg"));
            }
        } catch (Exception e) {
            Toast.makeText(this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    public void Alert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
