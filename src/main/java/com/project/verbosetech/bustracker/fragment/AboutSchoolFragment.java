/*
 * Shows the school's image, name and description from the settings that Helper reads out of shared
 * preferences. onCreateView inflates the layout and keeps the three views, and onViewCreated then
 * fills them, so it depends on those fields already being set. When no settings are stored, every
 * view keeps what the layout gives it.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.SettingResponse;

public class AboutSchoolFragment extends Fragment {

    private TextView schoolName, schoolAbout;
    private ImageView schoolImage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.school, container, false);

        schoolImage = rootView.findViewById(R.id.schoolImage);
        schoolName = rootView.findViewById(R.id.schoolName);
        schoolAbout = rootView.findViewById(R.id.schoolAbout);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings come from local storage rather than the network. A null result skips all the
        // filling below.
        SettingResponse settings = Helper.getSettings(new SharedPreferenceUtil(getContext()));
        if (settings != null) {
            // Glide shows the logo drawable until the image at the stored URL has loaded.
            Glide.with(getContext())
                    .load(settings.getImage_url())
                    .apply(new RequestOptions().placeholder(R.drawable.logo))
                    .into(schoolImage);
            schoolName.setText(settings.getSchool_name());
            schoolAbout.setText(settings.getAbout());
            // The selected state is what a TextView needs to scroll its text as a marquee, which
            // happens only if the layout asks for marquee ellipsizing.
            schoolName.setSelected(true);
        }
    }
}
