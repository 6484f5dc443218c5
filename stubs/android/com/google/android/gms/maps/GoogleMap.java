// Stand-in for Google Maps' GoogleMap (the served Maps is AndroidX-based): renders no map; keeps its camera, markers and listeners, and pans on drags.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean dragging;
    private float lastX, lastY;

    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * This stub only keeps the flag and draws no location dot, whereas Google Maps throws
     * SecurityException when location permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /** The stand-in has nothing to load: the callback runs on the main thread's next turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(CameraUpdate update) { cameraPosition = new CameraPosition(update.target, update.zoom); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** A drag on the map's view: the first move starts a gesture, then the camera follows the finger. */
    boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && cameraMoveStartedListener != null)
                cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
            dragging = true;
            double degreesPerPixel = 360 / (256 * Math.pow(2, cameraPosition.zoom));
            LatLng target = cameraPosition.target;
            // Latitude can go past 90 or -90 here, because this stub's LatLng keeps the values it
            // is given; Google Maps' LatLng clamps latitude and wraps longitude.
            cameraPosition = new CameraPosition(new LatLng(target.latitude + (event.getY() - lastY) * degreesPerPixel,
                    target.longitude - (event.getX() - lastX) * degreesPerPixel), cameraPosition.zoom);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
