/*
 * Shows one student, passed in the launching Intent, as a pager of tabs for bus track, calendar
 * and contacts, each built from that student. newIntent is how to start it, because onCreate reads
 * the student back from the same "student" extra. The tab titles come from a string array whose
 * length sets the page count.
 */
package com.project.verbosetech.bustracker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.fragment.BusTrackFragment;
import com.project.verbosetech.bustracker.fragment.CalenderFragment;
import com.project.verbosetech.bustracker.fragment.ContactsFragment;
import com.project.verbosetech.bustracker.model.Student;

/**
 * One student: today's bus track, the calendar of its logs and its contacts, as three tabs.
 */
public class StudentDetailActivity extends AppCompatActivity {

    /**
     * Student is Serializable, so the whole object, including school and route, travels in the
     * extra.
     */
    public static Intent newIntent(Context context, Student student) {
        return new Intent(context, StudentDetailActivity.class).putExtra("student", student);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        // Without this extra the value is null and the next line throws, so start this activity
        // only through newIntent.
        final Student student = (Student) getIntent().getSerializableExtra("student");
        setTitle(student.getName());
        final String[] titles = getResources().getStringArray(R.array.student_tabs);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are fixed; every later position gets the contacts tab, so a
                // longer title array repeats it.
                switch (position) {
                    case 0:
                        return BusTrackFragment.newInstance(student);
                    case 1:
                        return CalenderFragment.newInstance(student);
                    default:
                        return ContactsFragment.newInstance(student);
                }
            }

            @Override
            public int getCount() {
                // The page count follows the title array, not the number of fragment kinds above.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }
}
