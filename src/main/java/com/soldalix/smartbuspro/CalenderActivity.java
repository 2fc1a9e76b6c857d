/*
 * Shows one month of history entries for a child. onCreate works out the current month's first and
 * last dates, shows a progress overlay and calls fetchHistory, which posts them to the "ahist"
 * function with this activity as delegate. processFinish then parses the reply, refills the list
 * behind the RecyclerView adapter and dismisses the overlay. Picking a month in the year-month
 * dialog works out d1 and d2 again, shows a fresh overlay and fetches again. The overlay field hud
 * is shared state: each fetch must create it first, because every branch of processFinish
 * dismisses it.
 */
package com.soldalix.smartbuspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one month of history entries for the child in the "chid" extra, and reloads when a new
 * month is picked.
 */
public class CalenderActivity extends Activity implements AsyncResponse {
    EditText repdate;
    TextView title;
    ImageButton datepick;
    int year; int month; int day; Calendar calendar;
    RecyclerView rc;
    /**
     * Backing list for the adapter; processFinish clears and refills it in place on each
     * successful reply.
     */
    ArrayList<histitem> chary;
    ahistadapter adapter;
    /**
     * d1 and d2 hold the month's first and last day as year-month-day text without zero padding,
     * e.g. March 2024 gives "2024-3-01" and "2024-3-31"; both are rewritten before each fetch.
     */
    String d1;
    String d2;
    /**
     * Days per month, indexed by the zero-based Calendar month, so index 1 is February: 28 here
     * and 29 in the leap table.
     */
    int[] norm = {31,28,31,30,31,30,31,31,30,31,30,31};
    int[] leap = {31,29,31,30,31,30,31,31,30,31,30,31};
    /**
     * English month names with the same zero-based index; used only for the first label, while a
     * picked month is formatted by SimpleDateFormat in the default locale.
     */
    String[] months = {"January", "February", "March","April", "May", "June", "July", "August", "September","October", "November", "December"};
    int day1; int month1; int year1;
    KProgressHUD hud;
    String chid="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        repdate=findViewById(R.id.reptdate);
        title=findViewById(R.id.reptitle);
        datepick=findViewById(R.id.dtpicker);
        rc =findViewById(R.id.notiview);
        RecyclerView.LayoutManager layoutManager =new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc.setLayoutManager(layoutManager);
        chary=new ArrayList<>();

        Intent intent = getIntent();
        chid = intent.getStringExtra("chid");
        String chnm = intent.getStringExtra("chnm");
        title.setText(chnm);
        adapter = new ahistadapter(chary);
        rc.setAdapter(adapter);

        calendar= Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, hence month+1 in the text and plain month as the table
        // index. A year divisible by four takes the leap table: February 2024 gives d2
        // "2024-2-29", and February 2023 gives "2023-2-28".
        d1 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-01";
        if ( year %4 == 0) {
            d2 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(leap[month]);
        }else{
            d2 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(norm[month]);
        }
        repdate.setText(months[month]+" "+String.valueOf(year));
        // The dialog is built once here and reused by every tap on the picker button; its callback
        // runs the whole reload.
        YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(CalenderActivity.this, new YearMonthPickerDialog.OnDateSetListener() {
            @Override
            public void onYearMonthSet(int year, int month) {
                Calendar picked=Calendar.getInstance();
                picked.set(Calendar.YEAR,year);
                picked.set(Calendar.MONTH,month);
                CalenderActivity.this.year1=year;
                CalenderActivity.this.month1=month;
                SimpleDateFormat format=new SimpleDateFormat("MMMM yyyy");
                // Same derivation as in onCreate, applied to the picked values, e.g. month index
                // 10 of 2023 gives "2023-11-01" to "2023-11-30".
                d1 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-01";
                if ( year %4 == 0) {
                    d2 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(leap[month]);
                }else{
                    d2 = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(norm[month]);
                }
                repdate.setText(format.format(picked.getTime()));
                // A new overlay is created before each fetch because processFinish dismisses
                // whatever hud points at, which is now this one.
                hud = KProgressHUD.create(CalenderActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setDetailsLabel("Fetching data...")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
                Log.e("check","fin");
                fetchHistory(chid,d1,d2);
            }
        }, R.style.MyDialogTheme);

        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearMonthPickerDialog.show();
            }
        });
        // Initial load for the current month; the overlay must exist before fetchHistory because
        // the reply handler dismisses it.
        hud = KProgressHUD.create(CalenderActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Fetching data...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        Log.e("check","fin");
        fetchHistory(chid,d1,d2);

    }
    /**
     * Sends the child id and the first and last day of the month as keys A, B and C to "ahist",
     * with this activity as the delegate.
     */
    public void fetchHistory(final String childId, String firstDay, String lastDay) {
        // An exception from building the JSON or starting the task is shown as a toast, and no
        // request goes out.
        try {
            JSONObject jo=new JSONObject();
            jo.put("A",childId);
            jo.put("B",firstDay);
            jo.put("C",lastDay);
            final String poststring=jo.toString();
            Log.e("PARAMLIST", poststring);
            WebServiceFetch asyncTask = new WebServiceFetch();
            asyncTask.fxname="ahist";
            asyncTask.delegate = CalenderActivity.this;
            asyncTask.context =getApplicationContext();
            asyncTask.execute(poststring);
        }catch (Exception e) {
            Toast toast=Toast.makeText(CalenderActivity.this, e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION",e.toString());
        }
    }

    @Override
    public void processFinish(String output) throws JSONException {
        // A parse failure, such as a missing err_flag, disp_msg or data, lands in the catch, which
        // still dismisses the overlay.
        try{
            JSONObject jObj=new JSONObject(output);
            String err_flag = jObj.getString("err_flag");
            String disp_msg=jObj.getString("disp_msg");
            // An err_flag of "27" in any letter case marks success; any other value shows disp_msg
            // in a dialog and leaves the previous list on screen.
            if(err_flag.equalsIgnoreCase("27")){
                // Clearing first keeps only the newly fetched month; a reply with an empty data
                // array leaves the list empty.
                chary.clear();
                JSONArray ja1=jObj.getJSONArray("data");
                for (int i = 0; i <ja1.length() ; i++) {
                    JSONObject jo1 = ja1.getJSONObject(i);
                    String ndate =jo1.getString("ndate");
                    String adata =jo1.getString("adata");
                    histitem item=new histitem(ndate,adata);
                    chary.add(item);
                }
                adapter.notifyDataSetChanged();
                hud.dismiss();
            }else{
                hud.dismiss();
                Alert("TrackZen",disp_msg);
            }
        } catch (Exception e) {
            hud.dismiss();
            Toast.makeText(CalenderActivity.this,"Connection Error: "+e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION",e.toString());
        }

    }
    /**
     * The dialog cannot be cancelled by back or by outside taps; only OK closes it.
     */
    public void Alert(String title,String msg){
        AlertDialog.Builder alert=new AlertDialog.Builder(CalenderActivity.this);
        alert.setTitle(title);
        alert.setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
