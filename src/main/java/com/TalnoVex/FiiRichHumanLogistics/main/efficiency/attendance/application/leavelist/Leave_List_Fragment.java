/*
 * Fragment whose view is just an inflated list layout, with no presenter, data loading or
 * listeners.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.leavelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

public class Leave_List_Fragment extends MainFraApplication {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata,container,false);
    }
}
