/*
 * Holds one AlertService and one DriveStateHolder in a class-keyed map, plus a list of two
 * detectors, all created in the constructor around this instance. startMonitoring registers this
 * object for accelerometer events and GPS fixes, which it passes to every detector after storing
 * the better fix in DriveStateHolder. The countdown is a single Runnable on a main-looper Handler;
 * startUserGuard, reset and stopMonitoring each cancel any pending one first. post runs requests
 * one at a time on a single background thread and hands each status back through the same Handler.
 */
package com.dallarix.realsafetechnology;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Crash detection: activated with a subscription token, it feeds the accelerometer and location
 * to the detectors; an alert starts the user guard's countdown, whose end sends the emergency
 * alert. Every delegate is called on the main thread.
 */
public class RealsafeTechnology implements SensorEventListener, LocationListener {
    /**
     * post appends the path right after this base, so the base ends with a slash.
     */
    static final String API_URL = "https://api.dallarix.example/rst/v1/";
    /**
     * Length of the countdown that raiseAlert starts; RSTTests.userGuardTest passes its own.
     */
    static final int USER_GUARD_SECONDS = 120;
    /**
     * Handed to LocationFilter.isBetterLocation each time a new fix is weighed against the stored
     * one.
     */
    private static final int LOCATION_ACCURACY = 100;

    final Context context;
    final RSTConfiguration configuration;
    /** Tuning values of the detectors, numbers stored as strings. */
    final SharedPreferences preferences;
    /**
     * Copied from configuration.logger once in the constructor; assigning a new logger later does
     * not reach this field.
     */
    final RSTLoggerDelegate callback;
    /**
     * Set only when activate gets status 200; while it is null, JSONObject.put drops the token key
     * from the alert body.
     */
    String token;
    /**
     * Countdown ticks and every request result run on the main thread through this Handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests run one after another in the order post was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final HashMap<Class<?>, Object> services = new HashMap<>();
    private final ArrayList<SensorDetector> detectors = new ArrayList<>();
    private final LocationFilter locationFilter = new LocationFilter();
    private Runnable countdown;

    public RealsafeTechnology(Context context, RSTConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.preferences = this.context.getSharedPreferences("rst_preferences", Context.MODE_PRIVATE);
        this.callback = configuration.logger;
        this.services.put(AlertService.class, new AlertService(this));
        this.services.put(DriveStateHolder.class, new DriveStateHolder());
        this.detectors.add(new AverageGForceDetector(this));
        this.detectors.add(new MovementDetector(this));
    }

    /**
     * Returns null for a class not registered in the constructor; otherwise the cast holds because
     * each key maps to an instance of itself.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> service) {
        return (T) this.services.get(service);
    }

    /**
     * Checks the medical data, then the token with the server; the callback gets authorized only
     * when the server accepts the token.
     */
    public void activate(final String token, final IRSTActivateCallback activateCallback) {
        // Read afresh on each call; only the phone number is checked. An empty phone number gives
        // invalidMedicalData at once, on the caller's thread, with no request.
        RSTMedicalData medicalData = this.configuration.medicalDataSource.realSafe(this);
        if (medicalData == null || medicalData.phoneNumber == null || medicalData.phoneNumber.isEmpty()) {
            activateCallback.onActivation(RSTActivationState.invalidMedicalData);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            // The body's test flag is true when the mode is testing.
            body.put("test", this.configuration.mode == RSTMode.testing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token is stored only on 200; a failed request arrives as -1 and ends in error.
        post("activate", body, status -> {
            if (status == 200) {
                this.token = token;
                activateCallback.onActivation(RSTActivationState.authorized);
            } else if (status == 401 || status == 403) {
                activateCallback.onActivation(RSTActivationState.unauthorized);
            } else {
                activateCallback.onActivation(RSTActivationState.error);
            }
        });
    }

    /**
     * A missing accelerometer, a missing GPS provider or no fine location permission skips only
     * that source; the detectors still start and monitoring is still reported.
     */
    public void startMonitoring() {
        SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            // Fixes come at most every 1000 ms with no minimum distance, delivered on the main
            // looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        }
        for (SensorDetector detector : this.detectors) {
            detector.start();
        }
        setState(RSTState.monitoring);
    }

    public void stopMonitoring() {
        ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        for (SensorDetector detector : this.detectors) {
            detector.stop();
        }
        cancelUserGuard();
        setState(RSTState.idle);
    }

    /**
     * Cancels the countdown (the person is fine) and goes back to monitoring.
     */
    public void reset() {
        // Only the detectors restart here; the sensor and location registrations are left as they
        // are.
        cancelUserGuard();
        for (SensorDetector detector : this.detectors) {
            detector.start();
        }
        setState(RSTState.monitoring);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (SensorDetector detector : this.detectors) {
            detector.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        DriveStateHolder driveStateHolder = get(DriveStateHolder.class);
        // A fix without speed reports 0 and counts as not driving; a fix at 0.5 m/s counts as
        // driving.
        driveStateHolder.driving = location.getSpeed() > 0.0f;
        // The first fix is always kept; later ones replace it only when LocationFilter judges them
        // better.
        if (driveStateHolder.location == null
                || this.locationFilter.isBetterLocation(location, driveStateHolder.location, LOCATION_ACCURACY)) {
            driveStateHolder.location = location;
        }
        // Detectors get every fix, including the ones not kept.
        for (SensorDetector detector : this.detectors) {
            detector.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Counts down the seconds, reporting each to the user guard delegate; at zero the emergency
     * alert is sent, flagged as a test when test is set or the mode is testing.
     */
    void startUserGuard(final int seconds, final boolean test) {
        // Cancelling first means a new alert restarts the countdown instead of running two at
        // once.
        cancelUserGuard();
        setState(RSTState.userGuard);
        this.configuration.userGuard.realSafe(this, RSTUserGuard.activated, seconds);
        this.countdown = new Runnable() {
            // With seconds set to 3: activated 3, then waiting 2 and waiting 1 a second apart,
            // then end 0 and the alert at the third second. With 0 or 1, the first tick ends it.
            private int left = seconds;

            @Override
            public void run() {
                this.left--;
                if (this.left > 0) {
                    configuration.userGuard.realSafe(RealsafeTechnology.this, RSTUserGuard.waiting, this.left);
                    handler.postDelayed(this, 1000);
                } else {
                    // Cleared before the callbacks so that a later cancelUserGuard finds nothing
                    // to remove.
                    countdown = null;
                    configuration.userGuard.realSafe(RealsafeTechnology.this, RSTUserGuard.end, 0);
                    setState(RSTState.emergency);
                    get(AlertService.class).sendAlert(test || configuration.mode == RSTMode.testing);
                }
            }
        };
        this.handler.postDelayed(this.countdown, 1000);
    }

    private void cancelUserGuard() {
        if (this.countdown != null) {
            this.handler.removeCallbacks(this.countdown);
            this.countdown = null;
        }
        get(AlertService.class).alertRaised = false;
    }

    private void setState(RSTState state) {
        // There is no check against the previous state, so reset while monitoring reports
        // monitoring again.
        this.configuration.stateObserver.realSafe(this, state);
    }

    interface Response {
        void onResponse(int status);
    }

    /**
     * POSTs the JSON body to the service in the background; the response gets the HTTP status,
     * or -1 when the request failed, on the main thread.
     */
    void post(final String path, final JSONObject body, final Response response) {
        this.executor.execute(() -> {
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + path).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    // A connect or read timeout throws like any IO failure and yields -1.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // Error statuses such as 404 are returned here rather than thrown, so they
                    // reach the response as they are.
                    status = connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                final String message = "Request " + path + " failed: " + e;
                // The failure message reaches the logger before the response, since both go
                // through the same Handler in order.
                this.handler.post(() -> this.callback.realSafe(this, message));
                status = -1;
            }
            final int result = status;
            this.handler.post(() -> response.onResponse(result));
        });
    }
}
