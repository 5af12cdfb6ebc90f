/*
 * Lets the user pick a day on a horizontal calendar strip and lists up to four of the student's
 * logs for that day from the bus service. onCreate reads the student and builds the service.
 * onCreateView binds four rows of status, time and location views and sets up the calendar.
 * onViewCreated then loads today's logs. The first load and every selection go through loadData,
 * which resets every row to the loading text and sends a request. The requestedDate field lets
 * only the reply for the latest date fill the rows.
 */
package com.project.verbosetech.bustracker.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.BaseListModel;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.model.StudentLog;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalenderFragment extends Fragment {

    private BusService busService;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * The three arrays run in parallel: slot i of each holds row i's status, time and location for
     * i from 0 to 3. The index passed to setData must stay in that range.
     */
    private TextView logLocations[] = new TextView[4], logStatuses[] = new TextView[4], logTimes[] = new TextView[4];
    private Student student;
    private HorizontalCalendar horizontalCalendar;
    /**
     * Both ends of the selectable range are kept as fields so that the two arrow buttons can jump
     * to them.
     */
    private Calendar startdate,endDate;
    /**
     * The date of the latest request. An answer for an earlier date is dropped.
     */
    private String requestedDate;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busService = ApiUtils.getClient().create(BusService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        student = (Student) getArguments().getSerializable("student");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calender_layout, container, false);

        logStatuses[0] = rootView.findViewById(R.id.status1);
        logStatuses[1] = rootView.findViewById(R.id.status2);
        logStatuses[2] = rootView.findViewById(R.id.status3);
        logStatuses[3] = rootView.findViewById(R.id.status4);
        logTimes[0] = rootView.findViewById(R.id.logTime1);
        logTimes[1] = rootView.findViewById(R.id.logTime2);
        logTimes[2] = rootView.findViewById(R.id.logTime3);
        logTimes[3] = rootView.findViewById(R.id.logTime4);
        logLocations[0] = rootView.findViewById(R.id.logLocation1);
        logLocations[1] = rootView.findViewById(R.id.logLocation2);
        logLocations[2] = rootView.findViewById(R.id.logLocation3);
        logLocations[3] = rootView.findViewById(R.id.logLocation4);
        TextView month = rootView.findViewById(R.id.month);
        TextView year = rootView.findViewById(R.id.year);

        // selectable range: the last 7 days up to tomorrow
        startdate = Calendar.getInstance();
        // Adding zero months leaves the date unchanged, so only the day offsets move these dates.
        // From today the range runs 7 days back to 1 day ahead, 9 days in all.
        startdate.add(Calendar.MONTH, 0);
        startdate.add(Calendar.DATE, -7);
        endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 0);
        endDate.add(Calendar.DATE, 1);

        // Month and year labels are taken once from the start date and are not changed when
        // another day is picked. Near the start of a month they show the previous month.
        // SimpleDateFormat uses the default locale for the month name.
        month.setText(  new SimpleDateFormat("MMMM").format(startdate.getTime()));
        year.setText( new SimpleDateFormat("yyyy").format(startdate.getTime()));

         // Seven of the nine dates in range fit on screen. Each date shows its day number with the
         // weekday below it, and the top month text is hidden.
         horizontalCalendar = new HorizontalCalendar.Builder(rootView, R.id.calendarView)
                .range(startdate, endDate) .datesNumberOnScreen(7).configure()
                .formatTopText("MMM")
                .formatMiddleText("dd")
                .formatBottomText("EEE")
                .showBottomText(true)
                .showTopText(false)
                .textColor(Color.DKGRAY, Color.BLACK)
                .selectedDateBackground(new ColorDrawable(Color.TRANSPARENT))
                .selectorColor(Color.WHITE)

                .end()


                .build();
        // This button jumps to the first selectable date rather than stepping back a month. The
        // other button jumps to the last one, and both reuse the stored Calendar objects.
        rootView.findViewById(R.id.decrease_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                horizontalCalendar.selectDate(startdate,true);

            }
        });
        rootView.findViewById(R.id.increase_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                horizontalCalendar.selectDate(endDate,true);


            }
        });

        // Each selection builds a zero-padded year-month-day string the same way onViewCreated
        // does and reloads the rows for it.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                    int selectedMonth = date.get(Calendar.MONTH) + 1;
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    String selectedDate = date.get(Calendar.YEAR) + "-" +
                            (selectedMonth < 10 ? "0" + selectedMonth : String.valueOf(selectedMonth)) + "-" +
                            (day < 10 ? "0" + day : String.valueOf(day));
                    loadData(selectedDate);
                }

                @Override
                public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {

                }


        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses today's date, built with the same padding as a selection, so the
        // service always gets one format.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = calendar.get(Calendar.YEAR) + "-" +
                (month < 10 ? "0" + month : String.valueOf(month)) + "-" +
                (day < 10 ? "0" + day : String.valueOf(day));
        loadData(date);
    }

    private void loadData(final String date) {
        // Recorded before the request, so a slower reply for an earlier date fails the equality
        // check in onResponse and is dropped.
        requestedDate = date;

        // Every row shows the loading text until a reply arrives. If the reply fails, is empty or
        // is stale, the rows keep that text.
        setData(null, 0);
        setData(null, 1);
        setData(null, 2);
        setData(null, 3);
        busService
                .logs(sharedPreferenceUtil.getStringPreference("tpapi key", null), student.getId(),
                        date)
                .enqueue(new Callback<BaseListModel<StudentLog>>() {
                    @Override
                    public void onResponse(Call<BaseListModel<StudentLog>> call,
                            Response<BaseListModel<StudentLog>> response) {
                        // Entries fill rows in the order returned. The first always goes to row 0,
                        // and rows 1 to 3 only when the list is long enough, so a list of two
                        // fills rows 0 and 1. Entries past the fourth are not shown.
                        if (date.equals(requestedDate) && response.isSuccessful()
                                && !response.body().getData().isEmpty()) {

                            setData(response.body().getData().get(0), 0);
                            if (response.body().getData().size() > 1) {
                                setData(response.body().getData().get(1), 1);
                            }
                            if (response.body().getData().size() > 2) {
                                setData(response.body().getData().get(2), 2);
                            }
                            if (response.body().getData().size() > 3) {
                                setData(response.body().getData().get(3), 3);
                            }
                        }
                    }

                    // On a network failure the rows keep the loading text set by loadData.
                    @Override
                    public void onFailure(Call<BaseListModel<StudentLog>> call, Throwable t) {
                    }
                });
    }

    /**
     * A null bean puts the loading text in all three views of the row. Otherwise the status keeps
     * its first character and lowercases the rest, so PICKED becomes Picked, and the time is
     * formatted by Helper from created_at.
     */
    private void setData(@Nullable StudentLog bean, int index) {
        logStatuses[index].setText(
                bean == null ? getString(R.string.loading) : bean.getBus_status().substring(0, 1) +
                        bean.getBus_status().substring(1).toLowerCase());
        logTimes[index].setText(
                bean == null ? getString(R.string.loading) : Helper.getReadableDateTime(bean.getCreated_at()));
        logLocations[index].setText(
                bean == null ? getString(R.string.loading) : bean.getLocation_text());
        // The location view is selected so that a long place name can scroll as a marquee if the
        // layout allows it.
        logLocations[index].setSelected(true);
    }

    /**
     * This is the only place the student argument is set, and loadData reads it for every
     * request. The arguments outlive a fragment that the system recreates.
     */
    public static CalenderFragment newInstance(Student student) {
        CalenderFragment fragment = new CalenderFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("student", student);
        fragment.setArguments(arguments);
        return fragment;
    }



}
