/*
 * Shows a paged list of student log entries inside a dialog fragment, fetched with
 * BusService.notifications using the stored API key and a page number. onCreateView builds the
 * RecyclerView over an empty list and adds a scroll listener. onViewCreated requests the first
 * page, and the scroll listener requests each later page once the last row is on screen. loadItems
 * and its callbacks share isLoading, allDone, pageNo and the notifications list. mContext is set
 * in onAttach and cleared in onDetach, and it tells a late callback whether the views may still be
 * touched.
 */
package com.project.verbosetech.bustracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.NotificationAdapter;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.BaseListModel;
import com.project.verbosetech.bustracker.model.StudentLog;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends DialogFragment{
    /**
     * isLoading stops a second request while one is in flight. allDone is set once a successful
     * page comes back empty, and after that scrolling asks for nothing more.
     */
    private boolean isLoading, allDone;
    private TextView emptyText;
    private ArrayList<StudentLog> notifications;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;
    private NotificationAdapter adapter;
    /**
     * Non-null only between onAttach and onDetach. Both callbacks return early when it is null, so
     * a response that arrives after detach changes no views.
     */
    private Context mContext;
    /**
     * Pages start at 1. The scroll listener increments this before each further load, and a load
     * that fails takes it back, so that the same page is asked for again.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onViewCreated calls loadItems.
        busService = ApiUtils.getClient().create(BusService.class);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_recycle_layout, container, false);
        emptyText = view.findViewById(R.id.emptyText);
        RecyclerView recyclerView = view.findViewById(R.id.notification_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                boolean reachedLastItem = false;
                // With no children laid out, reachedLastItem stays false, so an empty list never
                // pages on scroll. Example: with 20 items, if the last laid-out child is at
                // position 19, then 19 == 20 - 1 and the next page is loaded.
                if(layoutManager.getChildCount() > 0)
                    reachedLastItem = layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1)) == adapter.getItemCount() - 1;

                // load the next page once the last item is visible
                if(reachedLastItem && !isLoading && !allDone){
                    // Incremented before loadItems because loadItems reads pageNo to build the
                    // request. For example, page 1 is shown, this sets pageNo to 2, and page 2 is
                    // requested.
                    pageNo++;
                    loadItems();
                }
            }
        });
        // The callback appends to this list and then calls notifyDataSetChanged on the adapter
        // built from it.
        notifications = new ArrayList<>();
        adapter = new NotificationAdapter(getContext(), notifications);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toast.makeText(mContext, "Loading..", Toast.LENGTH_SHORT).show();
        // First load, for pageNo 1.
        loadItems();
    }

    private void loadItems(){
        // Set before the request is queued and cleared in both callbacks, so the scroll listener
        // cannot start an overlapping load.
        isLoading = true;
        busService.notifications(sharedPreferenceUtil.getStringPreference("tpapi key", null),pageNo)
                .enqueue(new Callback<BaseListModel<StudentLog>>() {
                    @Override
                    public void onResponse(Call<BaseListModel<StudentLog>> call, Response<BaseListModel<StudentLog>> response) {
                        isLoading = false;
                        // The rollback runs before the mContext check, so the page counter stays
                        // right even when the fragment has already been detached.
                        if(!response.isSuccessful())
                            pageNo--;
                        if(mContext == null)
                            return;
                        if(response.isSuccessful()) {
                            // An empty page marks the end. For example, if page 3 returns no
                            // entries, allDone becomes true, nothing is appended and pageNo stays
                            // 3.
                            allDone = response.body().getData().isEmpty();
                            if(!allDone){
                                notifications.addAll(response.body().getData());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The empty text depends on the whole list, not on this page. A failed or
                        // empty later page therefore never hides rows that are already shown.
                        emptyText.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<BaseListModel<StudentLog>> call, Throwable t) {
                        isLoading = false;
                        // Same rollback as for an unsuccessful response, so the next scroll asks
                        // for this page again.
                        pageNo--;
                        if(mContext == null)
                            return;
                        emptyText.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
