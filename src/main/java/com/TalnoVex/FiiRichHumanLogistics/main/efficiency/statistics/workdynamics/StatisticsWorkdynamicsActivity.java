/*
 * Activity that shows the workdynamics statistics layout and does nothing else.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.workdynamics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.TalnoVex.FiiRichHumanLogistics.R;

public class StatisticsWorkdynamicsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_statistics_workdynamics);
    }
}
