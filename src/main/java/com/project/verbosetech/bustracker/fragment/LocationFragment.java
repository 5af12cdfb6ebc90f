/*
 * Lets the user choose a pickup point and then a drop point on a Google map, filling each from a
 * Places autocomplete search or from a single current-location fix turned into an address by
 * Geocoder. The pickupOrDrop flag decides which point a captured location fills, and it moves from
 * pickup to drop only once pickup has an address and both coordinates. Saving writes both points
 * to shared preferences, then sends them to the server for one student, asking the user to choose
 * when several are cached, and announces success with a local broadcast. Points saved earlier are
 * reloaded on creation and drawn once the map is ready.
 */
package com.project.verbosetech.bustracker.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.StudentChooseAdapter;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.listener.StudentSelectionListener;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    static {
        // Runs once when the class is loaded, letting vector drawables from resources, such as the
        // button icons swapped in setPickupDropButton, be used through the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Button pickupButton, dropButton, next, sameYes, sameNo;
    /**
     * True while the pickup point is being chosen, false in the drop step; every captured location
     * and the next button are routed by this flag.
     */
    private boolean pickupOrDrop = true;
    private String pickupAddress, dropAddress;
    private Double pickupLat, pickupLang;
    private Double dropLat, dropLang;
    /**
     * These request codes tell the autocomplete result and the permission result apart in their
     * callbacks.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 66;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    //Dealing with location
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private GoogleMap googleMap;
    private Marker pickupMarker, dropMarker;
    private View sameConfirmContainer;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;

    private ProgressBar updateProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);

        // Reloads the pair written by savePickupAndDrop under the same six keys; when nothing was
        // saved all six fields stay null and both steps start empty.
        HashMap<String, String> hashMap = Helper.getPickupDrop(sharedPreferenceUtil);
        if (!hashMap.isEmpty()) {
            pickupAddress = hashMap.get("pickup_location_text");
            pickupLat = Double.parseDouble(hashMap.get("pickup_location_lat"));
            pickupLang = Double.parseDouble(hashMap.get("pickup_location_long"));

            dropAddress = hashMap.get("drop_location_text");
            dropLat = Double.parseDouble(hashMap.get("drop_location_lat"));
            dropLang = Double.parseDouble(hashMap.get("drop_location_long"));
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_main, container, false);
        sameConfirmContainer = view.findViewById(R.id.sameConfirmContainer);

        next = view.findViewById(R.id.next);
        sameYes = view.findViewById(R.id.yes);
        sameNo = view.findViewById(R.id.no);

        updateProgress = view.findViewById(R.id.updateProgress);

        pickupButton = view.findViewById(R.id.pick_up);
        dropButton = view.findViewById(R.id.drop);

        view.findViewById(R.id.searchText).setOnClickListener(this);
        view.findViewById(R.id.searchCurrent).setOnClickListener(this);
        pickupButton.setOnClickListener(this);
        dropButton.setOnClickListener(this);
        next.setOnClickListener(this);
        sameNo.setOnClickListener(this);
        sameYes.setOnClickListener(this);

        // The map loads asynchronously, so markers for restored points are drawn in onMapReady,
        // not here.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Must run before any current-location request, because it creates the location client,
        // request and callback that requestCurrentLocation and onDestroyView use.
        initLocation();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Answer to the prompt shown on entering the drop step: the drop point becomes a copy
            // of the pickup point and its marker is drawn.
            case R.id.yes:
                dropAddress = pickupAddress;
                dropLat = pickupLat;
                dropLang = pickupLang;
                sameConfirmContainer.setVisibility(View.GONE);
                setupDropMarker();


                break;
            // Declining only hides the prompt; the drop point still has to be searched or located.
            case R.id.no:
                sameConfirmContainer.setVisibility(View.GONE);
                break;
            // Going back to the pickup step keeps both points; only the buttons are restyled.
            case R.id.pick_up:
                pickupOrDrop = true;
                setPickupDropButton();
                break;
            case R.id.drop:
                // The drop button advances only from the pickup step, through the same check as
                // next.
                if (pickupOrDrop) {
                    checkContinueToDrop();
                }
                break;
            case R.id.next:
                // In the pickup step next tries to advance; in the drop step it tries to save.
                if (pickupOrDrop) {
                    checkContinueToDrop();
                } else {
                    checkContinueToSave();
                }
                break;
            case R.id.searchCurrent:
                requestCurrentLocation();
                break;
            case R.id.searchText:
                // Places is set up lazily on the first search and not again afterwards.
                if (!Places.isInitialized()) {
                    Places.initialize(getContext().getApplicationContext(), getString(R.string.geo_api_key));
                }

                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(getActivity());
                // The chosen place comes back in onActivityResult under this request code.
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                break;
        }
    }

    private void checkContinueToSave() {
        // Only the drop point is checked here, because the drop step is reached only after
        // checkContinueToDrop found the pickup point complete.
        if (dropAddress != null && dropLat != null && dropLang != null) {
            savePickupAndDrop();
        } else {
            Toast.makeText(getContext(), R.string.select_drop, Toast.LENGTH_SHORT).show();
        }
    }

    private void savePickupAndDrop() {
        // Key names must match those read back in onCreate through Helper.getPickupDrop.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pickup_location_text", pickupAddress);
        hashMap.put("pickup_location_lat", pickupLat.toString());
        hashMap.put("pickup_location_long", pickupLang.toString());

        hashMap.put("drop_location_text", dropAddress);
        hashMap.put("drop_location_lat", dropLat.toString());
        hashMap.put("drop_location_long", dropLang.toString());


        // The pair is stored locally before any server call, so it survives even when the update
        // fails or no student exists.
        Helper.setPickupDrop(sharedPreferenceUtil, hashMap);

        final ArrayList<Student> students = Helper.getStudents(sharedPreferenceUtil);
        // No cached students means nothing is sent; one student is updated directly; with several,
        // a dialog lets the user pick exactly one.
        if (students.isEmpty()) {
            Toast.makeText(getContext(), R.string.no_students_to_update_for, Toast.LENGTH_SHORT).show();
        } else if (students.size() == 1) {
            updateFor(hashMap, students.get(0).getId());
        } else {
            final Dialog dialog = new Dialog(getContext(), R.style.dialog_full_90);
            // The dialog closes only through its close button or by choosing a student, not by
            // back or an outside tap.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_student_choose);

            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            RecyclerView recyclerView = dialog.findViewById(R.id.studentsRecycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new StudentChooseAdapter(getContext(), students, new StudentSelectionListener() {
                @Override
                public void OnStudentSelected(Student student) {
                    // Choosing a student sends a single update and closes the dialog.
                    updateFor(hashMap, student.getId());
                    dialog.dismiss();
                }
            }));

            dialog.show();
        }
    }

    private void updateFor(HashMap<String, String> hashMap, Integer id) {
        // The spinner stays visible until one of the callbacks hides it.
        updateProgress.setVisibility(View.VISIBLE);
        busService.updateStudent(sharedPreferenceUtil.getStringPreference("tpapi key", null), id, hashMap).enqueue(new Callback<Student>() {
            @Override
            public void onResponse(Call<Student> call, Response<Student> response) {
                // updateProgress is nulled in onDestroyView, so this check keeps a late answer
                // from touching views that no longer exist.
                if (updateProgress != null) {
                    updateProgress.setVisibility(View.INVISIBLE);
                    // A non-successful response only hides the spinner, with no message.
                    if (response.isSuccessful()) {
                        Toast.makeText(getContext(), R.string.updated, Toast.LENGTH_SHORT).show();
                        // Listeners registered elsewhere for this action can refresh after the
                        // server has accepted the new points.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("tpPICKUP_DROP_UPDATED"));
                    }
                }
            }

            @Override
            public void onFailure(Call<Student> call, Throwable t) {
                if (updateProgress != null) {
                    updateProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Neither a pending fix nor a pending server answer may reach the view once it is gone.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        updateProgress = null;
    }

    private void checkContinueToDrop() {
        // All three pickup values must be set before the drop step opens; otherwise a toast asks
        // for the pickup.
        if (pickupAddress != null && pickupLat != null && pickupLang != null) {
            pickupOrDrop = false;
            setPickupDropButton();
        } else {
            Toast.makeText(getContext(), R.string.select_pickup, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // A missing or unparsable style is only logged, and the map stays usable with its
            // default look.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
            if (!success) {
                Log.e("googleMap", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("googleMap", "Can't find style. Error: ", e);
        }

        // Draws any points restored in onCreate; pickup goes first so that the drop call can frame
        // both.
        setupPickupMarker();
        setupDropMarker();
    }

    private void setupDropMarker() {
        // Nothing is drawn until both the map and the drop coordinates exist; the marker is
        // created once and moved on later calls.
        if (googleMap != null && dropLat != null && dropLang != null) {
            LatLng latLng = new LatLng(dropLat, dropLang);
            if (dropMarker == null) {
                dropMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title("Drop").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            } else {
                dropMarker.setPosition(latLng);
            }
            // This zoom to the single point is overridden by checkBoundBoth whenever both markers
            // exist.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
            checkBoundBoth();
        }
    }

    private void setupPickupMarker() {
        if (googleMap != null && pickupLat != null && pickupLang != null) {
            LatLng latLng = new LatLng(pickupLat, pickupLang);
            if (pickupMarker == null) {
                pickupMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title("Pickup").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            } else {
                pickupMarker.setPosition(latLng);
            }
            // Same scheme as setupDropMarker: zoom to level 14 on the point, then try to frame
            // both markers.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
            checkBoundBoth();
        }
    }

    private void checkBoundBoth() {
        // Runs only when both markers exist; the camera then fits both positions with 14 pixels of
        // padding, replacing the level 14 zoom just started.
        if (googleMap != null && pickupMarker != null && dropMarker != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pickupMarker.getPosition());
            builder.include(dropMarker.getPosition());
            LatLngBounds bounds = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
        }
    }

    /**
     * Used for a current-location fix decoded by Geocoder; the flag decides whether pickup or drop
     * is filled and redrawn.
     */
    private void locationAddressCaptured(Address address, String fullAddress) {
        if (pickupOrDrop) {
            pickupAddress = fullAddress;
            pickupLat = address.getLatitude();
            pickupLang = address.getLongitude();
            setupPickupMarker();
        } else {
            dropAddress = fullAddress;
            dropLat = address.getLatitude();
            dropLang = address.getLongitude();
            setupDropMarker();
        }
    }

    /**
     * Used for a Places result, which already supplies the address text and coordinates.
     */
    private void locationAddressCaptured(String fullAddress, Double lati, Double lon) {
        if (pickupOrDrop) {
            pickupAddress = fullAddress;
            pickupLat = lati;
            pickupLang = lon;
            setupPickupMarker();
        } else {
            dropAddress = fullAddress;
            dropLat = lati;
            dropLang = lon;
            setupDropMarker();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful autocomplete fills a point; other results are logged or ignored, and
        // the current step stays as it was.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                locationAddressCaptured(place.getAddress(), place.getLatLng().latitude, place.getLatLng().longitude);
            } else if (resultCode == 2) {
                // Autocomplete reported an error
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("Place", status.getStatusMessage());
            }
        }
    }

    private void setPickupDropButton() {
        // Entering the drop step relabels next for saving and shows the same-as-pickup prompt.
        if (!pickupOrDrop) {
            next.setText("Grabar");
            sameConfirmContainer.setVisibility(View.VISIBLE);
        }

        // Each button shows active styling when its step is current and inactive styling
        // otherwise, so the two always look opposite.
        pickupButton.setCompoundDrawablesWithIntrinsicBounds(pickupOrDrop ? R.drawable.ic_pickup_active : R.drawable.ic_pickup_inactive, 0, 0, 0);
        pickupButton.setTextColor(getResources().getColor(pickupOrDrop ? R.color.colorPrimary : R.color.splashTitle));
        pickupButton.setBackground(getResources().getDrawable(pickupOrDrop ? R.drawable.pickup_bkgrnd : R.drawable.drop_bkgrnd));


        dropButton.setCompoundDrawablesWithIntrinsicBounds(pickupOrDrop ? R.drawable.ic_drop_down_inactive : R.drawable.ic_drop_down_active, 0, 0, 0);
        dropButton.setTextColor(getResources().getColor(pickupOrDrop ? R.color.splashTitle : R.color.colorPrimary));
        dropButton.setBackground(getResources().getDrawable(pickupOrDrop ? R.drawable.drop_bkgrnd : R.drawable.pickup_bkgrnd));
    }


    @SuppressLint("RestrictedApi")
    private void initLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        mLocationRequest = new LocationRequest();
        // Asks for high-accuracy fixes about every 10 seconds, and no faster than every 5 seconds.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // Only the first location in the batch is used, and updates are removed after any
                // batch, so each request yields one fix at most.
                if (locationResult.getLocations().size() > 0) {
                    getLocationAddress(locationResult.getLocations().get(0).getLatitude(), locationResult.getLocations().get(0).getLongitude());
                }
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }

        };
    }

    private void getLocationAddress(double latitude, double longitude) {
        // The address text is always produced in English, from at most one match.
        Geocoder geocoder = new Geocoder(getContext(), Locale.ENGLISH);
        StringBuilder completeAddress;
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                completeAddress = new StringBuilder();
                for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
                    completeAddress.append(address.getAddressLine(i)).append(" ");
                }

                locationAddressCaptured(address, completeAddress.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void requestCurrentLocation() {
        // Without the permission, the user either sees an explanation first or is asked directly;
        // the outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.permission_location_title)
                        .setCancelable(false)
                        .setMessage(R.string.permission_location_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // With the permission granted, updates start only when location is enabled; otherwise
            // a dialog offers the system location settings.
            if (isGpsEnabled()) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.location_services_title)
                        .setMessage(R.string.enable_gps)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    private boolean isGpsEnabled() {
        // Location counts as on when the secure setting listing allowed providers is non-empty,
        // whichever providers it names.
        return !TextUtils.isEmpty(Settings.Secure.getString(
                getContext().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal or an empty result array does nothing; a grant is checked once more and then
        // follows the same path as requestCurrentLocation.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (isGpsEnabled()) {
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.location_services_title)
                                .setMessage(R.string.enable_gps)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .create()
                                .show();
                    }
                }

            }
        }
    }


}
