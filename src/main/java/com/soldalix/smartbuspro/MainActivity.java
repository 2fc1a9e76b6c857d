/*
 * Login screen. It shows the school name and logo stored in the "tmaster" preferences and asks for
 * phone-state and fine-location permission on API 23 and above. On login it checks connectivity
 * and a 12-character phone number, then sends the number with the device maker, model and
 * ANDROID_ID to the "pcheck" service. processFinish opens the PIN screen when err_flag is "27" or
 * "56" and otherwise shows the server's "disp_msg".
 */
package com.soldalix.smartbuspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AsyncResponse {
    String droot;
    TextView schname;
    ImageView schlogo;
    String phn;
    KProgressHUD hud;
    EditText phone;
    FancyButton login, schange;
    /**
     * Tags the permission request so onRequestPermissionsResult can recognise its answer.
     */
    final int PERMISSIONS_REQUEST_CODE = 552755;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        phone = findViewById(R.id.loginphone);
        login = findViewById(R.id.btn_login);
        schange = findViewById(R.id.btn_cschool);
        schname = findViewById(R.id.schname);
        schlogo=findViewById(R.id.sch_logo);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("tmaster", Context.MODE_PRIVATE);
        schname.setText(prefs.getString("school_name", ""));
        droot=prefs.getString("droot","");
        // A missing "droot" prompts the user to choose the school again through the change-school
        // button.
        if(droot.equalsIgnoreCase(""))
        {
            Alert("Select School","This update requires the school to be selected again. Please select the school!");
        }
        String sch=prefs.getString("school_id","999");
        // The logo is loaded from droot followed by the school id and ".png", with the tzlogo
        // drawable shown meanwhile; the id defaults to "999" when unset.
        Glide.with(this).load(droot+sch+".png").placeholder(R.drawable.tzlogo).into(schlogo);
        final String ph_manu = Build.MANUFACTURER;
        final String ph_model = Build.MODEL;
        // Returns Settings.Secure.ANDROID_ID; it is read once here and sent as "D" with every
        // login.
        final String imei = getDeviceImei(MainActivity.this);
        schange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent in=new Intent(MainActivity.this, schoolselect.class);
                startActivity(in);
                // Finishing here means back from the school picker does not return to this screen.
                finish();

            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isConnected()) {
                    phn = phone.getText().toString();

                    // Only the length is checked, so any 12 characters pass, as with 971123456789.
                    // The HUD cannot be cancelled and stays until processFinish dismisses it.
                    if (phn.length() == 12) {
                        hud = KProgressHUD.create(MainActivity.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Please wait")
                                .setDetailsLabel("Authenticating")
                                .setCancellable(false)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                                .show();
                        logincode(phn,ph_manu,ph_model,imei);
                    } else {
                        Alert("Invalid phone number", "Phone number must be of 12 numbers (eg:971123456789)");
                    }
                } else {
                    Alert("No internet", "Please connect to a Wi-Fi or Turn on Cellular data");
                }
            }
        });

        if(android.os.Build.VERSION.SDK_INT >= 23){

            // The request is made when either permission is missing and asks for both.
            if((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)||(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                String[] permarr={Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permarr, PERMISSIONS_REQUEST_CODE);
            }
        }



    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {


                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Error");
                    builder.setMessage("This application requires Phone phone and location permission, Can't continue without it").setCancelable(
                            false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    MainActivity.this.finish();
                                }


                            });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }
                return;
            }
        }
    }
    /**
     * Sends {"A": phone, "B": maker, "C": model, "D": id} as "pcheck"; the reply comes back
     * through processFinish.
     */
    public void logincode(String phnumber, String ph_manu, String ph_model, String imei) {


        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("A", phnumber);
            jsonObject.put("B", ph_manu);
            jsonObject.put("C", ph_model);
            jsonObject.put("D", imei);


            String jsonparam = jsonObject.toString();

            Log.v("PARAMLIST", jsonparam);

            WebServiceFetch task = new WebServiceFetch();
            task.fxname="pcheck";

            task.delegate=this;
            task.context = getApplicationContext();
            task.execute(jsonparam);

        } catch (Exception e) {
            //* displays error message on screen
            Toast toast = Toast.makeText(this, e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }


    }
    public String getDeviceImei(Context context) {
        Log.e("hi", "test1");
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Below API 23 the active network must be connected and be Wi-Fi or mobile. From API 23 the
     * active network must offer a cellular or Wi-Fi transport. Any other transport, or no active
     * network, gives false.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = connMgr.getActiveNetworkInfo();

                if (ni != null) {
                    return (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE));

                }
            }
            else {
                final Network n = connMgr.getActiveNetwork();

                if (n != null) {
                    final NetworkCapabilities nc = connMgr.getNetworkCapabilities(n);


                    return(nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)));
                }
            }
        }

        return false;
    }
    public void Alert(String title,String msg){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void processFinish(String response) throws JSONException {
        JSONObject jObject;
        try
        {
            jObject = new JSONObject(response);
            // getString throws when err_flag or disp_msg is missing, which lands in the catch
            // below.
            String err_flag=jObject.getString("err_flag");

            String dispmesg=jObject.getString("disp_msg");
            if(err_flag.equalsIgnoreCase("27"))
            {
                // Flags "27" and "56" are handled the same way: they open the PIN screen with the
                // phone number, then close this one, so back does not return here.
                Intent d = new Intent(MainActivity.this,PIN.class);
                d.putExtra("phn",phn);
                startActivity(d);
                hud.dismiss();
                MainActivity.this.finish();
            }
            else if(err_flag.equalsIgnoreCase("56")) {
                Intent d = new Intent(MainActivity.this,PIN.class);
                d.putExtra("phn",phn);
                startActivity(d);
                hud.dismiss();
                MainActivity.this.finish();
            }
            else
            {
                hud.dismiss();
                Alert("Error",dispmesg);
            }
        }
        catch(Exception js)
        {
            // Any failure, including a malformed reply, dismisses the HUD so the screen does not
            // stay blocked.
            hud.dismiss();
            Toast.makeText(MainActivity.this, "Connection Error: " + js.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", js.toString());
        }


    }
}
