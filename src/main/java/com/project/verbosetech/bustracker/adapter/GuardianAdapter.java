/*
 * Shows guardians in a RecyclerView, one row per Guardian, with name, relation, phone, email and a
 * picture loaded by Glide. A row's delete control, when shown, starts a server delete call and
 * removes the row from the list at once, without waiting for the reply. The reply only records
 * whether it succeeded, in the "tprefresh_guardian" boolean preference.
 */
package com.project.verbosetech.bustracker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuardianAdapter extends RecyclerView.Adapter<GuardianAdapter.MyViewHolder> {

    /**
     * Held by reference, so rows removed through the delete control are also gone from the list
     * the caller passed in.
     */
    private ArrayList<Guardian> dataList; // array of guardians
    private Context context;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public GuardianAdapter(Context context, ArrayList<Guardian> list) {
        this.context = context;
        this.dataList = list;
        // Used by deleteGuardian both to read the "tpapi key" value sent with the request and to
        // store the refresh flag.
        sharedPreferenceUtil = new SharedPreferenceUtil(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view to its parent itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guardian, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.setData(i);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView guardianName, guardianRelation, contactNumber, contactEmail, delete;
        private ImageView guardianImage;

        MyViewHolder(View view) {
            super(view);
            guardianName = view.findViewById(R.id.guardianName);
            guardianRelation = view.findViewById(R.id.guardianRelation);
            contactNumber = view.findViewById(R.id.contactNumber);
            contactEmail = view.findViewById(R.id.contactEmail);
            guardianImage = view.findViewById(R.id.guardianImage);
            delete = view.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read when the tap happens, not at bind time, because earlier
                    // deletions shift rows; NO_POSITION means the holder is no longer tied to an
                    // item, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The Guardian is taken before it is removed so the request still gets its
                        // id; after removal later rows move up one, e.g. deleting index 1 of three
                        // makes the old index 2 the new index 1, which notifyItemRemoved reports
                        // to the view.
                        deleteGuardian(dataList.get(position));
                        dataList.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            });
        }

        public void setData(int pos) {
            Guardian guardian = dataList.get(pos);
            guardianName.setText(guardian.getName());
            guardianRelation.setText(guardian.getRelation());
            contactNumber.setText(guardian.getMobile_number());
            contactEmail.setText(guardian.getEmail());
            Glide.with(context).load(guardian.getImage_url()).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(guardianImage);
            // Delete is hidden on the first row and for any guardian with no parent guardian id,
            // e.g. a row at position 2 whose parent id is null shows no delete control.
            delete.setVisibility((pos == 0 || guardian.getParent_guardian_id() == null) ? View.GONE : View.VISIBLE);
        }

        private void deleteGuardian(Guardian guardian) {
            // Enqueued asynchronously with the "tpapi key" preference value and the guardian's id;
            // the row has already been removed locally, whatever the outcome.
            ApiUtils.getClient().create(BusService.class).deleteGuardian(sharedPreferenceUtil.getStringPreference("tpapi key", null), guardian.getId()).enqueue(new Callback<Guardian>() {
                @Override
                public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                    // Stores true for a successful HTTP status and false otherwise; a network
                    // failure goes to onFailure instead and leaves the flag unchanged.
                    sharedPreferenceUtil.setBooleanPreference("tprefresh_guardian", response.isSuccessful());
                }

                @Override
                public void onFailure(Call<Guardian> call, Throwable t) {

                }
            });
        }
    }
}
