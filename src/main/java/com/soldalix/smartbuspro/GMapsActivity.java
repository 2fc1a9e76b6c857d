/*
 * Shows a bus's live position on a Google map, together with a school marker, a home marker taken
 * from the device location, and a red track line. onCreate reads the starting coordinates,
 * heading, names and a JSON history string from the launching Intent, then asks for the map.
 * onMapReady draws the markers and the track and starts two timers. One polls "getr" every 10 s
 * for the bus position and the other polls "upd" every 30 s for the child's trip status. Both
 * requests send a JSON object keyed "A", and both replies come back through processFinish.
 * processFinish may close the screen through offline(), or move the bus marker, home marker,
 * camera and track; onDestroy cancels the timers.
 */
package com.soldalix.smartbuspro;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMapsActivity extends FragmentActivity implements OnMapReadyCallback,AsyncResponse{

    private GoogleMap mMap;
    Marker home,mark;
    /**
     * lt1/lg1 hold the last known bus position and slt1/slg1 the school position. Both pairs start
     * at the same fixed point, which stays in use when the Intent carries no coordinates.
     */
    Double lt1=25.197197,lg1=55.2721877,
            slt1=lt1,slg1=lg1;
    ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> points = new ArrayList<>();
    TextView stname;
    LatLng currentPosition;
    LatLng schoolPos;
    /**
     * id is sent as "A" in position requests. chid is sent as "A" in status requests and matched
     * against "studentid" in replies. snm titles the bus and home markers, and scnm titles the
     * school marker.
     */
    String name,id,url,snm,scnm,chid;
    GPSTracker gtracker;
    /**
     * timer drives the 10 s position poll and tim drives the 30 s status poll; onMapReady creates
     * both.
     */
    Timer tim,timer;
    /**
     * Holds the latest track history, a JSON array of objects with "lat" and "lon".
     */
    JSONArray latary;
    /**
     * JSON array text of the initial track, replaced in onCreate by the "hist" extra.
     */
    String llg="[]";
    Polyline line;
    /**
     * Bus heading in degrees, applied as the bus marker's rotation.
     */
    Float rot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_maps);
        stname=findViewById(R.id.stname);
        Intent in=getIntent();
        id=in.getStringExtra("id");
        chid=in.getStringExtra("chid");
        // Each getDoubleExtra uses the field's current value as its default, so a missing extra
        // keeps the fixed starting coordinates.
        lt1=in.getDoubleExtra("lt",lt1);
        lg1=in.getDoubleExtra("lg",lg1);
        slt1=in.getDoubleExtra("slt",slt1);
        slg1=in.getDoubleExtra("slg",slg1);
        snm=in.getStringExtra("snm");
        scnm=in.getStringExtra("scnm");
        stname.setText(snm);
        // A missing "rot" extra gives heading 0.
        rot= (float) in.getDoubleExtra("rot",0);
        llg=in.getStringExtra("hist");

        currentPosition=new LatLng(lt1,lg1);
        schoolPos=new LatLng(slt1,slg1);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; markers, timers and the track line exist only
        // after that callback.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // With rotate gestures off the map stays north-up, so the flat bus marker's rotation reads
        // as a compass heading.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        Marker schoolMarker= mMap.addMarker(new MarkerOptions().position(schoolPos).title(scnm)
                .flat(true).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.school)));
        // Opens the school's title bubble at once rather than waiting for a tap.
        schoolMarker.showInfoWindow();

        // mark is the bus marker that animateMarker later slides and turns.
        mark=mMap.addMarker(new MarkerOptions().position(currentPosition).title(snm)
                .flat(true).rotation(rot)
                .icon(BitmapDescriptorFactory
                .fromResource(R.drawable.bus2)));

        gtracker = new GPSTracker(GMapsActivity.this);

        // check if GPS enabled
        if(gtracker.canGetLocation){
            // The home marker is added only when the tracker reports it can locate the device.
            // Otherwise home stays null and processFinish adds the marker on a later update if
            // location becomes available.
            gtracker.getLocation();

            double latitude = gtracker.getLatitude();
            double longitude = gtracker.getLongitude();

            LatLng latLng=new LatLng(latitude,longitude);
            home= mMap.addMarker(new MarkerOptions().position(latLng).title(snm)
                    .flat(true).rotation(0)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.house)));

        }else{
            // GPS or Network is not enabled
            Alert("Location Error","Please turn on your location service to view your location on the map.");

        }

        // The camera starts centred on the bus at zoom 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));

        // This call runs immediately, and the timer below, with delay 0, also fires at once, so
        // two position requests go out at start. TimerTask bodies run on the Timer's background
        // thread, not the UI thread.
        fetchBusPosition();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fetch the latest bus position from the server.
                fetchBusPosition();
            }
        }, 0, 10000); // Poll every 10 seconds.

        // Status poll, also starting immediately and repeating every 30 000 ms.
        tim=new Timer();
        tim.schedule(new TimerTask() {

            @Override
            public void run() {

                fetchUpdate();

            }
        }, 0, 30000);

        PolylineOptions options = new PolylineOptions().width(10).color(Color.RED).geodesic(true);
        try
        {
            latary=new JSONArray(llg);
            // An empty history still gives the line one point, at the bus position.
            if(latary.length()<1) {
                options.add(new LatLng(lt1, lg1));

            }
            else {
                for (int i = 0; i < latary.length(); i++) {
                    JSONObject po = latary.getJSONObject(i);
                    Double lt = po.getDouble("lat");
                    Double lg = po.getDouble("lon");
                    options.add(new LatLng(lt, lg));
                }
            }

        }
        catch(JSONException js)
        {
            // A malformed entry stops the loop. The polyline is still added with the points read
            // before the failure.
            js.printStackTrace();
        }
        // line is kept so processFinish can swap in a fresh point list.
        line = mMap.addPolyline(options);



    }
    /**
     * Builds {"A": id} and hands it to WebServiceFetch as "getr". The reply arrives later in
     * processFinish through the delegate.
     */
    private void fetchBusPosition() {

        try {


            JSONObject jsonObject = new JSONObject();


            jsonObject.put("A", id);
            String jsonparam = jsonObject.toString();

            Log.v("PARAMLIST", jsonparam);

            WebServiceFetch task = new WebServiceFetch();
            task.fxname="getr";
            task.context = getApplicationContext();
            task.delegate=this;
            task.execute(jsonparam);

        } catch (Exception e) {
            //* displays error message on screen
            Toast toast = Toast.makeText(this, e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }

    }
    /**
     * Shows a dialog that cannot be cancelled by back or an outside tap; only OK closes it.
     */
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
    /**
     * Sends {"A": chid} as "upd"; the reply is handled by the same processFinish as the position
     * poll.
     */
    public void fetchUpdate() {


        try {
            Log.e("check","logincode");
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("A", chid);

            String jsonparam = jsonObject.toString();

            Log.e("PARAMLIST", jsonparam);

            WebServiceFetch task = new WebServiceFetch();

            task.fxname = "upd";
            task.delegate = this;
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

    /**
     * The dialog has no buttons and cannot be cancelled, so it stays up until it is dismissed as
     * the activity finishes 3000 ms later.
     */
    private void offline() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Dropped off!");
        builder.setMessage("Closing map...").setCancelable(
                false);

        final AlertDialog alert = builder.create();
        alert.show();

        // Close the activity after 3 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                alert.dismiss();
                GMapsActivity.this.finish();

            }
        }, 3000);
    }

    /**
     * Both poll replies arrive here. When err_flag is "27", the status block may call offline().
     * After that, every reply is read for "hist" and a "data" object. A reply missing either
     * throws JSONException, which the final catch logs, so the map is left unchanged.
     */
    @Override
    public void processFinish(String response) throws JSONException
    {
        JSONObject jObject,data;
        try
        {
            jObject = new JSONObject(response);
            // optString gives an empty string for a missing flag, so such replies skip the status
            // block.
            if (jObject.optString("err_flag").equalsIgnoreCase("27"))
            {
                String mdata=jObject.getString("data");
                JSONArray students=new JSONArray(mdata);
                // Only the first student is checked; an empty array throws and ends the handler.
                JSONObject student=students.getJSONObject(0);
                String chid=student.getString("studentid");
                String chname=student.getString("studentname");
                if(chid.equalsIgnoreCase(this.chid)) {


                    String tripdata = student.getString("atdata");
                    JSONArray trips = new JSONArray(tripdata);

                    String mact = student.getString("act");
                    JSONArray jact = new JSONArray(mact);

                    // The first "act" entry decides. {"dummy":1} calls offline(), while
                    // {"dummy":0} or no "dummy" key gives 0 and calls live(). An empty act array
                    // calls offline().
                    if (jact.length() > 0) {
                        JSONObject jchk = jact.getJSONObject(0);
                        int dummy = jchk.optInt("dummy", 0);
                        if (dummy > 0) {
                            offline();
                        } else {
                            live();
                        }

                    } else {
                        offline();
                    }

                    Log.e("act", student.getString("act"));
                    boolean onBus = true;
                    JSONObject datas;

                    // For a single trip, both route types apply the same test. isdropped "1" means
                    // off the bus whatever isboarded says, and otherwise isboarded "1" means on
                    // the bus. Example: isdropped "0" and isboarded "1" gives true.
                    if (trips.length() == 1) {
                        datas = trips.getJSONObject(0);

                        String routeType = datas.getString("routetype");
                        if (routeType.equalsIgnoreCase("1")) {
                            if (datas.getString("isdropped").equalsIgnoreCase("1")) {
                                onBus = false;
                            } else if (datas.getString("isboarded").equalsIgnoreCase("1")) {
                                onBus = true;

                            } else {
                                onBus = false;
                            }
                        } else {
                            if (datas.getString("isdropped").equalsIgnoreCase("1")) {
                                onBus = false;
                            } else if (datas.getString("isboarded").equalsIgnoreCase("1")) {
                                onBus = true;
                            } else {
                                onBus = false;
                            }

                        }

                    }
                    // Only the first two trips are read, and the second overwrites the first. If
                    // trip 0 is boarded but trip 1 is not, onBus ends false. With zero trips onBus
                    // stays true.
                    if (trips.length() > 1) {
                        for (int k = 0; k < 2; k++) {
                            datas = trips.getJSONObject(k);

                            String routeType = datas.getString("routetype");
                            if (routeType.equalsIgnoreCase("1")) {
                                if (datas.getString("isdropped").equalsIgnoreCase("1")) {
                                    onBus = false;
                                } else if (datas.getString("isboarded").equalsIgnoreCase("1")) {
                                    onBus = true;
                                } else {
                                    onBus = false;
                                }
                            } else {
                                if (datas.getString("isdropped").equalsIgnoreCase("1")) {
                                    onBus = false;
                                } else if (datas.getString("isboarded").equalsIgnoreCase("1")) {
                                    onBus = true;
                                } else {
                                    onBus = false;
                                }

                            }

                        }
                    }
                    // offline() may already have run from the act check above. Each call shows its
                    // own dialog and schedules its own finish.
                    if (!onBus) {
                        offline();
                    }
                }


            }
            latary=jObject.getJSONArray("hist");
            data=jObject.getJSONObject("data");
            Double nlat=data.getDouble("latitude");
            Double nlon=data.getDouble("longitude");
            // Double.equals compares exact values, so a repeated fix leaves the bus marker, home
            // marker, camera and line untouched.
            if((!lt1.equals(nlat))||(!lg1.equals(nlon))) {
                lg1=nlon;
                lt1 = nlat;
                String ang=data.getString("rotation");
                rot=Float.parseFloat(ang);
                animateMarker(mark, new LatLng(lt1,lg1), rot);
                // The home marker is created on the first successful fix and moved on later ones.
                if(gtracker.canGetLocation){
                    gtracker.getLocation();

                    double latitude = gtracker.getLatitude();
                    double longitude = gtracker.getLongitude();
                    if(home==null) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        home = mMap.addMarker(new MarkerOptions().position(latLng).title(snm)
                                .flat(true).rotation(0).icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.house)));
                    }
                    else {
                        home.setPosition(new LatLng(latitude, longitude));
                    }

                }
                // The camera pans over 10 000 ms, the same length as the marker animation and the
                // position poll period.
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lt1,lg1)), 10000, null);

                // The track is rebuilt from "hist" on every change; an empty history collapses it
                // to the current bus point.
                List<LatLng> points = new ArrayList<>();
                if(latary.length()<1) {
                    points.add(new LatLng(lt1, lg1));

                }
                else {
                    for (int i = 0; i < latary.length(); i++) {
                        JSONObject po = latary.getJSONObject(i);
                        Double lt = po.getDouble("lat");
                        Double lg = po.getDouble("lon");
                        points.add(new LatLng(lt, lg));
                    }
                }

                // setPoints replaces the whole line rather than appending.
                line.setPoints(points);
            }



        }
        catch(JSONException js)
        {
            js.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polls start in onMapReady, so the timers are null if the map never became ready.
        if (timer != null)
            timer.cancel();
        if (tim != null)
            tim.cancel();
    }

    /**
     * Slides the marker from its current spot to location over 10 s while turning it the short way
     * round. delta is the smallest angle between the two headings, from 0 to 180. Example: start
     * 350, target 10 gives |340-180|=160, so delta=20; whichWayToTurn returns 1, and the rotation
     * runs 350 to 370.
     */
    public void animateMarker(final Marker marker, final LatLng location,final float rotation) {

        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            final ValueAnimator valueAnimator = new ValueAnimator();
            final float startRotation = marker.getRotation();
            final float delta = 180 - (Math.abs(Math.abs(startRotation - rotation) - 180));
            final float right=whichWayToTurn(startRotation,rotation);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        if (marker != null) {
                            // The animated fraction (0 to 1) drives both position and rotation.
                            float v = valueAnimator.getAnimatedFraction();

                            LatLng lngNew = latLngInterpolator.interpolate(v, startPosition, location);

                            marker.setRotation((float) (startRotation + right * v * delta));
                            marker.setPosition(lngNew);
                        }
                    }
                    catch (Exception cc){}
                }
            });
            valueAnimator.setFloatValues(0, 1); // Ignored.
            valueAnimator.setDuration(10000);
            valueAnimator.start();
        }

    }
    /**
     * Returns +1 to turn clockwise, -1 for anticlockwise, and 0 when the headings match. Example:
     * start 10, end 350 gives diff 340 > 180, so -1, a 20 degree anticlockwise turn. Start 350,
     * end 10 gives diff -340, which is neither above 180 nor between -180 and 0, so +1.
     */
    private float whichWayToTurn(float startRotation, float endRotation) {


        final float diff = endRotation - startRotation;
        if (Math.abs(diff) == 0) return 0;
        else if (diff > 180 || (diff < 0 && diff > -180)) return -1;
        else return 1;

    }

    private void live() {
    }

    /**
     * Gives the point a given fraction of the way from a to b, with fraction 0 at a and 1 at b.
     */
    public interface LatLngInterpolator {

        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Wraps the longitude step across the 180th meridian. Example: a at 179, b at -179 gives
         * lngDelta -358, corrected to +2; at fraction 0.5 the longitude is 180.
         */
        class LinearFixed implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

        /**
         * Plain interpolation without wrapping. For a at 179 and b at -179 it sweeps 358 degrees
         * west instead of 2 east.
         */
        class Linear implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lng = (b.longitude - a.longitude) * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
