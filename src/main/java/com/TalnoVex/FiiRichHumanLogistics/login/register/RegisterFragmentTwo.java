/*
 * Second registration page: checks the code the user typed against the phone number saved in the
 * "register" preferences and moves the host activity on to page 2 when the check reports success.
 * The "step1" flag written on the first page decides what a tap does. If the first step is done,
 * the code is verified and "step2" is recorded. If it is not done, the user is sent back to page
 * 0. setParent must be called before a tap for either page change to happen.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;

import java.util.Objects;

public class RegisterFragmentTwo extends MainFraApplication {
    private static final String TAG = "[FMP]" + RegisterFragmentTwo.class.getSimpleName();
    private View root;
    private SharedPreferences sp;
    private EditText et_checkNum;
    private RegisterActivity registerActivity;

    /**
     * Without this call registerActivity stays null and every tap only writes preferences or shows
     * toasts, with no page change.
     */
    public void setParent(RegisterActivity registerActivity) {
        Log.d(TAG, "-----------setParent()-----------");
        this.registerActivity = registerActivity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same "register" file that holds the "step1" flag and the saved phone number read in the
        // click handler.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("register", Context.MODE_PRIVATE);
        // The inflated view is kept across calls, so a second onCreateView returns the same root,
        // and the field lookups and the listener are simply bound again to it.
        if (root == null) {
            root = inflater.inflate(R.layout.activity_register_two, container, false);
        }

        et_checkNum = root.findViewById(R.id.et_register_code);
        Button btn_ok = root.findViewById(R.id.btn_register_ok);
        btn_ok.setOnClickListener(listener);

        return root;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_register_ok) {
                // step1: 1 = first step done, 10 = not yet done
                if (sp.getInt("step1", 10) == 1) {
                    if (et_checkNum.getText().toString().equals("")) {
                        Toast.makeText(getContext(), getString(R.string.portrait_phone_warnEmpty2), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CaptchaUtil captchaUtil = new CaptchaUtil(getContext());
                    // The phone comes from the preferences, defaulting to empty when the first
                    // page never stored one.
                    captchaUtil.VerifyCaptcha(et_checkNum.getText().toString(), sp.getString("phone", ""));
                    captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                        @Override
                        public void MyClick(int step) {
                            // Only a callback value of 1 counts as success; any other value leaves
                            // the page where it is and "step2" unset.
                            if (step == 1) {
                                sp.edit().putInt("step2", step).apply();
                                if (registerActivity != null) {
                                    registerActivity.translateToPage(2);
                                    // Dropping the reference makes later callbacks or taps unable
                                    // to navigate again until setParent is called anew.
                                    registerActivity = null;
                                }
                            }
                        }
                    });

                } else if (sp.getInt("step1", 10) == 10) {
                    Toast.makeText(getContext(), getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                    if (registerActivity != null) {
                        registerActivity.translateToPage(0);
                    }
                }
            }
        }
    };
}
