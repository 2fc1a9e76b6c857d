/*
 * Shows a home screen for one selected child: student and school details, the current bus trip,
 * boarding and drop times, and a Live/Offline badge that controls access to the bus map. onCreate
 * reads the children JSON, the banner and a version string from the launching Intent, fills a
 * horizontal child list and shows the last child. Once permissions allow, it polls fetchUpdate
 * every 30 seconds. Each request goes through WebServiceFetch with this activity as delegate, so
 * every reply arrives in processFinish, which tells replies apart by err_flag. Shared fields tie
 * the steps together: chid picks whose data is applied, at_id is what fetchBusPosition asks about,
 * and trackflag, changed only by the badge helpers, decides whether a map tap fetches a position.
 */
package com.soldalix.smartbuspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so WebServiceFetch can hand each reply back through processFinish; both
 * fetch methods set delegate to this instance.
 */
public class Home extends Activity implements AsyncResponse{
    /**
     * Text views for the shown child's details. e1 and e2 receive the boarding and drop times of a
     * routetype "1" entry, and e3 and e4 those of any other routetype. Each view is reset to "-"
     * or "..." before new data is applied.
     */
    TextView stname,stgrade,atname,drname,scname,adno,status,live,e1,e2,e3,e4,tregno,tbname,ttrip,tbstime;
    RecyclerView rc;
    ImageView mapp,schlogo,adtext;
    ResideMenu resideMenu;
    ImageButton menu;
    /**
     * Base URL prefix read from the "tmaster" preferences. School logos load from droot + schoolid
     * + ".png" and photos from droot + schoolid + "/" + admission_no + ".jpg".
     */
    String droot;
    /**
     * Progress overlay for a pending map request. A new one is created on each map tap and
     * dismissed in processFinish, so it stays null until the first tap.
     */
    KProgressHUD hud;

    CircleImageView avtr;
    /**
     * at_id is sent as "A" by fetchBusPosition and is replaced from the "act" entry and from any
     * atdata entry not yet dropped. alrt holds the last banner JSON text, so processFinish reloads
     * the banner only when the server sends a different one.
     */
    String at_id,alrt="";
    /**
     * Children array parsed from the Intent's "data" extra. onChildClick searches it by studentid,
     * so it must be set before any list item is tapped.
     */
    JSONArray children;
    String childs;
    /**
     * One listener handed to the adapter for every child item; it reads the child from the tapped
     * view's tag.
     */
    View.OnClickListener onChildClick;
    /**
     * Polling timer, created only once fetching may start and cancelled in onDestroy.
     */
    Timer tim;
    /**
     * True only while the badge shows Live. live(), waiting() and offline() are the only places
     * that change it, and the map button checks it before requesting a position.
     */
    boolean trackflag=false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; a result with
     * any other code is ignored there.
     */
    final int PERMISSIONS_REQUEST_CODE = 765876;

    /**
     * Student id of the child shown. fetchUpdate sends it as "A", the menu screens and the map
     * receive it, and each update reply is compared with it so only this child's data is applied.
     */
    String chid;




    @Override
    public void onBackPressed() {
        // Back first closes an open side menu. Only when the menu is closed does it ask to exit,
        // and the dialog is not cancelable, so one of its buttons must be chosen.
        if(resideMenu.isOpened())
            resideMenu.closeMenu();
        else
        {AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit");
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // finishAffinity finishes this activity and those below it in the task
                            // with the same affinity, so the app closes instead of going back to
                            // an earlier screen.
                            finishAffinity();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });


            AlertDialog alert = builder.create();
            alert.show();}



    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Views are looked up once here; every later update writes into these fields.
        rc=findViewById(R.id.siblingsview);
        stname=findViewById(R.id.stname);
        stgrade=findViewById(R.id.stgrade);
        atname=findViewById(R.id.atname);
        drname=findViewById(R.id.drname);
        scname=findViewById(R.id.scname);
        adno=findViewById(R.id.stadno);
        status=findViewById(R.id.statusbadge);
        live=findViewById(R.id.livebadge);
        e1=findViewById(R.id.e1);
        e2=findViewById(R.id.e2);
        e3=findViewById(R.id.e3);
        e4=findViewById(R.id.e4);
        tregno=findViewById(R.id.tregno);
        tbname=findViewById(R.id.tbname);
        adtext=findViewById(R.id.adtext);
        ttrip=findViewById(R.id.ttrip);
        tbstime=findViewById(R.id.tbstime);
        mapp=findViewById(R.id.mapview);

        schlogo=findViewById(R.id.sclogo);
        avtr=findViewById(R.id.avtr);
        menu=findViewById(R.id.logout);

        // The "tmaster" file holds droot. Logout clears a different file, "sbm", so droot is kept
        // across a logout.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "tmaster", 0); // 0 - for private mode

        droot=prefs.getString("droot","");
        // An empty droot only warns. Setup carries on, and image URLs are then built from the
        // school id alone.
        if(droot.equalsIgnoreCase(""))
        {Alert("Select School","This update requires the school to be selected again. Please logout and select the school!");
        }

        // The menu is attached to this activity before its items are added. All items go on the
        // right side, which is also the side the menu button opens.
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menubg);
        resideMenu.attachToActivity(this);
        // Both swipe directions are disabled, so the menu opens only from the menu button.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // create menu items;
        ResideMenuItem nots = new ResideMenuItem(this, R.drawable.ic_notifications, "Notifications");
        nots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.closeMenu();
                Intent it= new Intent(Home.this, Notification_History.class);
                // Each screen receives chid as it is at tap time, so it follows whichever child
                // was last selected.
                it.putExtra("chid",chid);
                startActivity(it);

            }
        });
        resideMenu.addMenuItem( nots, ResideMenu.DIRECTION_RIGHT);
        ResideMenuItem hist = new ResideMenuItem(this, R.drawable.ic_calander, "Attendance History");
        hist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.closeMenu();
                Intent it=new Intent(Home.this,CalenderActivity.class);
                it.putExtra("chid",chid);
                // The name comes from the name view rather than from the JSON, so it is whatever
                // stname currently shows.
                it.putExtra("chnm",stname.getText().toString());
                startActivity(it);

            }
        });
        resideMenu.addMenuItem(hist,ResideMenu.DIRECTION_RIGHT);
        ResideMenuItem fb = new ResideMenuItem(this, R.drawable.ic_feedback, "Feedback");
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.closeMenu();
                Intent it=new Intent(Home.this,Feedback.class);
                startActivity(it);

            }
        });
        resideMenu.addMenuItem(fb,ResideMenu.DIRECTION_RIGHT);
        ResideMenuItem ab = new ResideMenuItem(this, R.drawable.ic_bird, "About SchoolRide");
        ab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page in whatever app handles ACTION_VIEW for that address.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://schoolride.example/"));
                startActivity(it);

            }
        });
        resideMenu.addMenuItem(ab, ResideMenu.DIRECTION_RIGHT);
        ResideMenuItem m_logout = new ResideMenuItem(this, R.drawable.ic_logout, "Logout");
        m_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setTitle("Log Out");
                builder.setMessage("Are you sure you want to log out?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing "sbm" and finishing returns to MainActivity. apply
                                // writes the cleared preferences in the background without
                                // blocking the click.
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                        "sbm", 0); // 0 - for private mode

                                SharedPreferences.Editor editor = prefs.edit();
                                dialog.dismiss();
                                editor.clear();
                                editor.apply();
                                Intent main=new Intent(Home.this,MainActivity.class);
                                startActivity(main);
                                finish();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });


                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        resideMenu.addMenuItem(m_logout,ResideMenu.DIRECTION_RIGHT);




        // The menu button is the only way to open the menu, since both swipe directions are off.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            }
        });

        mapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackflag is true only after live() ran for the latest data. That happens when
                // the act entry has no positive dummy flag, or when an atdata entry is not
                // dropped.
                if(trackflag) {

                    // The overlay is not cancellable. It stays until processFinish dismisses it on
                    // a "03" reply, another non-"27" reply or an exception.
                    hud= KProgressHUD.create(Home.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("Please wait")
                            .setDetailsLabel("Fetching location data...")
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                    // The request asks about the at_id set by the latest act or atdata entry.
                    fetchBusPosition();
                    // The button stays disabled until the reply reaches processFinish, which
                    // re-enables it.
                    mapp.setEnabled(false);
                }
                else
                {
                    Alert("Sorry","Bus location cannot be accessed when trip is inactive");
                }



            }
        });

        onChildClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be a child object set by the adapter; its id is the studentid
                // matched against children.
                child ch=(child)v.getTag();
                String id=ch.getId();
                try {

                    // Matching ignores case and every entry is checked. If none matches, the views
                    // keep what they showed.
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject c = children.getJSONObject(i);
                        String stid = c.getString("studentid");
                        if (stid.equalsIgnoreCase(id)) {
                            String stna = c.getString("studentname");
                            String stad = c.getString("admission_no");
                            String scid = c.getString("schoolid");
                            // The school coordinates of the child shown, also set for the first
                            // child in onCreate.
                            slat=c.getDouble("latitude");
                            slon=c.getDouble("longitude");



                            stname.setText(stna);
                            stgrade.setText("Grade: " + c.getString("grade") + " " + c.getString("division"));
                            scname.setText(c.getString("name"));
                            adno.setText("ID: " + c.getString("admission_no"));

                            // The details show "..." and the badge goes to waiting, which also
                            // clears trackflag. The map therefore cannot open with the previous
                            // child's bus until this child's update arrives.
                            atname.setText("...");
                            drname.setText("...");
                            e1.setText("...");
                            e2.setText("...");
                            e3.setText("...");
                            e4.setText("..."); tregno.setText("...");
                            tbname.setText("...");
                            ttrip.setText("...");
                            tbstime.setText("...");
                            waiting();

                            // Glide shows the placeholder until the image from the same droot URL
                            // scheme used in onCreate has loaded.
                            Glide.with(Home.this).load(droot + c.getString("schoolid") + ".png").placeholder(R.drawable.noti).into(schlogo);

                            Glide.with(Home.this).load(droot + c.getString("schoolid") + "/" + c.getString("admission_no") + ".jpg").placeholder(R.drawable.avatar).into(avtr);

                            // chid must be switched before fetchUpdate() so the request asks for the
                            // newly selected child.
                            chid=stid;

                            fetchUpdate();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error","1");
                }
                // This call runs on every tap, after the loop, including when no entry matched or
                // parsing stopped with an exception. It asks for whatever chid holds at that
                // moment.
                fetchUpdate();
            }
        };

        // The launching Intent must supply "data" (a JSON array of children), "alert" (banner
        // JSON) and "ver". ver is compared with the app's own v_code string, and any difference
        // shows the update notice.
        childs=getIntent().getStringExtra("data");
        alrt=getIntent().getStringExtra("alert");
        String ver=getIntent().getStringExtra("ver");
        if(!ver.equalsIgnoreCase(getString(R.string.v_code)))
        {
            Alert("New update available!", "Please update SchoolRide OASIS to the latest version "+ver+" available from Google Play.");
        }


        // The list starts empty and is handed to the adapter before it is filled;
        // notifyDataSetChanged below tells the adapter about the added children.
        final List<child> cl=new ArrayList<child>();

        ManOutAdapter ma=new ManOutAdapter(cl,onChildClick,getApplicationContext());



        try {
            // The banner JSON needs "text", an image URL, and "link", opened on tap. If either is
            // missing, the banner is skipped and the children list still loads.
            try {
            final JSONObject adt=new JSONObject(alrt);

            final String lnk=adt.getString("link");

            // The banner image loads from the "text" value. The link is captured as a final local,
            // so the click handler opens the address from this alert.
            Glide.with(Home.this).load(adt.getString("text")).placeholder(R.drawable.bannerdemo).into(adtext);
            adtext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(lnk));
                    startActivity(it);
                }
            });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If the children string is not a JSON array, no child is added and the outer catch
            // ends the setup of details. If a later entry lacks a key, the children already in cl
            // stay in the list.
            children=new JSONArray(childs);
            for (int i = 0; i < children.length(); i++) {
                JSONObject c = children.getJSONObject(i);
                String stid = c.getString("studentid");
                String stna = c.getString("studentname");
                String stad = c.getString("admission_no");

                String scid = c.getString("schoolid");



                child chd = new child(stna, stad, scid, stid);

                cl.add(chd);

                // Every child goes into the list, but only the last entry is shown in the details,
                // and its id becomes chid. With children A, B and C, C is shown and chid is C's
                // studentid.
                if (i == children.length() - 1) {
                    chid = stid;
                    slat=c.getDouble("latitude");
                    slon=c.getDouble("longitude");

                    // atdata and act are JSON arrays stored as strings inside each child, so each
                    // is parsed again here.
                    String atdat = c.getString("atdata");

                    stname.setText(stna);
                    stgrade.setText("Grade: "+c.getString("grade") +" "+ c.getString("division"));
                    scname.setText(c.getString("name"));
                    adno.setText("ID: "+c.getString("admission_no"));

                    Glide.with(Home.this).load(droot + c.getString("schoolid") + ".png").placeholder(R.drawable.noti).into(schlogo);

                    Glide.with(Home.this).load(droot +  c.getString("schoolid") + "/" + c.getString("admission_no") + ".jpg").placeholder(R.drawable.avatar).into(avtr);

                    JSONArray jo = new JSONArray(atdat);

                    atname.setText("-");
                    drname.setText("-");
                    e1.setText("-");
                    e2.setText("-");
                    e3.setText("-");
                    e4.setText("-"); tregno.setText("-");
                    tbname.setText("-");
                    ttrip.setText("-");
                    tbstime.setText("-");
                    // The badge starts Offline. The act entry below may switch it to Live, and the
                    // atdata checks after that have the last word.
                    offline();
                    String act = c.getString("act");
                    JSONArray ja = new JSONArray(act);
                    // Only the first act entry is read. A positive "dummy" value keeps the badge
                    // Offline even though its names and trip are shown.
                    if (ja.length() > 0) {
                        JSONObject actt = ja.getJSONObject(0);
                        atname.setText(actt.getString("attender_name"));
                        drname.setText(actt.getString("driver_name"));
                        tregno.setText(actt.getString("phone_number"));
                        tbname.setText(actt.getString("routename"));
                        ttrip.setText(actt.getString("tripname"));
                        tbstime.setText(actt.getString("time_in"));

                        // at_id comes from the act entry here and may be replaced below by an
                        // atdata entry that is not dropped.
                        at_id=actt.getString("attender_id");

                        if(actt.optInt("dummy",0)>0){
                            offline();
                        }
                        else
                            live();


                    } else
                    {offline();
                    }




                            // With one atdata entry, routetype "1" fills e1 and e2 and any other
                            // value fills e3 and e4. A dropped entry shows both times and Offline.
                            // A boarded entry that is not dropped shows the boarding time, takes
                            // at_id from the entry and turns Live. An entry not boarded shows
                            // "Absent" and Offline.
                            if(jo.length()==1)
                            {
                                JSONObject atd=jo.getJSONObject(0);
                                if(atd.getString("routetype").equalsIgnoreCase("1"))
                                {
                                    if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                    {
                                        e1.setText(convo(atd.getString("b_timestamp")));
                                        e2.setText(convo(atd.getString("d_timestamp")));
                                        offline();
                                    }
                                    else
                                    {   at_id=atd.getString("attender_id");
                                        if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                            e1.setText(convo(atd.getString("b_timestamp")));
                                            live();
                                        }
                                        else
                                        { e1.setText("Absent");
                                            offline();
                                        }
                                    }
                                }
                                else
                                {
                                    if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                    {
                                        e3.setText(convo(atd.getString("b_timestamp")));
                                        e4.setText(convo(atd.getString("d_timestamp")));
                                        offline();
                                    }
                                    else
                                    {at_id=atd.getString("attender_id");
                                        if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                            e3.setText(convo(atd.getString("b_timestamp")));
                                            live();
                                        }
                                        else
                                        { e3.setText("Absent");
                                            offline();
                                        }
                                    }

                                }
                            }
                            // With two or more entries only the first two are read, in order, so
                            // the second one decides the badge. Example: entry 0 has routetype "1"
                            // and is dropped, which sets e1, e2 and Offline. Entry 1 has routetype
                            // "2" and is boarded but not dropped, which sets e3 and at_id, so the
                            // badge ends Live.
                            if(jo.length()>1)
                            {
                                for(int k=0;k<2;k++) {
                                    JSONObject atd = jo.getJSONObject(k);
                                    if (atd.getString("routetype").equalsIgnoreCase("1")) {

                                        if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                        {
                                            e1.setText(convo(atd.getString("b_timestamp")));
                                            e2.setText(convo(atd.getString("d_timestamp")));
                                            offline();
                                        }
                                        else
                                        {  at_id=atd.getString("attender_id");
                                            // In this branch live() runs before the boarded check.
                                            // An entry that is not dropped turns Live first, and
                                            // only a not-boarded entry turns the badge back to
                                            // Offline.
                                            live();
                                            if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                                e1.setText(convo(atd.getString("b_timestamp")));

                                            }
                                            else
                                            { e1.setText("Absent");

                                                offline();
                                            }
                                        }


                                    } else  {
                                        if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                        {
                                            e3.setText(convo(atd.getString("b_timestamp")));
                                            e4.setText(convo(atd.getString("d_timestamp")));
                                            offline();
                                        }
                                        else {
                                            at_id=atd.getString("attender_id");
                                            live();
                                            if (atd.getString("isboarded").equalsIgnoreCase("1")) {
                                                e3.setText(convo(atd.getString("b_timestamp")));
                                            } else {
                                                e3.setText("Absent");
                                                offline();
                                            }
                                        }

                                    }
                                }

                            }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Error","1");
        }



        ma.notifyDataSetChanged();

        // Horizontal with reverseLayout true, so items are laid out starting from the end edge.
        RecyclerView.LayoutManager lm=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,true);
        rc.setLayoutManager(lm);
        rc.setAdapter(ma);

        // Runtime permissions exist from API 23. Below that they are granted at install, and
        // polling starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // If either permission is missing, both are requested. The method then returns before
            // any refresh or timer starts; onRequestPermissionsResult starts them on a grant.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},PERMISSIONS_REQUEST_CODE);
                return;
            }
            else
            {

                fetchUpdate();
                // A delay of 0 and a period of 30000 run fetchUpdate at once on the timer's own
                // thread and then every 30 seconds. This is in addition to the direct call just
                // above.
                tim=new Timer();
                tim.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fetchUpdate();
                    }
                },0,30000);


            }
        }
        else
        {


            fetchUpdate();
            // Same 30-second polling as the API 23 branch.
            tim=new Timer();
            tim.schedule(new TimerTask() {
                @Override
                public void run() {
                    fetchUpdate();
                }
            },0,30000);
        }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer is not started while permissions are still being requested
        if (tim != null)
            tim.cancel();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {

                // Only the first result, for READ_PHONE_STATE, is checked. A grant starts the
                // refresh that onCreate held back, and a denial or a cancelled request shows a
                // dialog that closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The timer's zero delay makes its first run the initial fetch, since no
                    // direct fetchUpdate call is made here.
                    tim=new Timer();
                    tim.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            fetchUpdate();
                        }
                    },0,30000);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Error");
                    builder.setMessage("This application requires Phone phone and location permission, Can't continue without it")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // finish closes only this screen.
                                    finish();
                                }
                            });



                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return;
            }}
    }

    private void fetchBusPosition() {

        try{
            // Sends {"A": at_id} as the "getr" request, and the reply comes back through
            // processFinish. If at_id is still null, org.json's put stores no key and "{}" is
            // sent.
            JSONObject param=new JSONObject();

            param.put("A",at_id);

            String paramlist=param.toString();
            Log.v("PARAMLIST",paramlist);
            WebServiceFetch wr=new WebServiceFetch();
            wr.fxname="getr";
            wr.context=getApplicationContext();

            wr.delegate=this;
            wr.execute(paramlist);
        }
        catch (Exception e)
        {
            // Only errors raised while building or starting the request land here. The toast sits
            // at the top, shifted by 130 and 50 pixels.
            Toast tos=Toast.makeText(this, e.toString()+"Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            tos.setGravity(Gravity.TOP, 130, 50);
            tos.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }


    /**
     * Marks the trip Live and allows map requests through trackflag.
     */
    private void live() {
        live.setText("Live");
        live.setBackgroundColor(Color.parseColor("#4CAF50"));
        trackflag=true;
        Log.e("live","1");
    }

    /**
     * Neutral state while a newly selected child's data loads; map requests are blocked.
     */
    private void waiting() {
        live.setText("...");
        live.setBackgroundColor(Color.parseColor("#000000"));
        trackflag=false;
        Log.e("-","1");
    }

    /**
     * Marks the trip Offline and blocks map requests.
     */
    private void offline() {

        live.setText("Offline");
        live.setBackgroundColor(Color.parseColor("#D40000"));
        trackflag=false;
        Log.e("offline","1");

    }

    private String convo(String b_timestamp)
    {  SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
        String finalval=b_timestamp;
        try {
            // Applying format to the date
            finalval=targetFormat.format(originalFormat.parse(b_timestamp));

            System.out.println(b_timestamp);
        }
        catch (ParseException e)

        {
            e.printStackTrace();
        }
        return finalval;
    }
    /**
     * School coordinates of the child shown, set in onCreate and onChildClick and passed to the
     * map as "slt" and "slg". They stay null until a child's coordinates are read.
     */
    Double slat,slon;

    public void fetchUpdate() {

        try{

            Log.e("check","logincode");
            // Sends {"A": chid} as the "upd" request; a "27" reply refreshes the screen in
            // processFinish. It is called directly and from the polling timer, and each call
            // creates a new WebServiceFetch.
            JSONObject param=new JSONObject();

                param.put("A",chid);


            String paramlist=param.toString();
            Log.e("PARAMLIST",paramlist);
            WebServiceFetch wr=new WebServiceFetch();
            wr.fxname="upd";
            wr.delegate=this;
            wr.context=getApplicationContext();
            wr.execute(paramlist);
        }
        catch (Exception e)
        {
            Toast tos=Toast.makeText(this, e.toString()+"Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            tos.setGravity(Gravity.TOP, 130, 50);
            tos.show();
            Log.v("xEXCEPTION", e.toString());
        }


    }

    /**
     * Replies are dispatched on err_flag. "03" opens the map and "27" refreshes the banner and
     * child details. Any exception, including a missing key, only shows a toast and ends a
     * pending map request.
     */
    @Override
    public void processFinish(String output) throws JSONException {

        try{
            // The reply must carry err_flag and disp_msg; if either is missing, handling goes to
            // the catch below.
            JSONObject r=new JSONObject(output);
            String st=r.getString("err_flag");
            String msg=r.getString("disp_msg");
            if(st.equalsIgnoreCase("03"))
            {hud.dismiss();
                String hist=r.getString("hist");
                JSONObject jp=r.getJSONObject("data");

                mapp.setEnabled(true);
                Double lat,lon,rot;
                lat=jp.getDouble("latitude");
                lon=jp.getDouble("longitude");
                // rotation travels with the position, and hist is passed as text for the map
                // screen.
                rot=jp.getDouble("rotation");
                Intent it=new Intent(this,GMapsActivity.class);
                // id is at_id, the same value the position was requested for.
                it.putExtra("id",at_id);
                it.putExtra("lt",lat);
                it.putExtra("lg",lon);
                it.putExtra("rot",rot);
                it.putExtra("hist",hist);
                it.putExtra("scnm",scname.getText().toString());
                it.putExtra("snm",stname.getText().toString());
                it.putExtra("chid",chid);
                // slt and slg are the school coordinates of the child shown.
                it.putExtra("slt",slat);
                it.putExtra("slg",slon);
                startActivity(it);

            }
            // Any other reply to a pending map request ends its wait with the reply's message.
            else if(!st.equalsIgnoreCase("27") && !mapp.isEnabled())
            {hud.dismiss();
                mapp.setEnabled(true);
                Alert("Sorry",msg);
            }







            // "03" and "27" cannot both match, so a map reply never reaches this refresh.
            if(st.equalsIgnoreCase("27"))
            {
                String alt=r.getString("alert");
                // The banner is rebuilt only when the alert text differs from alrt. alrt is
                // updated first, so a malformed banner is not retried until the server sends a
                // different one.
                if(!alrt.equalsIgnoreCase(alt))
                {
                    alrt=alt;



                    // A banner without its link or text is skipped; the child details below still
                    // refresh.
                    try {
                    final JSONObject adt=new JSONObject(alrt);

                    final String lnk=adt.getString("link");

                    Glide.with(Home.this).load(adt.getString("text")).placeholder(R.drawable.avatar).into(adtext);
                    adtext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(lnk));
                            startActivity(it);
                        }
                    });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                
                    // Only the first element of data is read, and it is applied only when its
                    // studentid equals chid. A reply for an earlier child that arrives after a
                    // switch is ignored, and the "..." placeholders stay until the next reply.
                    String data = r.getString("data");
                    JSONArray jdat=new JSONArray(data);
                    JSONObject c = jdat.getJSONObject(0);
                    String stid = c.getString("studentid");
                    String stna = c.getString("studentname");
                    String stad = c.getString("admission_no");

                    String scid = c.getString("schoolid");

                    if(stid.equalsIgnoreCase(chid)) {

                        String atdat = c.getString("atdata");

                        stname.setText(stna);
                        stgrade.setText("Grade: " + c.getString("grade") + " " + c.getString("division"));
                        scname.setText(c.getString("name"));
                        adno.setText("ID: " + c.getString("admission_no"));


                        Glide.with(Home.this).load(droot + c.getString("schoolid") + ".png").placeholder(R.drawable.bannerdemo).into(schlogo);

                        Glide.with(Home.this).load(droot + c.getString("schoolid") + "/" + c.getString("admission_no") + ".jpg").placeholder(R.drawable.avatar).into(avtr);

                        JSONArray jo = new JSONArray(atdat);

                        // Details are reset to "-" first, so values from an earlier reply do not
                        // remain when act or atdata is empty.
                        atname.setText("-");
                        drname.setText("-");
                        e1.setText("-");
                        e2.setText("-");
                        e3.setText("-");
                        e4.setText("-"); tregno.setText("-");
                        tbname.setText("-");
                        ttrip.setText("-");
                        tbstime.setText("-");

                        // The badge is not reset before this. Both branches below set it, and the
                        // atdata checks after may change it again.
                        String act = c.getString("act");
                        JSONArray ja = new JSONArray(act);
                        if (ja.length() > 0) {
                            JSONObject actt = ja.getJSONObject(0);
                            atname.setText(actt.getString("attender_name"));
                            drname.setText(actt.getString("driver_name"));
                            tregno.setText(actt.getString("phone_number"));
                            tbname.setText(actt.getString("routename"));
                            ttrip.setText(actt.getString("tripname"));
                            tbstime.setText(actt.getString("time_in"));
                            at_id=actt.getString("attender_id");
                            if(actt.optInt("dummy",0)>0){
                                offline();
                            }
                            else
                                live();



                        } else
                        {offline();
                        }



                        Log.e("act",c.getString("act"));

                        // Same rules as in onCreate for a single atdata entry.
                        if(jo.length()==1)
                        {
                            JSONObject atd=jo.getJSONObject(0);
                            if(atd.getString("routetype").equalsIgnoreCase("1"))
                            {
                                if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                {
                                    e1.setText(convo(atd.getString("b_timestamp")));
                                    e2.setText(convo(atd.getString("d_timestamp")));
                                    offline();
                                }
                                else
                                {at_id=atd.getString("attender_id");
                                    if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                        e1.setText(convo(atd.getString("b_timestamp")));
                                        live();
                                    }
                                    else
                                    { e1.setText("Absent");
                                        offline();
                                    }
                                }
                            }
                            else
                            {
                                if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                {
                                    e3.setText(convo(atd.getString("b_timestamp")));
                                    e4.setText(convo(atd.getString("d_timestamp")));
                                    offline();
                                }
                                else
                                {at_id=atd.getString("attender_id");
                                    if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                        e3.setText(convo(atd.getString("b_timestamp")));
                                        live();
                                    }
                                    else
                                    { e3.setText("Absent");
                                        offline();
                                    }
                                }

                            }
                        }
                        // Only the first two entries are read, and the later one decides the
                        // badge. Here live() runs only for a boarded entry that is not dropped.
                        if(jo.length()>1)
                        {
                            for(int k=0;k<2;k++) {
                                JSONObject atd = jo.getJSONObject(k);
                                if (atd.getString("routetype").equalsIgnoreCase("1")) {

                                    if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                    {
                                        e1.setText(convo(atd.getString("b_timestamp")));
                                        e2.setText(convo(atd.getString("d_timestamp")));
                                        offline();
                                    }
                                    else
                                    {at_id=atd.getString("attender_id");
                                        if(atd.getString("isboarded").equalsIgnoreCase("1")) {
                                            e1.setText(convo(atd.getString("b_timestamp")));
                                            live();
                                        }
                                        else
                                        { e1.setText("Absent");

                                            offline();
                                        }
                                    }


                                } else  {
                                    if(atd.getString("isdropped").equalsIgnoreCase("1"))
                                    {
                                        e3.setText(convo(atd.getString("b_timestamp")));
                                        e4.setText(convo(atd.getString("d_timestamp")));
                                        offline();
                                    }
                                    else {
                                        at_id=atd.getString("attender_id");
                                        if (atd.getString("isboarded").equalsIgnoreCase("1")) {
                                            e3.setText(convo(atd.getString("b_timestamp")));
                                            live();
                                        } else {
                                            e3.setText("Absent");
                                            offline();
                                        }
                                    }

                                }
                            }

                        }
                    }


                
            }

        }
        catch (Exception e)
        {
            // Any exception during handling lands here, including a reply that is not JSON.
            Toast tos=Toast.makeText(this, "Connection Error: "+e.toString(), Toast.LENGTH_SHORT);
            tos.show();
            Log.e("xEXCEPTION", e.toString());
            // A failed map request ends its wait too.
            if(!mapp.isEnabled())
            {hud.dismiss();
                mapp.setEnabled(true);
            }
        }



    }

    /**
     * Shows a one-button dialog that back or outside taps cannot close. OK only closes it, and
     * nothing else runs.
     */
    public void Alert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }
}
