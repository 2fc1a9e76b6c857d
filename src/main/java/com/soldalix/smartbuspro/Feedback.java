/*
 * Collects a star rating and text feedback and posts them, together with device details, to the
 * "fb" function. onCreate reads device facts, and on API 23 or later without READ_PHONE_STATE it
 * requests the permission and returns before the send button gets a listener; the permission
 * result then either closes the screen or recreates it. A tap checks connectivity, the rating and
 * the stored phone number, shows the overlay in hud and calls sendFeedback. processFinish
 * dismisses that overlay and, on success, thanks the user with a message chosen from ratingval
 * before closing.
 */
package com.soldalix.smartbuspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RatingBar;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity implements AsyncResponse {
    FancyButton send;
    EditText feedbackText;
    RatingBar rating;
    String phn;
    /**
     * Kept in a field so that processFinish can choose its thank-you message from the rating that
     * was sent.
     */
    float ratingval;
    /**
     * Matched in onRequestPermissionsResult so that results for other requests are ignored.
     */
    final int PERMISSIONS_REQUEST_CODE = 552755;
    KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackText = findViewById(R.id.loginphone);
        send = findViewById(R.id.btn_login);
        rating=findViewById(R.id.ratingBar);
        // Device facts are read once per onCreate and captured by the click listener below.
        String deviceBrand = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        int deviceOsVer = Build.VERSION.SDK_INT;
        String deviceOsVerName = Build.VERSION.RELEASE;
        String buildUser = Build.USER;
        // Returning here leaves the send button without a listener until the permission is granted
        // and the activity is recreated.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_CODE);
                return;
            }
        }
        // Holds the ANDROID_ID string returned by getDeviceImei.
        final String deviceImei = getDeviceImei(Feedback.this);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected()){
                    ratingval=rating.getRating();
                    // The phone number comes from the preferences file "sbm", key "phn", with an
                    // empty default, and is read again on every tap.
                    SharedPreferences prf = getApplicationContext().getSharedPreferences("sbm", 0);
                    String phoneNo = prf.getString("phn", "");
                    phn=phoneNo;
                    String feedback=feedbackText.getText().toString();
                    // Ratings of 0.5 or less are refused, so 0.5 fails and 1.0 passes.
                    if(ratingval>0.5) {
                        // This check is on the stored phone number: a value of zero or one
                        // character blocks sending.
                        if(phn.length()>1){
                            // The overlay is created just before sending because processFinish
                            // dismisses it on every path.
                            hud = KProgressHUD.create(Feedback.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("Please wait")
                                    .setDetailsLabel("Sending")
                                    .setCancellable(false)
                                    .setAnimationSpeed(2)
                                    .setDimAmount(0.5f)
                                    .show();
                            sendFeedback(phn,deviceBrand,deviceModel,deviceImei, String.valueOf(deviceOsVer) ,deviceOsVerName,buildUser,String.valueOf(ratingval),feedback);
                        }else{
                            Alert("Sorry","Please write a feedback");
                        }
                    }else{
                        Alert("Sorry","Please mark a rating");
                    }
                }else{
                    Alert("No internet","Please connect to a Wi-Fi or Turn on Cellular data");
                }
            }

        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // A denial, or a cancelled request with no results, shows a dialog whose OK closes this
        // screen. A grant builds the screen again, this time with its send button.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert=new AlertDialog.Builder(Feedback.this);
            alert.setTitle("Error");
            alert.setMessage("This application requires Phone permission, Can't continue without it")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Feedback.this.finish();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            recreate();
        }
    }
    public void sendFeedback(final String phn,String deviceBrand,String deviceModel,String deviceImei,String version,String versionName,String buildUser,String rating,String feed) {
        try {
            JSONObject jo=new JSONObject();
            jo.put("A",phn);
            jo.put("B",deviceBrand);
            jo.put("C",deviceModel);
            jo.put("D",deviceImei);
            jo.put("E",version);
            jo.put("F",versionName);
            jo.put("G",buildUser);
            jo.put("H",rating);
            jo.put("I",feed);
            final String poststring=jo.toString();
            Log.v("PARAMLIST", poststring);
            WebServiceFetch asyncTask = new WebServiceFetch();
            asyncTask.fxname="fb";
            asyncTask.delegate = Feedback.this;
            asyncTask.context =getApplicationContext();
            asyncTask.execute(poststring);

        }catch (Exception e) {
            Toast toast=Toast.makeText(Feedback.this, e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION",e.toString());
        }
    }
    /**
     * Returns the ANDROID_ID secure setting, read through this activity's content resolver.
     */
    public String getDeviceImei(Context context) {
        Log.e("hi","test1");

        String deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceUniqueIdentifier;
    }
    /**
     * Below Android M it returns true only when the active NetworkInfo is connected and of type
     * WIFI or MOBILE. From M on it returns true when the active network's capabilities list a
     * cellular or Wi-Fi transport. A missing ConnectivityManager or no active network gives false.
     */
    public boolean isConnected() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);


        if (connManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return (networkInfo.isConnected() &&
                            (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                    networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
                } else {
                    return false;
                }
            } else {
                Network network = connManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = connManager.getNetworkCapabilities(network);
                    return (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
    /**
     * A non-cancellable dialog that only OK closes; the screen itself stays open.
     */
    public void Alert(String title,String msg){
        AlertDialog.Builder alert=new AlertDialog.Builder(Feedback.this);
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
    @Override
    public void processFinish(String output) throws JSONException {
        // A failure to parse the reply or to find err_flag or disp_msg shows a toast after the
        // overlay is dismissed.
        try{
            JSONObject jObj=new JSONObject(output);
            String err_flag = jObj.getString("err_flag");
            String disp_msg=jObj.getString("disp_msg");
            // An err_flag of "27", compared ignoring case, means success; other values show
            // disp_msg and keep the form open for another try.
            if(err_flag.equalsIgnoreCase("27")){
                hud.dismiss();
                AlertDialog.Builder alert=new AlertDialog.Builder(Feedback.this);
                // The message is chosen from the sent rating: exactly 5.0 gets the first variant,
                // above 3.5 and below 5.0 (e.g. 4.0 or 4.5) gets the second, and 3.5 or less keeps
                // this default.
                String disp="Thank you for your valuable feedback! We understand that you are not happy with the experience. We will strive to make the app better.";
                if(ratingval==5.0){
                    disp="Thank you for your feedback! We are happy to know that you loved the app.";
                }else if(ratingval>3.5&&ratingval<5.0){
                    disp="Thank you for your valuable feedback! We are working towards giving you a five star worthy experience.";
                }
                alert.setTitle("Thank You");
                alert.setMessage(disp).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The screen closes only after OK, so the thank-you message stays
                                // visible until the user confirms it.
                                Feedback.this.finish();

                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }else{
                hud.dismiss();
                Alert("Error",disp_msg);
            }
        } catch (Exception e) {
            hud.dismiss();
            Toast.makeText(Feedback.this,"Connection Error: "+e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION",e.toString());
        }
    }
}
