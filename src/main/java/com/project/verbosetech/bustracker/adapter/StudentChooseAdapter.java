/*
 * Shows a list of students in a RecyclerView, one row per student with its name and class, and
 * passes the tapped student to a StudentSelectionListener. The adapter keeps the caller's list
 * itself, so changes to it appear only after the adapter is notified of them.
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
import com.project.verbosetech.bustracker.listener.StudentSelectionListener;
import com.project.verbosetech.bustracker.model.Student;

import java.util.ArrayList;

/**
 * One row a student (name and class); a tap hands the student to the listener.
 */
public class StudentChooseAdapter extends RecyclerView.Adapter<StudentChooseAdapter.MyHolder> {

    /**
     * Used only to get a LayoutInflater for the rows.
     */
    private Context context;
    private ArrayList<Student> dataList;
    private StudentSelectionListener studentSelectionListener;

    public StudentChooseAdapter(Context context, ArrayList<Student> dataList, StudentSelectionListener studentSelectionListener) {
        this.context = context;
        this.dataList = dataList;
        this.studentSelectionListener = studentSelectionListener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row gets the right layout parameters.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_student_choose, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, int i) {
        // Rows are recycled, so both texts are set on every bind to overwrite the previous
        // student's.
        myHolder.name.setText(dataList.get(i).getName());
        myHolder.classs.setText(dataList.get(i).getClasss());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        /**
         * classs is the view that shows the class and section.
         */
        private TextView name, classs;

        MyHolder(View view) {
            super(view);
            name = view.findViewById(R.id.student_name);
            classs = view.findViewById(R.id.class_section);
            // Set once per holder rather than per bind, and the position is looked up at tap time,
            // so the click follows the row as it is rebound to other students.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes up while a row is being removed or the data changed before
                    // the next layout; such taps are dropped.
                    if (position != RecyclerView.NO_POSITION)
                        studentSelectionListener.OnStudentSelected(dataList.get(position));
                }
            });
        }
    }
}
