/*
 * Lists the main guardian and its sub-guardians using the base class's recyclerView, swipe-refresh
 * and empty view. onViewCreated first shows the guardians cached in preferences by Helper, then
 * asks BusService.guardians for a fresh copy. A successful reply replaces the list and is written
 * back to the cache. onResume triggers the same refresh when the "tprefresh_guardian" preference
 * flag is set. checkAddCapability sends a local broadcast that allows adding guardians when the
 * first entry has no parent guardian.
 */
package com.project.verbosetech.bustracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.GuardianAdapter;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseRecyclerFragment {
    private ArrayList<Guardian> guardianList;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;
    private GuardianAdapter adapter;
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
        // The cached list is shown at once, before the network reply comes back.
        guardianList = Helper.getGuardians(sharedPreferenceUtil);
        adapter = new GuardianAdapter(getContext(), guardianList);
        recyclerView.setAdapter(adapter);
        loadItems();
        // The spinner is turned on by hand for this first load; both callbacks turn it off.
        swipeRefresh.setRefreshing(true);
        emptyViewText.setText(getString(R.string.empty_guardian));
    }

    @Override
    public void onResume() {
        super.onResume();
        if(sharedPreferenceUtil.getBooleanPreference("tprefresh_guardian", false)){
            // The flag is cleared before refreshing, so one setting of it causes exactly one
            // refresh.
            sharedPreferenceUtil.setBooleanPreference("tprefresh_guardian", false);
            onSwipeRefresh();
        }
    }

    @Override
    void onRecyclerViewScrolled() {
    }

    @Override
    void onSwipeRefresh() {
        pageNo = 1;
        // The list is emptied and the empty view is hidden while the reload runs. The callbacks
        // show the empty view again if nothing comes back.
        guardianList.clear();
        adapter.notifyDataSetChanged();
        allDone = false;
        loadItems();
        emptyViewContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadItems(){
        isLoading = true;
        busService.guardians(sharedPreferenceUtil.getStringPreference("tpapi key", null))
                .enqueue(new Callback<Guardian>() {
                    @Override
                    public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                        isLoading = false;
                        // allDone is true only for a successful reply whose sub-guardian list is
                        // non-null and empty.
                        allDone = response.isSuccessful() && response.body().getSub_guardians()!=null && response.body().getSub_guardians().isEmpty();
                        // isLoading and allDone are updated before this check, so the state stays
                        // right even when the views are skipped.
                        if(swipeRefresh == null)
                            return;
                        swipeRefresh.setRefreshing(false);
                        if(response.isSuccessful() && response.body().getSub_guardians()!=null) {
                            guardianList.clear();
                            // The reply object itself is the main guardian and goes first,
                            // followed by its sub-guardians. For example, a main guardian with two
                            // subs gives a list of 3. checkAddCapability relies on index 0 holding
                            // the main guardian.
                            guardianList.add(response.body());
                            guardianList.addAll(response.body().getSub_guardians());
                            adapter.notifyDataSetChanged();
                            Helper.setGuardians(sharedPreferenceUtil, guardianList);
                            checkAddCapability();
                        }
                        // After a failed reply, the cached entries stay on screen. The empty view
                        // appears only when there is nothing at all to show.
                        if(guardianList.isEmpty()) {
                            emptyViewContainer.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Guardian> call, Throwable t) {
                        isLoading = false;
                        if(swipeRefresh == null)
                            return;
                        swipeRefresh.setRefreshing(false);
                        if(guardianList.isEmpty()) {
                            emptyViewContainer.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // only a main guardian (without parent) may add sub guardians
    private void checkAddCapability(){
        // The broadcast goes through LocalBroadcastManager, so only receivers in this app
        // registered for "tpENABLE_ADD" get it. Nothing is sent when the check fails.
        if(guardianList!=null && !guardianList.isEmpty() && guardianList.get(0).getParent_guardian_id()==null)
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("tpENABLE_ADD"));
    }
}
