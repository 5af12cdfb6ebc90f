/*
 * Displays StudentLog entries in a RecyclerView, one row each: the bus status as the title, the
 * location text as the body and the creation time, formatted by Helper.getReadableDateTime, as the
 * time line. The adapter only reads the list it is given and never changes it.
 */
package com.project.verbosetech.bustracker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.model.StudentLog;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyHolder> {

    private ArrayList<StudentLog> dataList;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<StudentLog> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches each row view itself.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.notification_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, int i) {
        myHolder.setData(dataList.get(i));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        private TextView title, time, body;

        MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            body = view.findViewById(R.id.body);
            time = view.findViewById(R.id.time);
        }

        public void setData(StudentLog studentLog) {
            title.setText(studentLog.getBus_status());
            body.setText(studentLog.getLocation_text());
            time.setText(Helper.getReadableDateTime(studentLog.getCreated_at()));
            // Marking body and time as selected lets them scroll as a marquee when the layout
            // turns on marquee ellipsizing, so long locations and times can be read in full.
            body.setSelected(true);
            time.setSelected(true);
        }
    }
}
