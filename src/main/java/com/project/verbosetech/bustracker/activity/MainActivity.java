/*
 * Shows either a sign-in screen or the drawer screen, depending on whether a key is stored under
 * "tpapi key". showSignIn posts the mobile number to BusService.login. On success it stores the
 * key and the guardian, then calls showMain(true). showMain builds the drawer and, on a first
 * start, fetches the settings before putting HomeFragment in the container; later drawer picks
 * swap screens through show. onCreate sets sharedPreferenceUtil and busService before either
 * screen uses them, and drawerLayout stays null until showMain runs, which onCreateOptionsMenu
 * relies on.
 */
package com.project.verbosetech.bustracker.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.fragment.AboutSchoolFragment;
import com.project.verbosetech.bustracker.fragment.ContactFragment;
import com.project.verbosetech.bustracker.fragment.HomeFragment;
import com.project.verbosetech.bustracker.fragment.LocationFragment;
import com.project.verbosetech.bustracker.fragment.NotificationsFragment;
import com.project.verbosetech.bustracker.fragment.ProfileFragment;
import com.project.verbosetech.bustracker.fragment.SettingsFragment;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.LoginResponse;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: signs the guardian in when no key is stored, then fetches the school's settings and
 * shows the students. The drawer reaches every screen, the bar's action the notifications.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds the key, the guardian and the settings that the screens read back.
     */
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Built from ApiUtils' shared client, whose callback executor posts answers to the main
     * thread, so these callbacks may touch views directly.
     */
    private BusService busService;
    /**
     * Null while the sign-in layout is shown; set by showMain.
     */
    private DrawerLayout drawerLayout;
    /**
     * Ties the drawer to the action bar's home button and consumes that button's taps in
     * onOptionsItemSelected.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        busService = ApiUtils.getClient().create(BusService.class);
        // The null default means no key was ever stored; a stored key of any value skips sign-in.
        if (sharedPreferenceUtil.getStringPreference("tpapi key", null) == null) {
            showSignIn();
        } else {
            // A null bundle means a fresh launch. After recreation, such as a rotation, the
            // fragment manager restores the previous screen, so settings are not fetched again and
            // no new home screen replaces it.
            showMain(savedInstanceState == null);
        }
    }

    private void showSignIn() {
        setContentView(R.layout.activity_sign_in);
        final EditText mobileNumber = findViewById(R.id.mobileNumber);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input of spaces alone count as empty, so it never reaches the
                // server.
                String number = mobileNumber.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(MainActivity.this, R.string.validation_required_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown until either callback below hides it.
                progressBar.setVisibility(View.VISIBLE);
                HashMap<String, String> request = new HashMap<>();
                request.put("mobile_number", number);
                busService.login(request).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Any non-2xx answer, such as 401 or 404, counts as a refusal; the body is
                        // read only in this branch, where Retrofit parsed it.
                        if (response.isSuccessful()) {
                            // Stored before showMain so that later calls can send it; onCreate
                            // checks this same key on the next launch to skip sign-in.
                            sharedPreferenceUtil.setStringPreference("tpapi key", response.body().getToken());
                            Helper.setGuardian(sharedPreferenceUtil, response.body().getGuardian());
                            // Passes true so this path always fetches settings and opens home, as
                            // a fresh launch does.
                            showMain(true);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.sign_in_refused, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Reached on network or parsing errors, as opposed to a refusal by the
                        // server.
                        Toast.makeText(MainActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showMain(boolean firstStart) {
        // Replaces the whole content view, so when called after sign-in the sign-in layout and its
        // views are gone.
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // Needs an action bar from the theme; the home button it enables is what opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Draws the drawer icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // The options menu was built while drawerLayout was null, so it is empty; rebuilding it
        // now adds the notifications action.
        invalidateOptionsMenu();
        if (firstStart) {
            // The screens read the stored settings, so home opens once they are fetched; without
            // an answer it opens with those stored before.
            busService.settings().enqueue(new Callback<SettingResponse>() {
                @Override
                public void onResponse(Call<SettingResponse> call, Response<SettingResponse> response) {
                    if (response.isSuccessful()) {
                        Helper.setSettings(sharedPreferenceUtil, response.body());
                    }
                    // Home opens whether or not the answer succeeded; only a successful one
                    // overwrites the stored settings.
                    show(new HomeFragment(), R.string.home);
                }

                @Override
                public void onFailure(Call<SettingResponse> call, Throwable t) {
                    show(new HomeFragment(), R.string.home);
                }
            });
        }
    }

    private void show(Fragment fragment, int title) {
        setTitle(title);
        // Replace removes whatever screen is in the container. No back-stack entry is added, so
        // Back leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An item id not listed here changes nothing, but the drawer still closes and the
        // selection is reported as handled.
        switch (item.getItemId()) {
            case R.id.nav_home:
                show(new HomeFragment(), R.string.home);
                break;
            case R.id.nav_profile:
                show(new ProfileFragment(), R.string.profile);
                break;
            case R.id.nav_location:
                show(new LocationFragment(), R.string.pickup_drop);
                break;
            case R.id.nav_settings:
                show(new SettingsFragment(), R.string.settings);
                break;
            case R.id.nav_contact:
                show(new ContactFragment(), R.string.contact_us);
                break;
            case R.id.nav_about:
                show(new AboutSchoolFragment(), R.string.about_school);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The actions belong to the signed-in screens only.
        if (drawerLayout != null) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked first so that the home button toggles the drawer instead of falling through to
        // the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_notifications) {
            // Shown as a dialog over the current screen rather than swapped into the container, so
            // the screen below stays; the tag names it in the fragment manager.
            new NotificationsFragment().show(getSupportFragmentManager(), "notifications");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
