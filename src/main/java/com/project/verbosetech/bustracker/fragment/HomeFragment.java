/*
 * Shows the user's students in a swipe-to-refresh list, first from the copy cached in shared
 * preferences and then from the server. onViewCreated fills the list from the cache, attaches the
 * adapter and starts one load. Each successful load replaces the list contents, notifies the
 * adapter and writes the result back to the cache. A refresh empties the list, restores the list
 * view and loads again, and tapping a student opens its detail screen.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.activity.StudentDetailActivity;
import com.project.verbosetech.bustracker.adapter.StudentAdapter;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.listener.StudentSelectionListener;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseRecyclerFragment {
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;

    private ArrayList<Student> studentList;
    private StudentAdapter adapter;
    private int pageNo = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached students appear at once, before the network answers; this same list instance is
        // handed to the adapter and is later refilled in place rather than replaced.
        studentList = Helper.getStudents(sharedPreferenceUtil);
        adapter = new StudentAdapter(getContext(), studentList, new StudentSelectionListener() {
            @Override
            public void OnStudentSelected(Student student) {
                startActivity(StudentDetailActivity.newIntent(getContext(), student));
            }
        });
        recyclerView.setAdapter(adapter);

        // The spinner is switched on right after the request is queued; the callback switches it
        // off again.
        loadItems();
        swipeRefresh.setRefreshing(true);
        emptyViewText.setText(getString(R.string.empty_home));
    }

    @Override
    void onRecyclerViewScrolled() {
    }

    private void loadItems() {

        isLoading = true;

        // The value stored under "tpapi key" goes with the request, and isLoading stays true until
        // one of the two callbacks below runs.
        busService.students(sharedPreferenceUtil.getStringPreference("tpapi key", null)).enqueue(new Callback<ArrayList<Student>>() {
            @Override
            public void onResponse(Call<ArrayList<Student>> call, Response<ArrayList<Student>> response) {
                isLoading = false;
                // Only a successful response with an empty body marks the data as complete; a
                // failed or non-successful call leaves allDone false.
                allDone = response.isSuccessful() && response.body().isEmpty();
                // All view work is skipped when swipeRefresh is null; a non-successful response
                // keeps the list already shown and does not overwrite the cache.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    if (response.isSuccessful()) {
                        studentList.clear();
                        studentList.addAll(response.body());
                        adapter.notifyDataSetChanged();
                        // Storing the fresh list lets the next start, and other screens that read
                        // Helper.getStudents, use it without waiting for the network.
                        Helper.setStudents(sharedPreferenceUtil, studentList);
                    }
                    // Reached after any response, the empty view replaces the list only when
                    // neither the cache nor the server left anything to show.
                    if (studentList.isEmpty()) {
                        emptyViewContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Student>> call, Throwable t) {
                isLoading = false;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    if (studentList.isEmpty()) {
                        emptyViewContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    void onSwipeRefresh() {
        pageNo = 1;
        // Because the list is emptied before reloading, a failed refresh ends with an empty list,
        // so onFailure shows the empty view instead of stale rows.
        studentList.clear();
        adapter.notifyDataSetChanged();
        allDone = false;
        loadItems();
        // These run right after the request is queued and before its callback, so the list view is
        // reset first and the callback can still switch back to the empty view.
        emptyViewContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
