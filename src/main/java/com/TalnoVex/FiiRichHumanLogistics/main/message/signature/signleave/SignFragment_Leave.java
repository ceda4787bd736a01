/*
 * Fragment that only inflates the leave-signature layout, with no presenter or data loading of its
 * own.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signleave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

public class SignFragment_Leave extends MainFraApplication {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves it to the fragment manager to attach the view to the container.
        return inflater.inflate(R.layout.fragment_message_signature_leave, container, false);
    }

}
