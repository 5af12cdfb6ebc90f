/*
 * Shows the driver, bus and school contact details of one student's route and opens the dialer for
 * the driver or the school. onCreateView binds the text views and the two dial buttons, and
 * onViewCreated reads the student from the arguments and fills the views. Each dial button reads
 * its number from the text its view shows, so a button does nothing while that view is empty.
 */
package com.project.verbosetech.bustracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;

public class ContactsFragment extends Fragment {

    /**
     * Unlike the other fragments here, this one reads the student in onViewCreated. A null student
     * leaves every field unset.
     */
    private Student student;
    private TextView driver_name;
    private TextView bus_number;
    private TextView licence_num;
    private TextView helper_name;
    private TextView contact_number;
    private TextView school_num;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.school_details_tab, container, false);

        driver_name = rootView.findViewById(R.id.driver_name);
        bus_number = rootView.findViewById(R.id.bus_number);
        licence_num = rootView.findViewById(R.id.licence_num);
        helper_name = rootView.findViewById(R.id.helper_name);
        contact_number = rootView.findViewById(R.id.contact_number);
        school_num = rootView.findViewById(R.id.school_num);

        rootView.findViewById(R.id.dialDriver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                if (!TextUtils.isEmpty(contact_number.getText())){
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", contact_number.getText().toString(), null));
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.dialSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(school_num.getText())){
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", school_num.getText().toString(), null));
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is null unless newInstance set it, so the fragment has to be created
        // through that method.
        student = (Student) getArguments().getSerializable("student");

        // Every detail is filled only when route, bus and driver are all present. If any one is
        // missing, even the school number stays unset.
        if (student != null && student.getRoute() != null &&
                student.getRoute().getBus() != null &&
                student.getRoute().getDriver() != null) {
            driver_name.setText(student.getRoute().getDriver().getName());
            bus_number.setText(student.getRoute().getBus().getBus_number());
            licence_num.setText(student.getRoute().getDriver().getLicense());
            contact_number.setText(student.getRoute().getDriver().getMobile_number());

            // Single-school mode takes the number from stored settings and skips it when it is
            // null. Otherwise the student's school supplies it, if present.
            if (ApiUtils.isSingleSchool()) {
                SettingResponse settings = Helper
                        .getSettings(new SharedPreferenceUtil(getContext()));
                if (settings != null){
                    if (settings.getMobile_number() != null){
                        school_num.setText(settings.getMobile_number());
                    }
                }

            } else if (student.getSchool() != null) {
                school_num.setText(student.getSchool().getMobile_number());
            }
        }

    }

    /**
     * This is the only place the student argument is set; without it, onViewCreated fills
     * nothing. The arguments outlive a fragment that the system recreates.
     */
    public static ContactsFragment newInstance(Student student){
        ContactsFragment fragment = new ContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("student", student);
        fragment.setArguments(arguments);
        return fragment;
    }

}
