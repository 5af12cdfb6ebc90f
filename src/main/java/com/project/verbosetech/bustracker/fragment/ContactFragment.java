/*
 * Shows the school's phone, email, name and address from stored settings and sends a typed message
 * to the support endpoint. A submit click checks the text, closes the keyboard and builds a
 * request from the stored guardian. submitSupportRequest then posts that request asynchronously.
 * The context field is set in onAttach and cleared in onDetach, and the callbacks check it to tell
 * whether the fragment is still attached.
 */
package com.project.verbosetech.bustracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.SupportRequest;
import com.project.verbosetech.bustracker.model.SupportResponse;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {

    private TextView schoolEmail, schoolPhone, schoolAddress;
    private View submit;
    /**
     * Non-null only between onAttach and onDetach. The network callbacks test it before they touch
     * views or show a toast.
     */
    private Context context;
    private EditText message;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contactus, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        schoolPhone = rootView.findViewById(R.id.schoolPhone);
        schoolEmail = rootView.findViewById(R.id.schoolEmail);
        schoolAddress = rootView.findViewById(R.id.schoolAddress);
        message = rootView.findViewById(R.id.message);
        submit = rootView.findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whitespace is trimmed first, so a message of only spaces counts as empty. Such a
                // message just shows the required-message toast and sends nothing.
                String msg = message.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), R.string.validation_required_message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }



                Helper.closeKeyboard(submit);
                // The guardian is read from shared preferences on each click and may be null.
                Guardian guardian = Helper.getGuardian(new SharedPreferenceUtil(getContext()));

                // When no guardian is stored, the literal name and email written here are sent
                // with the message.
                SupportRequest request = new SupportRequest(guardian != null ? guardian.getName() : "Name",
                        guardian != null ? guardian.getEmail() : "email@mail.com", msg);
                submitSupportRequest(request);
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingResponse settings = Helper
                .getSettings(new SharedPreferenceUtil(getContext()));
        if (settings != null) {
            schoolPhone.setText(settings.getMobile_number());
            schoolEmail.setText(settings.getEmail());
            // Name and address share one view on two lines, separated by a newline.
            schoolAddress.setText(String.format("%s\n%s", settings.getSchool_name(), settings.getAddress()));
            schoolPhone.setSelected(true);
            schoolEmail.setSelected(true);
        }

    }

    private void submitSupportRequest(SupportRequest request) {
        // The bar stays visible until a callback runs while the fragment is attached. INVISIBLE
        // keeps the bar's layout space.
        progressBar.setVisibility(View.VISIBLE);
        // A new service instance is built for each submission rather than kept in a field.
        ApiUtils.getClient().create(BusService.class)
                .support(request)
                .enqueue(new Callback<SupportResponse>() {
                    @Override
                    public void onResponse(Call<SupportResponse> call,
                            Response<SupportResponse> response) {
                        // Skipped once detached, so no view or toast is touched after onDetach. The
                        // message is cleared only once the server has taken it.
                        if (context != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (response.isSuccessful()) {
                                message.setText("");
                            }
                            Toast.makeText(getContext(), response.isSuccessful() ? R.string.request_submitted
                                    : R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SupportResponse> call, Throwable t) {
                        // The typed message stays, so that it can be sent again.
                        if (context != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), R.string.request_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
