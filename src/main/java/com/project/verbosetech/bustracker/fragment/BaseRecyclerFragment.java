/*
 * Base for list screens. onCreateView inflates one shared layout holding a vertical list, a
 * pull-to-refresh wrapper and an empty-state text, and forwards every scroll and every refresh to
 * the two abstract hooks that subclasses fill. The fields are package-private, so subclasses in
 * this package fill the list and the empty text directly. They also carry the isLoading and
 * allDone flags, which this class only declares.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.verbosetech.bustracker.R;

/**
 * A list that can be pulled to refresh, with a text shown instead when it is empty. swipeRefresh
 * is null once the view is gone.
 */
public abstract class BaseRecyclerFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    View emptyViewContainer;
    TextView emptyViewText;
    /**
     * Both start false; nothing in this class sets or reads them.
     */
    boolean isLoading, allDone;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_recycler, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        emptyViewContainer = view.findViewById(R.id.emptyViewContainer);
        emptyViewText = view.findViewById(R.id.emptyViewText);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Called for every scroll step, and also with dx and dy both 0 when the visible range
        // changes after a layout, so onRecyclerViewScrolled must be cheap and tolerate repeated
        // calls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onRecyclerViewScrolled();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The other view fields are not cleared, so swipeRefresh is the only one whose null value
        // shows the view no longer exists.
        swipeRefresh = null;
    }

    abstract void onRecyclerViewScrolled();

    abstract void onSwipeRefresh();
}
