/*
 * Shows a bus's live position on a map for one child. onCreate reads the starting point, heading
 * and travelled path from the launching intent. Two timers then poll a web service: every 10
 * seconds for the bus position and every 30 seconds for the child's status. Both replies arrive in
 * processFinish, which may close the screen when the child is not on the bus. When the position
 * has changed, processFinish redraws the red path line, turns the bus icon over 20 ticks, and
 * slides the marker and camera to the new point over 10 seconds. lt1, lg1, rot and currentPosition
 * hold the last applied state that each reply is compared against.
 */
package com.soldalix.smartbuspro;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity implements AsyncResponse {
MapView mapView;

Icon icon,myicon;
    private static final String MARKER_STYLE_LAYER = "layer-id";
    private static final String MARKER_SOURCE = "source-id";
    private static final String MARKER_IMAGE = "custom-marker";
    Timer tim,timer;
    private GeoJsonSource geoJsonSource;
    String chid;
    String name, id;
    private Marker marker;
    SymbolLayer busLayer;
    /**
     * Defaults used when the intent has no "lt" or "lg" extra. After that they hold the last bus
     * position applied, which processFinish compares each new reply against.
     */
    Double lt1 = 25.197197,lg1 = 55.2721877;
    JSONArray latary;
    /**
     * Heading of the bus icon in degrees, stepped tick by tick by animrotation and pushed to
     * busLayer's iconRotate.
     */
    Float rot;
    /**
     * Vertices of the red path line, rebuilt from the "hist" array whenever the position changes.
     */
    ArrayList<LatLng> points;
    URL uri;
    Bitmap bmp;
    private Polyline polyline;
    /**
     * Start point of the next marker animation. movemarker sets it to the target as soon as an
     * animation starts, so a following move begins at that target.
     */
    private LatLng currentPosition;
    private ValueAnimator animator;
    String url, Token = "YOUR_API_TOKEN", uid = "";
    TextView stname;

    /**
     * Linear interpolation of both coordinates. It reuses one LatLng for every call, so each value
     * must be used before the next evaluate. Example: fraction 0.5 between latitude 25.0 and 25.2
     * gives 25.1.
     */
    private final static TypeEvaluator<LatLng> latLngEvaluator = new TypeEvaluator<LatLng>() {
        private final LatLng latLng = new LatLng();
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    };
    private MapboxMap mapboxMap;
    private CameraPosition cpos;
    /**
     * Pushes each interpolated point into geoJsonSource, which moves the symbol layer's icon.
     * movemarker runs only after the style has loaded, so the source exists by then.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            LatLng latLng = (LatLng) animation.getAnimatedValue();
            // Move the marker by updating the marker source data
            geoJsonSource.setGeoJson(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialised before setContentView, because inflating the layout creates the
        // MapView.
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
        setContentView(R.layout.activity_map);

        mapView = findViewById(R.id.mapv);
        stname = findViewById(R.id.stname);
        // MapView needs every activity lifecycle call forwarded to it; the overrides further down
        // forward the rest.
        mapView.onCreate(savedInstanceState);
        Intent ik = getIntent();
         id = ik.getStringExtra("id");
         chid = ik.getStringExtra("chid");
         lt1 = ik.getDoubleExtra("lt", lt1);
         lg1 = ik.getDoubleExtra("lg", lg1);
        String snm = ik.getStringExtra("snm");
        stname.setText(snm);
        // hist is expected to be a JSON array of objects with "lat" and "lon" numbers.
        String hist = ik.getStringExtra("hist");
        points = new ArrayList<>();
        try{
            // An empty array still yields a one-point path at the start. On a parse error the
            // exception is caught and points keeps the entries read before it: if the third object
            // lacks "lat", two points remain.
            latary = new JSONArray(hist);
            if(latary.length()<1){
                points.add(new LatLng(lt1, lg1));
            }else{
                for (int i = 0; i < latary.length(); i++) {
                    JSONObject obj = latary.getJSONObject(i);
                    Double lat = obj.getDouble("lat");
                    Double lnt = obj.getDouble("lon");
                    points.add(new LatLng(lat, lnt));
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        currentPosition = new LatLng(lt1, lg1);
        // Initial heading from the "rot" extra, 0 when absent.
        rot = (float) ik.getDoubleExtra("rot", 0.0);
        try {
            uri = new URL(url);
            bmp = BitmapFactory.decodeStream(uri.openConnection().getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map and its style load asynchronously, so polling can start before they exist.
        // processFinish waits for polyline to be non-null before moving anything.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                MapActivity.this.mapboxMap = mapboxMap;
                // With rotate gestures off the map stays north-up, so the icon's rotate value
                // reads as a compass heading on screen.
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                // Point.fromLngLat takes longitude first, so the source starts at (lg1, lt1).
                geoJsonSource = new GeoJsonSource(MARKER_SOURCE,
                Feature.fromGeometry(Point.fromLngLat(lg1,lt1)));
                mapboxMap.setStyle("mapbox://styles/mapbox/outdoors-v11", new Style.OnStyleLoaded() {

                    @Override
                    public void onStyleLoaded(@NonNull Style style) {

                        // Add the marker image to map
                        style.addImage(MARKER_IMAGE,BitmapFactory.decodeResource(
                        MapActivity.this.getResources(), R.drawable.bus2));
                        // The source must be in the style before addMarkers adds a layer that
                        // refers to MARKER_SOURCE by id.
                        style.addSource(MapActivity.this.geoJsonSource);
                        addMarkers(style);
                        PolylineOptions polylineOptions = new PolylineOptions().addAll(points).color(Color.RED).width(3f);
                        // Assigned after the source and layer exist; its non-null value is what
                        // processFinish checks before moving the marker.
                        polyline = mapboxMap.addPolyline(polylineOptions);

                        // Camera starts on the initial point at zoom 15 with tilt 20. Later moves
                        // in movemarker change only the target and tilt.
                        mapboxMap.setCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(lt1,lg1))
                        .zoom(15)
                        .tilt(20).build());
                        cpos = mapboxMap.getCameraPosition();
                    }
                });
            }
        });


        // Requests the position once straight away. The timer below also runs with delay 0, on the
        // Timer's own background thread.
        fetchBusPosition();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                fetchBusPosition();
            }
        };
        timer = new Timer();
        long delay = 0;
        long intervalPeriod = 10000;
        // Repeats every 10 000 ms, the same duration movemarker uses, so each slide roughly ends
        // as the next reply can arrive.
        timer.schedule(timerTask, delay, intervalPeriod);


        TimerTask tm = new TimerTask() {
            public void run() {
                fetchUpdate();
            }
        };
        tim = new Timer();
        long delay1 = 0;
        long intervalPeriod1 = 30000;
        // Status is polled every 30 000 ms; its reply also goes to processFinish.
        tim.schedule(tm, delay1, intervalPeriod1);

    }
    /**
     * The single symbol layer draws MARKER_IMAGE at the source's point. It is kept in busLayer because
     * animrotation changes its iconRotate; busLayer stays null until the style has loaded.
     */
    private void addMarkers(@NonNull Style loadedStyle) {
        List<Feature> features = new ArrayList<>();

        // Create a SymbolLayer with id "layer-id"
        busLayer = new SymbolLayer(MARKER_STYLE_LAYER, MARKER_SOURCE).withProperties(
                // Allow the icon image to overlap map elements, text elements, and other icons
                PropertyFactory.iconAllowOverlap(true),
                // Allow the icon image to be placed next to map elements
                PropertyFactory.iconIgnorePlacement(true),
                // Define the id of the icon that will be used with the source that contains it
                PropertyFactory.iconImage(MARKER_IMAGE),
                PropertyFactory.iconRotate(rot),
                PropertyFactory.iconOffset(new Float[] {0f,0f})
        );
        loadedStyle.addLayer(busLayer);
    }
    /**
     * Slides the marker from currentPosition to (lt1, lg1) over tm milliseconds and animates the
     * camera over the same tm so it follows. The parameters shadow the fields of the same names.
     */
    private void movemarker(Double lt1, Double lg1, String bid, int tm) {
        animator = ObjectAnimator.ofObject(latLngEvaluator, currentPosition,new LatLng(lt1,lg1)).setDuration(tm);
        animator.addUpdateListener(animatorUpdateListener);
        animator.start();
        CameraPosition position = new CameraPosition.Builder().
                target(new LatLng(lt1,lg1)).tilt(20).build();
        // Updated right after the animation starts, so the next call interpolates from this
        // target.
        currentPosition = new LatLng(lt1,lg1);
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), tm);
    }
    /**
     * Sends {"A": id} to service function "getr". The reply arrives asynchronously in
     * processFinish through the delegate. An exception while building or starting the request
     * shows a toast.
     */
    private void fetchBusPosition() {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("A", id);
            String param = jsonParam.toString();
            Log.v("PARAMLIST", param);

            WebServiceFetch asynch = new WebServiceFetch();
            asynch.fxname = "getr";
            asynch.context = getApplicationContext();

            asynch.delegate = this;
            asynch.execute(param);

        } catch (Exception e) {
            Toast toast = Toast.makeText(MapActivity.this, e.toString()+ "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());

        }

    }
    /**
     * Modal dialog that only its OK button closes.
     */
    public void Alert(String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MapActivity.this);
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
    /**
     * Same request shape as fetchBusPosition, but sends chid with function "upd".
     */
    public void fetchUpdate() {
        try {
            Log.e("check","logincode");
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("A", chid);
            String param = jsonParam.toString();
            Log.e("PARAMLIST", param);
            WebServiceFetch asynch = new WebServiceFetch();
            asynch.fxname = "upd";
            asynch.delegate = this;
            asynch.context = getApplicationContext();
            asynch.execute(param);
        } catch (Exception e) {
            Toast toast = Toast.makeText(MapActivity.this, e.toString()+ "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());

        }

    }
    /**
     * Shows a dialog that cannot be dismissed by the user, and dismisses it as it closes the
     * activity three seconds later.
     */
    private void offline(){
        AlertDialog.Builder bld = new AlertDialog.Builder(MapActivity.this);

        bld.setTitle("Dropped off!");
        bld.setMessage("Closing map...")
                .setCancelable(false) ;
        AlertDialog alert11 = bld.create();
        alert11.show();
        // Each call shows its own dialog and schedules its own finish three seconds later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                alert11.dismiss();
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    public void processFinish(String result) throws JSONException {
        try {
            JSONObject obj = new JSONObject(result);
            // optString gives an empty string for a missing flag, so such a reply skips the status
            // part without throwing.
            if (obj.optString("err_flag").equalsIgnoreCase("27")) {
                String dta = obj.getString("data");
                JSONArray da = new JSONArray(dta);
                JSONObject student = da.getJSONObject(0);
                String sid = student.getString("studentid");
                String sname = student.getString("studentname");
                // Status applies only when the returned student id equals chid, ignoring case.
                if(sid.equalsIgnoreCase(chid))
                {
                    String att = student.getString("atdata");
                    stname.setText(sname);
                    JSONArray attend = new JSONArray( att);
                    String act = student.getString("act");
                    JSONArray acti = new JSONArray( act);
                    // No activity entries, or a first entry with "dummy" above 0, closes the map
                    // through offline; otherwise live is called.
                    if(acti.length() >0)
                    {
                       JSONObject firstAct = acti.getJSONObject(0);
                       int dummy = firstAct.optInt( "dummy",0 );
                       if(dummy >0)
                       {
                           offline();
                       }
                       else
                       {
                        live();
                       }
                    }
                   else {
                        offline();
                    }
                    Log.e("act", student.getString("act"));
                    // onBus starts true, so an empty attendance array keeps it. Each record reads
                    // as dropped gives false, else boarded gives true, else false, and both
                    // routetype branches apply the same rule.
                    boolean onBus = true;
                    if (attend.length() == 1) {
                        JSONObject jsonObject = attend.getJSONObject(0);
                        String type = jsonObject.getString("routetype");

                        if (type.equalsIgnoreCase("1")) {
                            if (jsonObject.getString("isdropped").equalsIgnoreCase("1")) {
                                onBus = false;
                            } else if (jsonObject.getString("isboarded").equalsIgnoreCase("1")) {
                                onBus = true;
                            } else {
                                onBus = false;
                            }
                        } else {
                            if (jsonObject.getString("isdropped").equalsIgnoreCase("1")) {
                                onBus = false;
                            } else if (jsonObject.getString("isboarded").equalsIgnoreCase("1")) {
                                onBus = true;
                            } else {
                                onBus = false;
                            }
                        }
                    }
                    // Only the first two records are read, and the second overwrites the first.
                    // Example: record 0 with isboarded "1" and record 1 with isdropped "1" gives
                    // false.
                    if (attend.length() > 1) {
                        for (int i = 0; i < 2; i++) {
                            JSONObject jsonObject = attend.getJSONObject(i);
                            String type = jsonObject.getString("routetype");

                            if (type.equalsIgnoreCase("1")) {
                                if (jsonObject.getString("isdropped").equalsIgnoreCase("1")) {
                                    onBus = false;
                                } else if (jsonObject.getString("isboarded").equalsIgnoreCase("1")) {
                                    onBus = true;
                                } else {
                                    onBus = false;
                                }
                            } else {
                                if (jsonObject.getString("isdropped").equalsIgnoreCase("1")) {
                                    onBus = false;
                                } else if (jsonObject.getString("isboarded").equalsIgnoreCase("1")) {
                                    onBus = true;
                                } else {
                                    onBus = false;
                                }
                            }
                        }
                    }
                    // offline can also have run above, so one reply can open two closing dialogs.
                    if (!onBus) {
                        offline();
                    }
                }
            }
            // Position part: the path history and the bus's current coordinates and rotation.
            latary = obj.getJSONArray("hist");
            JSONObject getd = obj.getJSONObject("data");
            Double lat = getd.getDouble("latitude");
            Double lnt = getd.getDouble("longitude");
            // Exact comparison: any change in either coordinate triggers a move, and an identical
            // position triggers nothing. Until the style has loaded there is no line, layer or map
            // to move, so the move waits for the next reply after that.
            if(polyline != null && ((lt1.doubleValue() != lat.doubleValue()) || (lg1.doubleValue() != lnt.doubleValue()))){
                // The new coordinates become the baseline before the rotation and move start, so
                // the next reply compares against them.
                lg1 = lnt;
                lt1 =lat;
                animrotation(Float.parseFloat(getd.getString("rotation")));
                points = new ArrayList<>();
                if(latary.length()<1){
                    points.add(new LatLng(lt1, lg1));
                }else{
                    for (int i = 0; i < latary.length(); i++) {
                        JSONObject obj1 = latary.getJSONObject(i);
                        Double lat1 = obj1.getDouble("lat");
                        Double lnt1 = obj1.getDouble("lon");
                        points.add(new LatLng(lat1, lnt1));
                    }
                }
                // setPoints redraws the existing line in place, which exists once the style has
                // loaded.
                polyline.setPoints(points);
                // Moves over 10 000 ms, matching the position poll period.
                movemarker(lat,lnt,"",10000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Steps rot toward new_rot in 20 ticks posted 300 ms apart, about 6 seconds, on the calling
     * thread's Handler. Each tick writes rot to busLayer. Two cases take the short way across
     * north, and any other pair goes straight by diff/20.
     */
    private void animrotation(float new_rot) {
        float diff =(new_rot-rot);
        Log.e("new",String.valueOf(new_rot));
        Log.e("diff",String.valueOf(diff));
        float anim = diff/20;
        // Turning counter-clockwise across 0. Ticks 0–9 subtract rot/10, reaching 0, and rot is
        // reset to 360 after tick 9; ticks 10–19 subtract (360 - new_rot)/10. Example: 30 to 330
        // moves 3 degrees per tick.
        if((new_rot>210) && (rot<90)){
            float fanim = rot/10;
            float lanim = ((360-new_rot)/10);
            final int[] i = {0};
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    if (i[0] <10)
                        rot = rot - fanim;
                    else
                        rot = rot - lanim;
                    Log.e("rot "+ i[0],String.valueOf(rot));
                    busLayer.setProperties(PropertyFactory.iconRotate(rot));

                    if(i[0] ==9){
                        rot = 360f;
                    }
                    i[0]++;
                    if (i[0] < 20) handler.postDelayed(this, 300);
                }
            };
            runnable.run();
        }
        else if((new_rot<90) && (rot>=270)){
            float fanim = ((360-rot)/10);
            float lanim = (new_rot/10);
            final int[] i = {0};
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    if (i[0] <10)
                        rot = rot + fanim;
                    else
                        rot = rot + lanim;
                    Log.e("rot "+ i[0],String.valueOf(rot));
                    busLayer.setProperties(PropertyFactory.iconRotate(rot));

                    if(i[0] ==9){
                        rot = 0f;
                    }
                    i[0]++;
                    if (i[0] < 20) handler.postDelayed(this, 300);
                }
            };
            runnable.run();
        }
        else {
            // Ticks 0 through 19 each add diff/20. Example: 90 to 110 adds 1 degree per tick.
            final int[] i = {0};
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    rot = rot + anim;
                    Log.e("rot "+ i[0],String.valueOf(rot));
                    busLayer.setProperties(PropertyFactory.iconRotate(rot));
                    i[0]++;
                    if (i[0] < 20) handler.postDelayed(this, 300);
                }
            };
            runnable.run();

        }
    }
    private void live() {
    }

    /**
     * Back simply closes the map; onDestroy then stops the polling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Cancelling both timers stops further polls once the screen is gone, including after offline
     * calls finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        timer.cancel();
        tim.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    
    /**
     * Same linear interpolation as latLngEvaluator, reusing one LatLng per instance.
     */
    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    }
}
