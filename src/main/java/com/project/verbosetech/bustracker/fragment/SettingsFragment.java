/*
 * Lets the guardian choose which of four notification types to receive and the pickup and drop
 * reminder distances, then sends them to the server with BusService.updateGuardian. The guardian
 * is read from preferences in onCreate, and onViewCreated fills the checkboxes and texts from it.
 * onClick handles the select-all toggle, the done button and the two reminder dialogs. Both
 * dialogs edit the shared guardian object in place. updateCall builds a GuardianUpdateRequest from
 * the guardian's reminders, the current checkbox states and the Firebase token, and a successful
 * reply is stored back in preferences.
 */
package com.project.verbosetech.bustracker.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.GuardianUpdateRequest;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private CheckBox pickupBox, dropBox, reachedBox, leftBox;
    private TextView selectAllText, pickupReminderText, dropReminderText;
    /**
     * Shared by both dialogs and updateCall. The add and sub buttons change it in place before
     * anything is saved or sent.
     */
    private Guardian guardian;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);
        // Read once per fragment creation. onViewCreated and the dialogs all read their starting
        // values from this object.
        guardian = Helper.getGuardian(sharedPreferenceUtil);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.settings_layout, container, false);
        pickupBox = view.findViewById(R.id.pickupbox);
        dropBox = view.findViewById(R.id.dropbox);
        reachedBox = view.findViewById(R.id.reachedbox);
        leftBox = view.findViewById(R.id.leftbox);
        progressBar = view.findViewById(R.id.progressBar);
        pickupReminderText = view.findViewById(R.id.pickupReminderText);
        dropReminderText = view.findViewById(R.id.dropReminderText);
        selectAllText = view.findViewById(R.id.select_all);
        selectAllText.setOnClickListener(this);
        view.findViewById(R.id.pickup_change).setOnClickListener(this);
        view.findViewById(R.id.drop_change).setOnClickListener(this);
        view.findViewById(R.id.done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dropReminderText.setText(String.format(getString(R.string.reminder_drop),guardian.getDrop_reminder()));
        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup),guardian.getPickup_reminder()));
        pickupBox.setChecked(guardian.isNotification_pickup());
        dropBox.setChecked(guardian.isNotification_drop());
        reachedBox.setChecked(guardian.isNotification_reached_school());
        leftBox.setChecked(guardian.isNotification_left_school());
        // The label reads unselect only when all four boxes are checked. For example, with three
        // checked it reads select.
        selectAllText.setText(getString(pickupBox.isChecked() && dropBox.isChecked() && reachedBox.isChecked()
                && leftBox.isChecked() ? R.string.unselect : R.string.select));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_all:
                // The label, not the checkbox states, decides the direction. If all four were
                // checked by hand, the label still reads select, so a press checks all four again
                // and flips the label to unselect.
                boolean value = selectAllText.getText().toString().equals(getString(R.string.select));
                pickupBox.setChecked(value);
                dropBox.setChecked(value);
                reachedBox.setChecked(value);
                leftBox.setChecked(value);
                // The label is flipped so that the next press does the opposite.
                selectAllText.setText(value ? R.string.unselect : R.string.select);
                break;
            case R.id.done:
                updateCall();
                break;
            case R.id.pickup_change:
                final Dialog pickupDialog = new Dialog(getContext(), R.style.dialog_full_90);
                // The dialog cannot be cancelled or closed by an outside touch, so only skip or
                // set closes it. The guardian is then either restored or saved and sent.
                pickupDialog.setCancelable(false);
                pickupDialog.setCanceledOnTouchOutside(false);
                pickupDialog.setContentView(R.layout.pickup_drop_dialog);
                pickupDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                final TextView pickupDistanceText = pickupDialog.findViewById(R.id.distance);
                // Captured before any add or sub press, so skip can restore the value that was
                // shown when the dialog opened.
                final int pickupReminder = guardian.getPickup_reminder();
                pickupDistanceText.setText(String.format(getString(R.string.unit_km),guardian.getPickup_reminder()));
                pickupDialog.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add and sub have already changed guardian. Skip restores the earlier
                        // value, so the change does not go out with the next updateCall.
                        guardian.setPickup_reminder(pickupReminder);
                        pickupDialog.dismiss();
                    }
                });
                pickupDialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited guardian is saved to preferences before it is sent. The
                        // request also carries the current checkbox states, including any toggles
                        // not yet sent with done.
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup), guardian.getPickup_reminder()));
                        updateCall();
                        pickupDialog.dismiss();
                    }
                });
                pickupDialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setPickup_reminder(guardian.getPickup_reminder() + 1);
                        pickupDistanceText.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                    }
                });
                pickupDialog.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sub lowers the value only while it is above 3, so the value never drops
                        // below 3 here. For example, 4 becomes 3, and at 3 nothing happens. Add
                        // has no upper limit.
                        if (guardian.getPickup_reminder() > 3) {
                            guardian.setPickup_reminder(guardian.getPickup_reminder() - 1);
                            pickupDistanceText.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                        }
                    }
                });
                pickupDialog.show();
                break;
            case R.id.drop_change:
                final Dialog dropDialog = new Dialog(getContext(), R.style.dialog_full_90);
                dropDialog.setCancelable(false);
                dropDialog.setCanceledOnTouchOutside(false);
                dropDialog.setContentView(R.layout.pickup_drop_dialog);
                dropDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                ((TextView)dropDialog.findViewById(R.id.title)).setText(R.string.set_drop_reminder);
                ((TextView)dropDialog.findViewById(R.id.text2)).setText(R.string.before_drop_point);
                final TextView dropDistanceText = dropDialog.findViewById(R.id.distance);
                // Same restore point as in the pickup dialog; skip writes it back.
                final int dropReminder = guardian.getDrop_reminder();
                dropDistanceText.setText(String.format(getString(R.string.unit_km),guardian.getDrop_reminder()));
                dropDialog.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(dropReminder);
                        dropDialog.dismiss();
                    }
                });
                dropDialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves and sends exactly as the pickup set button does, but refreshes the
                        // drop reminder text.
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        dropReminderText.setText(String.format(getString(R.string.reminder_drop), guardian.getDrop_reminder()));
                        updateCall();
                        dropDialog.dismiss();
                    }
                });
                dropDialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(guardian.getDrop_reminder() + 1);
                        dropDistanceText.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                    }
                });
                dropDialog.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same lower limit of 3 as the pickup dialog.
                        if (guardian.getDrop_reminder() > 3) {
                            guardian.setDrop_reminder(guardian.getDrop_reminder() - 1);
                            dropDistanceText.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                        }
                    }
                });
                dropDialog.show();
                break;
        }
    }

    private void updateCall(){
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The API key is read with a null default. The reminders come from the guardian object, so
        // any dialog edits that were not skipped are included.
        busService.updateGuardian(sharedPreferenceUtil.getStringPreference("tpapi key", null),
                new GuardianUpdateRequest(FirebaseInstanceId.getInstance().getToken(), guardian.getPickup_reminder(),
                        guardian.getDrop_reminder(), pickupBox.isChecked(), dropBox.isChecked(),
                        reachedBox.isChecked(), leftBox.isChecked()))
                .enqueue(new Callback<Guardian>() {
                    @Override
                    public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                        // A null progressBar makes the callback skip the view update and also skip
                        // storing the reply, because the store sits inside this block.
                        if(progressBar !=null) {
                            progressBar.setVisibility(View.INVISIBLE);
                            if(response.isSuccessful())
                                Helper.setGuardian(sharedPreferenceUtil, response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<Guardian> call, Throwable t) {
                        // On failure the preferences are left as they were, while the in-memory
                        // guardian keeps any dialog edits.
                        if(progressBar !=null)
                            progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }
}
