/*
 * Splash screen that picks where the app starts, based on two preference files. If "tmaster" has
 * no status flag, it opens schoolselect after three seconds. If "sbm" has no saved login, it opens
 * MainActivity after three seconds. Otherwise it sends the saved phone, pin, token and imei to the
 * "plogin" service through WebServiceFetch. processFinish receives that reply and either rewrites
 * the saved login and opens Home, or returns to MainActivity. The four credential fields are set
 * in onCreate and read again in processFinish.
 */
package com.soldalix.smartbuspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONObject;

public class MainActivity1 extends Activity implements AsyncResponse
{

    /**
     * Delay in milliseconds before either timed redirect fires; 3000 is three seconds.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Copied from "sbm" in onCreate; processFinish writes these same values back, so they must
     * stay set while the request runs.
     */
    String imei,phn,pin,token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        // A missing "status" key in "tmaster" reads as false and sends the user to schoolselect
        // below.
        SharedPreferences datam=getApplicationContext().getSharedPreferences("tmaster", MODE_PRIVATE);
        SharedPreferences.Editor ed2=datam.edit();
        boolean datamstatus=datam.getBoolean("status",false);
        if(datamstatus) {
            SharedPreferences usr=getApplicationContext().getSharedPreferences("sbm", MODE_PRIVATE);
            SharedPreferences.Editor ed=usr.edit();
            boolean user_status = usr.getBoolean("status", false);
            if (user_status) {
                // Missing keys come back as null and are passed into the request unchanged.
                phn = usr.getString("phn", null);
                pin = usr.getString("pin", null);
                token = usr.getString("token", null);
                imei = usr.getString("imei", null);
                // With no active network, only the alert appears; its OK button just closes it, so
                // the splash stays on screen with no redirect.
                if (isConnected()){
                logincode(phn, pin, token, imei);
            }
                else {
                    Alert("No Connectivity", "Please check your internet connection and try again");
                }
            }
            else {
                // The Handler is created on the main thread, so the runnable starts the next
                // activity on the UI thread after SPLASH_TIME_OUT. finish then removes the splash
                // from the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MainActivity1.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity1.this, schoolselect.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);

        }
    }

    /**
     * Callback from WebServiceFetch with the raw reply. Only err_flag "27" leads to Home, and any
     * other value returns to MainActivity. A reply that is not JSON, or lacks err_flag, disp_msg,
     * data, alert or ver, falls into the catch, which shows a toast and also opens MainActivity.
     */
    @Override
    public void processFinish(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String err_flag = obj.getString("err_flag");
            String disp_msg = obj.getString("disp_msg");
            if (err_flag.equalsIgnoreCase("27")) {
                String data = obj.getString("data");
                String alert = obj.getString("alert");
                JSONObject jver = obj.getJSONObject("ver");
                // optString falls back to the given default when "oasis" is absent, unlike the
                // getString calls above, which throw.
                String ver = jver.optString("oasis", "");
                SharedPreferences sbmPrefs = getApplicationContext().getSharedPreferences("sbm", MODE_PRIVATE);
                SharedPreferences.Editor ed = sbmPrefs.edit();
                // Clearing and committing first drops every other key in "sbm", so after the
                // second commit the file holds only status and the four credentials.
                ed.clear();
                ed.commit();
                ed.putBoolean("status", true);
                ed.putString("imei", imei);
                ed.putString("token", token);
                ed.putString("phn", phn);
                ed.putString("pin", pin);
                ed.commit();
                // data, alert and ver reach Home as string extras.
                Intent i = new Intent(MainActivity1.this, Home.class);
                i.putExtra("data", data);
                i.putExtra("alert", alert);
                i.putExtra("ver", ver);
                startActivity(i);
                finish();

            } else {
                // The login screen opens once the message has been read and closed.
                Alert("Login Failed",disp_msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                Intent i = new Intent(MainActivity1.this, MainActivity.class);
                startActivity(i);
                finish();
                    }
                });
            }
        } catch (Exception ex) {
            Toast.makeText(MainActivity1.this, "Connection Error: " + ex.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", ex.toString());
            startActivity(new Intent(MainActivity1.this, MainActivity.class));
            finish();
        }
    }


    /**
     * Puts phone, pin, token and imei under keys A to D of one JSON object and runs
     * WebServiceFetch with its text as the only argument. The reply returns through delegate to
     * processFinish. If building or starting the request throws, only a toast at the top appears
     * and nothing navigates.
     */
    public void logincode(String phn, String pin, String token, String imei) {
        try
        {
            JSONObject jsonParam1 =new JSONObject();
            jsonParam1.put("A",phn);
            jsonParam1.put("B",pin);//user pin
            jsonParam1.put("C",token);
            jsonParam1.put("D",imei); //imei
            String paramlist1=jsonParam1.toString();
            WebServiceFetch poster = new WebServiceFetch();
            poster.fxname = "plogin";
            // delegate must be set before execute so the reply is routed back to processFinish.
            poster.delegate = this;
            poster.context = getApplicationContext();
            poster.execute(paramlist1);
        } catch (Exception e) {
            Toast toast= Toast.makeText(MainActivity1.this,e.toString()+ "Connection Error: Can not Connect to Server" ,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130,50);
            toast.show();
            Log.v("xEXCEPTION",e.toString());
        }
    }
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }
    /**
     * Modal alert that can only be closed with OK. It is returned so a caller can act once it is
     * closed.
     */
    public AlertDialog Alert(String header,String message)
    {
        // Built on the activity rather than the application context, since a dialog needs the
        // activity's window.
        AlertDialog.Builder build=new AlertDialog.Builder(MainActivity1.this);
        build.setTitle(header);
        build.setMessage(message);
        build.setCancelable(false);
        build.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert11 = build.create();
        alert11.show();
        return alert11;
    }
}
