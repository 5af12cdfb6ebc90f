/*
 * Shows students as cards in a RecyclerView. Tapping a card hands that Student to the
 * StudentSelectionListener. The action button flips the student's bus_service_status between
 * ACTIVE and INACTIVE through BusService.updateStudent. On success the returned Student replaces
 * the list entry and the row is rebound through setData, so the button's look follows the server's
 * answer. The settings, the preference helper and the BusService are set up once in the
 * constructor and shared by every row.
 */
package com.project.verbosetech.bustracker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.listener.StudentSelectionListener;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyHolder> {

    /**
     * Held by reference; a successful status update replaces the entry at that position in place.
     */
    private List<Student> dataSet;
    private Context context = null;
    private StudentSelectionListener studentSelectionListener;
    /**
     * Read once from preferences here and used by setData only when ApiUtils.isSingleSchool() is
     * true; it may be null.
     */
    private SettingResponse settingResponse;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;

    public StudentAdapter(Context context, List<Student> dataSet, StudentSelectionListener studentSelectionListener) {
        this.dataSet = dataSet;
        this.studentSelectionListener = studentSelectionListener;
        this.context = context;
        sharedPreferenceUtil = new SharedPreferenceUtil(this.context);
        busService = ApiUtils.getClient().create(BusService.class);
        settingResponse = Helper.getSettings(sharedPreferenceUtil);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's context, while Glide, colours and strings in setData use the
        // stored context.
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.student_home_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.setData(dataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView name, schoolName, class_section, status;
        private ImageView image;
        private Button studentAction;
        private ProgressBar studentActionProgress;

        MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.student_name);
            schoolName = itemView.findViewById(R.id.schoolName);
            class_section = itemView.findViewById(R.id.class_section);
            status = itemView.findViewById(R.id.status);
            image = itemView.findViewById(R.id.student_image);
            studentAction = itemView.findViewById(R.id.studentAction);
            studentActionProgress = itemView.findViewById(R.id.studentActionProgress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is taken when the tap happens; NO_POSITION means the holder is no
                    // longer bound to an item, so nothing is sent to the listener.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        studentSelectionListener.OnStudentSelected(dataSet.get(position));
                }
            });
            studentAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = getAdapterPosition();
                    // A visible progress bar marks a request in flight for this row, so further
                    // taps are ignored until a callback hides it again.
                    if (pos != RecyclerView.NO_POSITION && studentActionProgress.getVisibility() != View.VISIBLE) {
                        studentActionProgress.setVisibility(View.VISIBLE);
                        HashMap<String, String> studentToUpdate = new HashMap<>();
                        // ACTIVE becomes INACTIVE; any other value, including INACTIVE, becomes
                        // ACTIVE. Only this one field is sent.
                        studentToUpdate.put("bus_service_status", dataSet.get(pos).getBus_service_status().equals("ACTIVE") ? "INACTIVE" : "ACTIVE");
                        // The request carries the "tpapi key" preference value and the student's
                        // id; pos is captured so the callback updates the same index it was sent
                        // for.
                        busService.updateStudent(sharedPreferenceUtil.getStringPreference("tpapi key", null), dataSet.get(pos).getId(), studentToUpdate).enqueue(new Callback<Student>() {
                            @Override
                            public void onResponse(Call<Student> call, Response<Student> response) {
                                // The spinner is hidden for error responses too; only a successful
                                // response changes the data.
                                studentActionProgress.setVisibility(View.INVISIBLE);
                                if (response.isSuccessful()) {
                                    // notifyItemChanged rebinds the row through setData, which
                                    // restyles the button from the new status.
                                    dataSet.set(pos, response.body());
                                    notifyItemChanged(pos);
                                }
                            }

                            @Override
                            public void onFailure(Call<Student> call, Throwable t) {
                                // On network failure only the spinner is hidden; the row keeps its
                                // old status.
                                studentActionProgress.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }

        public void setData(Student student) {

            // Shows the placeholder while the image loads; AUTOMATIC lets Glide choose which form
            // of the image to cache on disk.
            Glide.with(context)
                    .load(student.getImage_url())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(image);

            name.setText(student.getName());
            class_section.setText(student.getClasss());
            class_section.setSelected(true);

            // The school line comes from the shared settings when the app runs in single-school
            // mode and settings exist; otherwise from the student's own school, if it has one.
            // Empty or null text hides the line, e.g. a student with no school outside
            // single-school mode shows no school name.
            String text = "";
            if (ApiUtils.isSingleSchool() && settingResponse != null) {
                text = settingResponse.getSchool_name();
            } else {
                if (student.getSchool() != null)
                    text = student.getSchool().getSchool_name();
            }
            if (TextUtils.isEmpty(text)) {
                schoolName.setVisibility(View.GONE);
            } else {
                schoolName.setVisibility(View.VISIBLE);
                schoolName.setText(text);
                schoolName.setSelected(true);
            }

            status.setText(student.getCurrent_location());
            // The location icon goes on the left of the status text; the drawable id comes from
            // the Student.
            status.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, student.getCurrent_locationIconDrawable()), null, null, null);

            // Present only when the status is exactly "ACTIVE".
            boolean isPresent = student.getBus_service_status().equals("ACTIVE");
            // The button is shown only while the student's current location is "HOME".
            studentAction.setVisibility(student.getCurrent_location().equals("HOME") ? View.VISIBLE : View.GONE);
            // Present rows get grey text, the undo background and the "present" string; all others
            // get the splashTitle colour, the picked_droped background and the "absent" string.
            studentAction.setTextColor(ContextCompat.getColor(context, isPresent ? R.color.grey : R.color.splashTitle));
            studentAction.setBackgroundResource(isPresent ? R.drawable.undo_button_background : R.drawable.picked_droped_bckgrnd);
            studentAction.setText(context.getString(isPresent ? R.string.present : R.string.absent));
        }
    }
}
