/*
 * Requests one student's logs for the current date from the bus service and shows today's pickup
 * and drop entries. It also shows the stored pickup, drop and school addresses. onCreate builds
 * the service and reads the student, onCreateView binds the views, and onViewCreated fills the
 * addresses and sends the request. The request's callback hands the chosen entries to setLogPicked
 * and setLogDroped. Each callback branch hides the progress bar, and the detail container becomes
 * visible only when at least one entry is found.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.BaseListModel;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.model.StudentLog;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows today's pickup and drop entries for one student. The student travels in the arguments
 * that newInstance sets, and both the school address branch and the log request read it.
 */
public class BusTrackFragment extends Fragment {


    /**
     * The Retrofit interface is created once in onCreate and serves the single log request that
     * onViewCreated sends.
     */
    private BusService busService;
    private ProgressBar progressBar;
    /**
     * detailContainer is shown by setLogPicked or setLogDroped. emptyText is only bound in this
     * class.
     */
    private View detailContainer, emptyText;
    private TextView selectedPickupLocation,selectedDropLocation;
    private TextView dropLocation, pickupLocation, dropTime, pickupTime,selectedSchoolLocation;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Must be non-null before onViewCreated runs, because that method calls getId on it without a
     * check.
     */
    private Student student;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busService = ApiUtils.getClient().create(BusService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        // getArguments returns null unless arguments were set, so the fragment has to come from
        // newInstance.
        student = (Student) getArguments().getSerializable("student");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_track_layout, container, false);

        dropLocation = rootView.findViewById(R.id.dropLocation);
        pickupLocation = rootView.findViewById(R.id.pickupLocation);
        pickupTime = rootView.findViewById(R.id.pickupTime);
        dropTime = rootView.findViewById(R.id.dropTime);
        detailContainer = rootView.findViewById(R.id.detailContainer);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.emptyText);
        selectedPickupLocation = rootView.findViewById(R.id.locationPickup);
        selectedDropLocation = rootView.findViewById(R.id.locationDrop);
        selectedSchoolLocation = rootView.findViewById(R.id.locationSchool);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // In single-school mode the school address comes from the stored settings. Otherwise it
        // comes from the student's own school. With neither, the view keeps its layout text.
        if (ApiUtils.isSingleSchool()) {
            SettingResponse settings = Helper.getSettings(sharedPreferenceUtil);
            if (settings != null) {
                selectedSchoolLocation.setText(settings.getAddress());
                selectedSchoolLocation.setSelected(true);
            }
        } else if (student.getSchool() != null) {
            selectedSchoolLocation.setText(student.getSchool().getAddress());
            selectedSchoolLocation.setSelected(true);
        }

        // Either key may be missing or empty. Each view is set only when its own value has text.
        HashMap<String, String> locations = Helper.getPickupDrop(sharedPreferenceUtil);
        if (!locations.isEmpty()){
            String pickup = locations.get("pickup_location_text");
            String drop = locations.get("drop_location_text");
            if (!TextUtils.isEmpty(pickup)){
                selectedPickupLocation.setText(pickup);
                selectedPickupLocation.setSelected(true);
            }
            if (!TextUtils.isEmpty(drop)){
                selectedDropLocation.setText(drop);
                selectedDropLocation.setSelected(true);
            }
        }
        // Builds the current date as year-month-day with zero padding. Calendar.MONTH is
        // zero-based, so a MONTH of 2 and a day of 5 give the suffix -03-05.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = calendar.get(Calendar.YEAR) + "-" +
                (month < 10 ? "0" + month : String.valueOf(month)) + "-" +
                (day < 10 ? "0" + day : String.valueOf(day));

        // The api key is read from preferences under "tpapi key", and null is passed when it is
        // absent.
        busService
                .logs(sharedPreferenceUtil.getStringPreference("tpapi key", null), student.getId(),
                        date)
                .enqueue(new Callback<BaseListModel<StudentLog>>() {
                    @Override
                    public void onResponse(Call<BaseListModel<StudentLog>> call,
                            Response<BaseListModel<StudentLog>> response) {
                        progressBar.setVisibility(View.GONE);
                        // The body is read only after isSuccessful. An empty data list is handled
                        // like a failure, so the details stay hidden.
                        if (response.isSuccessful() && !response.body().getData().isEmpty()) {

                            // The server is asked for this date, but each entry is still checked
                            // with Helper.isToday before it is used.
                            ArrayList<StudentLog> todayLogs = new ArrayList<>();
                            for (StudentLog studentLog : response.body().getData()) {
                                if (Helper.isToday(studentLog.getCreated_at())){
                                    todayLogs.add(studentLog);
                                }
                            }
                            // Entries with any other status are ignored. Scanning stops at the
                            // first entry reached once both kinds are found, and until then a
                            // later entry replaces an earlier one of its kind. For example, PICKED
                            // a, PICKED b, DROPPED c yields b and c, while PICKED a, DROPPED b,
                            // PICKED c yields a and b.
                            StudentLog pickedLog = null;
                            StudentLog drop = null;
                            for (StudentLog studentLog : todayLogs) {
                                if (pickedLog != null && drop != null) break;
                                if (studentLog.getBus_status().equals("PICKED")) {
                                    pickedLog = studentLog;
                                } else if (studentLog.getBus_status().equals("DROPPED")) {
                                    drop = studentLog;
                                }
                            }
                            if (pickedLog != null || drop != null) {
                                if (pickedLog != null) {
                                    setLogPicked(pickedLog);
                                }
                                if (drop != null) {
                                    setLogDroped(drop);
                                }
                            }
                        }else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseListModel<StudentLog>> call, Throwable t) {
                        // A network failure only hides the progress bar, so the detail container
                        // stays as it was.
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Shows the container and fills the pickup place and the time that Helper formats from
     * created_at. The drop fields are left untouched.
     */
    private void setLogPicked(StudentLog pickedLog) {
        detailContainer.setVisibility(View.VISIBLE);
        pickupLocation.setText(pickedLog.getLocation_text());
        pickupLocation.setSelected(true);
        pickupTime.setText(Helper.getReadableDateTime(pickedLog.getCreated_at()));
    }

    /**
     * Same as setLogPicked, but for the drop fields. Calling both shows one entry of each kind
     * side by side.
     */
    private void setLogDroped(StudentLog droped) {
        detailContainer.setVisibility(View.VISIBLE);
        dropLocation.setText(droped.getLocation_text());
        dropLocation.setSelected(true);
        dropTime.setText(Helper.getReadableDateTime(droped.getCreated_at()));
    }

    /**
     * Use this to create the fragment, since it is the only place the student argument is set;
     * the arguments outlive a fragment that the system recreates.
     */
    public static BusTrackFragment newInstance(Student student) {
        BusTrackFragment fragment = new BusTrackFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("student", student);
        fragment.setArguments(arguments);
        return fragment;
    }
}
