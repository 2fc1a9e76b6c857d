/*
 * Lets a user sign in with a PIN. It shows the school's name and logo from stored preferences, and
 * once the PIN field holds its last digit it sends the phone number, PIN, stored token and device
 * ID to the web service. On request it instead asks the service to resend the PIN. Both requests
 * run through WebServiceFetch with this activity as delegate, so every reply arrives in
 * processFinish, which also dismisses the progress HUD shown before the request. On an err_flag of
 * "27" the login details are saved to the "sbm" preferences and Home is started with the reply's
 * data; otherwise the server's message is shown.
 */
package com.soldalix.smartbuspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.chaos.view.PinView;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class PIN extends AppCompatActivity implements AsyncResponse {
    PinView pinView;
    /**
     * pin is captured by the text watcher, and droot, phn, token and imei are set in onCreate.
     * processFinish later stores imei, token, phn and pin, so they must be set before a reply
     * arrives.
     */
    String pin,droot,phn,token,imei;
    TextView schname,forgot;
    ImageView schlogo;
    /**
     * Holds the progress HUD of the request in flight. processFinish dismisses it on every path,
     * so it must be created before logincode or lostcode is called.
     */
    KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        pinView=findViewById(R.id.firstPinView);
        schname=findViewById(R.id.schname);
        schlogo=findViewById(R.id.sch_logo);
        forgot=findViewById(R.id.forgotpin);
        SharedPreferences sn = getApplicationContext().getSharedPreferences(
                "tmaster", 0);

        schname.setText(sn.getString("school_name",""));
        droot=sn.getString("droot","");
        // The logo URL is droot followed by the school id and ".png", so school id 12 gives droot
        // + "12.png". Without a stored id "999" is used, and the placeholder shows until Glide
        // loads the image.
        String img=droot+sn.getString("school_id","999")+".png";
        Glide.with(PIN.this).load(img).placeholder(R.drawable.tzlogo).into(schlogo);
        SharedPreferences k=getApplicationContext().getSharedPreferences("token", 0);
        token=k.getString("token","");
        phn=getIntent().getStringExtra("phn");
        // Despite the name, this value is the ANDROID_ID from Settings.Secure, not an IMEI.
        imei=getDeviceImei(PIN.this);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // fires once the last digit of the PIN has been entered
                if ((start*count)==3) {

                    // Typing the fourth digit reports start 3 and count 1, giving a product of 3;
                    // pin is then the whole field text.
                    pin = s.toString();
                    if(isConnected()) {
                        // The HUD is not cancellable, so the screen stays blocked until
                        // processFinish dismisses it.
                        hud = KProgressHUD.create(PIN.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Please wait")
                                .setDetailsLabel("Authenticating")
                                .setCancellable(false)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                                .show();
                        Log.e("check","fin");
                        logincode(phn, pin, token, imei);
                    }
                    else {
                        // Without a connection no request is sent and no HUD is created.
                        Alert("No internet","Please connect to a Wi-Fi or Turn on Cellular data");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PIN.this);
                alertDialogBuilder.setTitle("Forgot PIN");
                alertDialogBuilder
                        .setMessage("Do you want to request PIN?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                hud = KProgressHUD.create(PIN.this)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setLabel("Please wait")
                                        .setDetailsLabel("Fetching your PIN")
                                        .setCancellable(false)
                                        .setAnimationSpeed(2)
                                        .setDimAmount(0.5f)
                                        .show();
                                // The reply to this request also lands in processFinish, which
                                // tells outcomes apart only by err_flag.
                                lostcode(phn, imei);
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }


        });
    }

    /**
     * Packs the four values under keys A to D into a JSON string and hands it to an asynchronous
     * WebServiceFetch call named "plogin"; the reply comes back through processFinish. A failure
     * while building the request shows a toast instead.
     */
    public void logincode(String phone, String pin, String token, String imei) {
        try {

            Log.e("check","logincode");
            JSONObject p1 = new JSONObject();
            p1.put("A", phone);
            p1.put("B", pin);
            p1.put("C", token);
            p1.put("D", imei);

            String paramlist = p1.toString();

            WebServiceFetch task = new WebServiceFetch();
            task.fxname = "plogin";
            task.delegate = this;
            task.context = getApplicationContext();
            task.execute(paramlist);

        } catch (Exception e) {
            Toast toast = Toast.makeText(PIN.this, e.toString() + "Connection Error: Can not Connect to Server",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }
    /**
     * Works like logincode, but sends only the phone under A and the device ID under B to the
     * "plost" call.
     */
    public void lostcode(String phone,String imei) {
        try {

            Log.e("check","logincode");
            JSONObject p1 = new JSONObject();
            p1.put("A", phone);
            p1.put("B", imei);

            String paramlist = p1.toString();
            Log.e("PARAMLIST",paramlist);

            WebServiceFetch task = new WebServiceFetch();
            task.fxname = "plost";
            task.delegate = this;
            task.context = getApplicationContext();
            task.execute(paramlist);

        } catch (Exception e) {
            Toast toast = Toast.makeText(PIN.this, e.toString() + "Connection Error: Can not Connect to Server",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    public String getDeviceImei(Context context) {

        Log.e("hi","test1");
        String deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceUniqueIdentifier;
    }

    /**
     * Shows a non-cancellable dialog whose only button, OK, dismisses it.
     */
    public void Alert(String title, String content) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PIN.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
        ;
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();



    }
    /**
     * Returns true only when the active network is Wi-Fi or cellular; other transports such as
     * Ethernet, no active network, or a missing ConnectivityManager give false. Below API 23 it
     * checks the NetworkInfo type and connected state, and from 23 on it checks the transports in
     * the active network's capabilities.
     */
    public boolean isConnected() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE));
                }
            }
            else {
                final Network n = cm.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    return (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                }
            }
        }

        return result;
    }
    @Override
    public void processFinish(String output) throws JSONException {

        try {
            JSONObject jo=new JSONObject(output);
            String flg=jo.getString( "err_flag");
            String rmsg=jo.getString("disp_msg");
            // "27" is the only value treated as success; any other value shows disp_msg in a
            // dialog titled TrackZen.
            if(flg.equalsIgnoreCase("27")) {
                String result=jo.getString("data");
            String alert=jo.getString("alert");
            JSONObject ver=jo.getJSONObject("ver");
            String oasis=ver.optString("oasis","");
            // The first commit clears every earlier key in "sbm", so after the second commit the
            // file holds only the five values written here.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("sbm", 0).edit();
            editor.clear();
            editor.commit();

            editor.putBoolean("status", true);
            editor.putString("imei", imei);
            editor.putString("token", token);
            editor.putString("phn", phn);
            editor.putString("pin", pin);
                editor.commit();
                Intent inn = new Intent(PIN.this, Home.class);
                inn.putExtra("data", result);
                // The ver extra carries only the oasis string from the ver object, or an empty
                // string when it is absent.
                inn.putExtra("ver", oasis);
                inn.putExtra("alert", alert);

                startActivity(inn);
            hud.dismiss();


            // finish removes this screen, so Back from Home does not return to PIN entry.
            finish();
            }
            else {
                hud.dismiss();
                Alert("TrackZen",rmsg);
            }
        }
        catch (Exception e){
            // Parsing errors and non-JSON replies end here: the HUD is dismissed and the error
            // text is shown in a toast.
            hud.dismiss();
        Toast.makeText(PIN.this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT)
                .show();
        Log.v("xEXCEPTION", e.toString());
        }
    }
}
