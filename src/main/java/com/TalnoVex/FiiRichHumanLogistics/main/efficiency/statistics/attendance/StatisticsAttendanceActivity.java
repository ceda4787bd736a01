/*
 * Displays a static attendance statistics screen: the activity only inflates its layout and
 * attaches no listeners, data or presenter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.attendance;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.TalnoVex.FiiRichHumanLogistics.R;

public class StatisticsAttendanceActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics_attendance);
    }
}
