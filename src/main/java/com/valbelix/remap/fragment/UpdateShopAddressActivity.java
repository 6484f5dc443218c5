/*
 * Lets the user choose a shop location on a Google map and save it either as the account's geo
 * address or, in the one-time-service flow, as part of a service record that is sent after the
 * cached photos are uploaded. onCreate requests the map asynchronously and sets up Places; once
 * the map has loaded, the screen centres on the GPS position and fetches the stored address, and
 * showAddress uses it or falls back to a reverse lookup of the GPS fix. Later, a map drag (through
 * a short timer) or a full-screen autocomplete search replaces the address, latitude and longitude
 * fields. The save button confirms those three fields, and the isOneTimeService flag picks which
 * request sends them.
 */
package com.valbelix.remap.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.valbelix.loyaltylibrary.modal.Status;
import com.valbelix.loyaltylibrary.modal.java.GeoAddress;
import com.valbelix.loyaltylibrary.modal.kotlin.Address;
import com.valbelix.loyaltylibrary.modal.kotlin.FileUploader;
import com.valbelix.loyaltylibrary.modal.kotlin.OneTimeService;
import com.valbelix.loyaltylibrary.modal.kotlin.User;
import com.valbelix.loyaltylibrary.server.RestAPI;
import com.valbelix.remap.R;
import com.valbelix.remap.activity.BaseActivity;
import com.valbelix.remap.activity.DashboardActivity;
import com.valbelix.remap.activity.MechanicDashboardActivity;
import com.valbelix.remap.activity.addMechanic.FileUtils;
import com.valbelix.remap.util.CacheUtils;
import com.valbelix.remap.util.GPSTracker;
import com.valbelix.remap.util.ProgressUtil;
import com.valbelix.remap.util.ToastUtil;
import com.valbelix.remap.view.adapter.PopUpAdapter;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own map-ready, map-loaded and click callback, so the map, the camera listener and
 * the save button all report back to this instance.
 */
public class UpdateShopAddressActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, View.OnClickListener{
    private static final String TAG = UpdateShopAddressActivity.class.getCanonicalName();
    @BindView(R.id.btnSaveAddress)
    Button btnSaveAddress;
    @BindView(R.id.locationMarkertext)
    TextView locationMarkertext;

    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Holds the activity itself, set in onCreate before initializeMap, and is used as the context
     * for progress dialogs, toasts, the GPS helper and the save dialog.
     */
    private Context mContext;
    private GoogleMap mMap;
    private Marker searchedAddressMarker = null;
    private LatLng latLng = null;
    /**
     * The address, latitude and longitude fields are the values a save sends; coordinates are kept
     * as strings and parsed back with Double.parseDouble for reverse lookups, and null in any of
     * the three blocks showDialog.
     */
    private String latitude = null;
    private String longitude = null;
    private String address;
    private Marker markerShopAddress = null;
    private boolean tracking = false;
    /**
     * Chooses the save path: true uploads photos and then submits the one-time service, false
     * sends only the geo address; it stays false when the launching intent has no extras or no
     * such key.
     */
    private boolean isOneTimeService=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_shop_address);
        // Binding must come before the toolbar and button are used on the next lines, or those
        // fields are still null.
        ButterKnife.bind(this);
        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeMap();
        btnSaveAddress.setOnClickListener(this);
        // Places may only be initialized once per process, so a second launch of this screen skips
        // it.
        if (!Places.isInitialized()) {
            Places.initialize(mContext, getString(R.string.api_key));
        }
        Places.createClient(mContext);
        intializePlaceAutoComplete();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            isOneTimeService=bundle.getBoolean("is_oneTimeService");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the search item is handled specially; any other item, including the toolbar's up arrow,
     * closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_search:
                searchAddress();
                break;
            default:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the user from Paper storage, falling back to a new empty User, and builds the REST
     * service for that user before asking for the stored shop address.
     */
    private void getGeoAddress(){
        ProgressUtil.show(mContext);
        User user= Paper.book().read("user", new User());
        RestAPI.INSTANCE.service(user).getGeoAddress().enqueue(new Callback<GeoAddress>() {
            @Override
            public void onResponse(Call<GeoAddress> call, Response<GeoAddress> response) {

                // Error responses also arrive here with a null body, which sends showAddress down
                // its GPS fallback branch.
                showAddress(response);
                ProgressUtil.stop();

            }

            @Override
            public void onFailure(Call<GeoAddress> call, Throwable t) {

                // A parse failure reporting end of input at column 1 means the body was empty,
                // which is shown as "no shop address" rather than as a general error.
                if(t.getMessage() != null && t.getMessage().contains("End of input at line 1 column 1 path $")){
                    ProgressUtil.showDialogMessageOK(UpdateShopAddressActivity.this,getString(R.string.lbl_update_shop_address), getString(R.string.error_there_is_no_shop_address), false);
                }else{
                    ProgressUtil.showDialogMessageOK(UpdateShopAddressActivity.this,getString(R.string.lbl_update_shop_address), getString(R.string.error_problem_occured), false);
                }
                ProgressUtil.stop();

            }
        });
    }

    /**
     * Sends the current address, latitude and longitude fields as they stand when the dialog is
     * confirmed.
     */
    private void updateGeoAddress(){
        ProgressUtil.show(mContext);
        User user= Paper.book().read("user", new User());
        GeoAddress geoAddress=new GeoAddress();
        geoAddress.setAddress(address);
        geoAddress.setLatitude(latitude);
        geoAddress.setLongitude(longitude);
        RestAPI.INSTANCE.service(user).updateGeoAddress(geoAddress).enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {
                // A toast appears only when the body carries a message, but the screen closes
                // after every response; only onFailure keeps it open so the user can retry.
                if(response.body() != null && response.body().getMessage()!=null){
                    ToastUtil.INSTANCE.showToastmsg(mContext, response.body().getMessage());
                    if (markerShopAddress != null){
                        markerShopAddress.remove();
                    }

                }
                ProgressUtil.stop();
                finish();
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                ProgressUtil.stop();
                ProgressUtil.showDialogMessageOK(UpdateShopAddressActivity.this,getString(R.string.lbl_update_shop_address), getString(R.string.error_problem_occured), false);
            }
        });

    }

    /**
     * Uses the server's address only when the map is ready and the address, latitude and longitude
     * are all present; for example "12.97" and "77.59" become a LatLng that the camera zooms to at
     * level 18, and the three fields are then filled from the server values.
     */
    private void showAddress(Response<GeoAddress> response) {
        GeoAddress geoAddress=response.body();
        if (mMap != null && geoAddress != null && geoAddress.getAddress() != null && geoAddress.getLatitude() != null && geoAddress.getLongitude() != null) {
            latLng = new LatLng(Double.parseDouble(geoAddress.getLatitude()), Double.parseDouble(geoAddress.getLongitude()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                    18));
            locationMarkertext.setText(geoAddress.getAddress());
            address = geoAddress.getAddress();
            latitude = geoAddress.getLatitude();
            longitude = geoAddress.getLongitude();
        }else{
            // Without a usable stored address, the camera centres on the GPS position, and the
            // address for that point comes from the reverse lookup, which fills the label through
            // processAddress.
            GPSTracker gpsTracker = new GPSTracker(mContext);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()),
                    18));
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
            getAsyncAddress();
        }
    }

    /**
     * The embedded autocomplete fragment only logs the chosen place's name and id; unlike
     * searchAddress, a selection here does not move the map or change the fields.
     */
    private void intializePlaceAutoComplete() {
        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        if(autocompleteFragment!=null) {
            // Specify the types of place data to return.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME));
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                }

                @Override
                public void onError(com.google.android.gms.common.api.Status status) {
                    Log.i(TAG, "An error occurred: " + status);
                }

            });
        }


    }

    /**
     * The map arrives later through onMapReady; if the layout has no map fragment, no map
     * callbacks run and mMap stays null.
     */
    private void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        MapsInitializer.initialize(mContext);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Turning on the my-location layer needs the location permission to be granted beforehand,
        // or the Maps API throws a SecurityException.
        mMap.setMyLocationEnabled(true);
        mMap.setInfoWindowAdapter(new PopUpAdapter(getLayoutInflater()));
        // Loading is chained to onMapLoaded, so the camera is moved and the server is queried only
        // after the map has tiles.
        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        GPSTracker gpsTracker = new GPSTracker(mContext);
        // Centres on the GPS fix first so the map shows a place while the server request runs; the
        // label gets the address field, which may still be null at this point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()),18));
        latitude = String.valueOf(gpsTracker.getLatitude());
        longitude = String.valueOf(gpsTracker.getLongitude());
        locationMarkertext.setText(address);
        // The stored address is requested only after latitude and longitude hold the GPS values,
        // so showAddress can overwrite them with the server's values or keep them.
        getGeoAddress();
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures update the coordinates, so moveCamera calls made in code do
                // not trigger a new lookup. The target is read when the timer ends, where the
                // gesture has taken the map.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    startTrackingCamera();
                }
            }
        });
    }

    /**
     * Holds the timer started by the latest gesture; onFinish clears it.
     */
    private CountDownTimer cameraTrackingTimer;
    private void startTrackingCamera() {
        // Ticks every 10 ms for 100 ms, keeping tracking true for that window, then
        // reverse-geocodes the camera target once.
        cameraTrackingTimer = new CountDownTimer(100, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                tracking = true;
            }

            @Override
            public void onFinish() {
                tracking = false;
                cameraTrackingTimer = null;
                // The map reference is checked again because the timer fires later, on the main
                // thread; the camera target, for example 12.9716, 77.5946, becomes the strings
                // "12.9716" and "77.5946" before the lookup.
                if (mMap != null) {
                    LatLng latLng = mMap.getCameraPosition().target;
                    latitude = String.valueOf(latLng.latitude);
                    longitude = String.valueOf(latLng.longitude);
                    getAsyncAddress();
                }
            }
        }.start();
    }





    /**
     * The background task reads the latitude and longitude fields when it runs, so every caller
     * sets them first; a null in either would make parseDouble throw.
     */
    private void getAsyncAddress() {
        ProgressUtil.show(mContext, null, "Getting address,please wait", true, false);
        new AsyncTask<Void, Void, Address>() {

            @Override
            protected Address doInBackground(Void... params) {
                GPSTracker gpsTracker = new GPSTracker(mContext);

                return gpsTracker.getAddress(mContext, Double.parseDouble(latitude), Double.parseDouble(longitude));
            }

            @Override
            protected void onPostExecute(Address address) {
                // onPostExecute runs on the main thread, so processAddress can update the label
                // directly.
                processAddress(address);
                ProgressUtil.stop();
            }
        }.execute();
    }

    private void processAddress(Address address) {
        // The joined address becomes the value shown and later saved. When none is found the label
        // is cleared and showDialog refuses to save until another place is chosen.
        String joinedAddress = address != null ? address.getJoinAddress() : null;
        this.address = joinedAddress;
        locationMarkertext.setText(joinedAddress);
        Log.i("geoAdd"," k"+joinedAddress);
    }

    /**
     * Only the save button registers this listener, so every click opens the save confirmation.
     */
    @Override
    public void onClick(View v) {
        showDialog();
    }

    private void searchAddress(){
       // Clearing the fields first means a cancelled search, or a place without coordinates,
       // leaves saving blocked until a new place is found or the map is dragged.
       address=null;
       latitude=null;
       longitude=null;
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.ADDRESS,Place.Field.LAT_LNG);
        // The value 99 must match the request code checked in onActivityResult.
        int AUTOCOMPLETE_REQUEST_CODE=99;
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(mContext);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 99) {
            // A null intent, as when the search is backed out of, returns here and leaves the
            // cleared fields null.
            if(intent == null)
                return;
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                if(mMap!=null) {
                        // The fields and the label are set only when both the map and the place's
                        // coordinates exist; otherwise they stay as searchAddress cleared them.
                        if(place.getLatLng()!=null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(),
                                    18));
                            address = place.getAddress();
                            latitude = String.valueOf(place.getLatLng().latitude);
                            longitude = String.valueOf(place.getLatLng().longitude);
                            locationMarkertext.setText(place.getAddress());
                        }
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                com.google.android.gms.common.api.Status status = Autocomplete.getStatusFromIntent(intent);
                Toast.makeText(this.mContext, "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    private void showDialog() {
        // If any of the three values is missing, the click does nothing and no message is shown.
        if (address != null && latitude != null && longitude !=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Save Address");
            builder.setMessage(address);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The one-time-service path does not call updateGeoAddress; the address
                    // reaches the server only inside the service record sent after the photos are
                    // uploaded.
                    if (isOneTimeService) {
                        uploadPhotos();
                    }else{
                        updateGeoAddress();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Starts from the OneTimeService passed in the extras under "OneTimeService" and falls back to
     * a new one only when there are no extras at all.
     */
    private void uploadPhotos() {
        OneTimeService oneTimeService=new OneTimeService();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            oneTimeService=(OneTimeService)bundle.getSerializable("OneTimeService");

        }

        ProgressUtil.show(mContext);
        // An effectively final copy is needed because the anonymous task both fills it in the
        // background and submits it afterwards.
        OneTimeService finalOneTimeService = oneTimeService;
        new AsyncTask<Void,Void,Status>(){

            @Override
            protected com.valbelix.loyaltylibrary.modal.Status doInBackground(Void... voids) {

                // The library's Status type is fully qualified here because the Places error
                // callback elsewhere in the class uses the Play services Status.
                com.valbelix.loyaltylibrary.modal.Status callStatus=new com.valbelix.loyaltylibrary.modal.Status();

                FileUploader cacheFileUploader= CacheUtils.INSTANCE.getFileUploader();

                MultipartBody.Part profileImage=cacheFileUploader.getMechanicPhoto();
                MultipartBody.Part imageShop=cacheFileUploader.getGarageFrontPhoto();
                MultipartBody.Part imageInsideShop=cacheFileUploader.getGarageInsidePhoto();
                MultipartBody.Part image1=cacheFileUploader.getAddressFrontPhoto();
                MultipartBody.Part image2=cacheFileUploader.getAddressBackPhoto();


                // Each cached photo is optional; the ones present are uploaded in a fixed order,
                // and the first that returns a null or empty caption stops the chain with code
                // "400", so later photos are not sent and the record is not submitted.
                if(profileImage!=null){
                    String caption = FileUtils.INSTANCE.sendImageToServer("PROFILE",profileImage);
                    if(caption==null || caption.isEmpty()){
                        callStatus.setCode("400");
                        callStatus.setMessage("Failed");
                        return callStatus;
                    }else{
                        // The caption returned for each upload is stored in the matching field of
                        // the record, so the server record points at the uploaded files.
                        finalOneTimeService.setStrPhoto(caption);
                    }

                }
                if(imageShop!=null){
                    String caption = FileUtils.INSTANCE.sendImageToServer("SHOP", imageShop);
                    if(caption==null || caption.isEmpty()){
                        callStatus.setCode("400");
                        callStatus.setMessage("Failed");
                        return callStatus;
                    }else{
                        finalOneTimeService.setShopPhoto(caption);
                    }
                }
                if(imageInsideShop!=null){
                    String caption = FileUtils.INSTANCE.sendImageToServer("SHOP_INSIDE", imageInsideShop);
                    if(caption==null || caption.isEmpty()){
                        callStatus.setCode("400");
                        callStatus.setMessage("Failed");
                        return callStatus;
                    }else{
                        finalOneTimeService.setShopInsidePhoto(caption);
                    }
                }
                if(image1!=null){
                    String caption = FileUtils.INSTANCE.sendImageToServer("ADDRESS_PROOF", image1);
                    if(caption==null || caption.isEmpty()){
                        callStatus.setCode("400");
                        callStatus.setMessage("Failed");
                        return callStatus;
                    }else{
                        finalOneTimeService.setShopProofPhoto1(caption);
                    }
                }
                if(image2!=null){
                    // Both address-proof images are sent with the same "ADDRESS_PROOF" tag; only
                    // the setter used afterwards tells them apart.
                    String caption = FileUtils.INSTANCE.sendImageToServer("ADDRESS_PROOF", image2);
                    if(caption==null || caption.isEmpty()){
                        callStatus.setCode("400");
                        callStatus.setMessage("Failed");
                        return callStatus;
                    }else{
                        finalOneTimeService.setShopProofPhoto2(caption);
                    }
                }
                // Reaching this point means every present photo uploaded, including the case where
                // no photos were cached at all.
                callStatus.setCode("200");callStatus.setMessage("Success");
                return callStatus;
            }

            @Override
            protected void onPostExecute(com.valbelix.loyaltylibrary.modal.Status status) {
                ProgressUtil.stop();

                // Code "200" from the upload step leads to submitting the record; any other result
                // shows a toast and leaves the screen open for another try.
                if(status.getCode()=="200"){

                    updateOneTimeService(finalOneTimeService);

                }else{
                    ToastUtil.INSTANCE.showToastmsg(mContext,"File upload issue");
                }
                super.onPostExecute(status);
            }
        }.execute();



    }

    /**
     * Takes the user from CacheUtils rather than from Paper storage and copies the current address
     * fields into the record at submit time.
     */
    private void updateOneTimeService(OneTimeService oneTimeService) {

        ProgressUtil.show(mContext);
        User user=CacheUtils.INSTANCE.getLoginUser();
        oneTimeService.setIntUserId(user.getId());
        oneTimeService.setShopAddress(address);
        oneTimeService.setShopLat(latitude);
        oneTimeService.setShopLng(longitude);
        RestAPI.INSTANCE.service(user).oneTimeService(oneTimeService).enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {

                ProgressUtil.stop();
                if (response.body() != null) {
                    // Only a body with code "200" leads to the dashboard; any other code shows the
                    // server's message, and a missing body or a failed call shows the generic
                    // error, all staying on this screen.
                    if (response.body().getCode().equals("200")) {
                        ToastUtil.INSTANCE.showToastmsg(mContext, response.body().getMessage());
                        navigateToDashboard();
                    } else{
                        ToastUtil.INSTANCE.showToastmsg(mContext, response.body().getMessage());
                    }

                } else {
                    ToastUtil.INSTANCE.showToastmsg(mContext, getString(R.string.error_problem_occured));
                }

            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                ProgressUtil.stop();
                ToastUtil.INSTANCE.showToastmsg(mContext, getString(R.string.error_problem_occured));

            }
        });


    }

    /**
     * A user type of "RET", in any letter case, opens the mechanic dashboard and every other type
     * opens the general dashboard; finishAffinity then closes this activity and those below it in
     * the task, so back does not return to this flow.
     */
    private void navigateToDashboard() {
        User loginUser=CacheUtils.INSTANCE.getLoginUser();
        if(loginUser.getUserType().equalsIgnoreCase("RET")){
            startActivity(new Intent(this, MechanicDashboardActivity.class));

        }else{
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finishAffinity();
    }

    @Override
    protected Activity getChild() {
        // Hands this activity to BaseActivity as its child.
        return this;
    }
}
