/*
 * Shows the "mine" tab: the signed-in staff member's portrait, name, staff number and BU, read
 * from stored preferences. It also holds entries that open the portrait, team list, message,
 * device, company, help and question screens. onCreateView inflates the layout, creates the
 * presenter and wires every entry to one shared click listener. onStart refills the profile fields
 * each time the fragment becomes visible, so changes stored by other screens show on return.
 * Logout is confirmed in a dialog and then handed to the presenter along with the device's
 * ANDROID_ID.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.company.FMCompanyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.device.FMDeviceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.help.FMHelpActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.message.FMMessageActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.question.FMQuestionActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class MainFragment_Mine extends MainFraApplication implements MainFragment_Mine_Contract.View {

    private static final String TAG = "[FMP]" + MainFragment_Mine.class.getSimpleName();
    private MainFragment_Mine_Contract.Presenter mPresenter;
    /**
     * Opened on the same "FiiRichHumanInfo" file that the presenter clears on logout.
     */
    private SharedPreferences sp;

    private ImageViewForRoundByXfermode portrait;
    private TextView name, staffId, buName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // requireNonNull throws at once if the fragment has no host activity at this point.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The presenter is built here and stored through setPresenter, so mPresenter is set before
        // any click can reach the logout path.
        setPresenter(new MainFragment_Mine_Presenter(getContext(), this));

        // permitAll lifts StrictMode's checks for the current thread, which is the main thread
        // here, so disk and network calls made on it are no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //圓形頭像
        portrait = (ImageViewForRoundByXfermode) rootView.findViewById(R.id.mine_portrait);
        //姓名
        name = (TextView) rootView.findViewById(R.id.mine_name);
        //員工號
        staffId = (TextView) rootView.findViewById(R.id.mine_staffId);
        //BU
        buName = (TextView) rootView.findViewById(R.id.mine_bu);
        //團隊名單
        TextView teamlist = (TextView) rootView.findViewById(R.id.mine_teamlist);
        //消息
        TextView message = (TextView) rootView.findViewById(R.id.mine_message);
        //設備授權
        TextView device = (TextView) rootView.findViewById(R.id.mine_device);
        //企業資訊
        TextView company = (TextView) rootView.findViewById(R.id.mine_company);
        // Per the listener below, the response entry opens the help screen and the question entry
        // opens the question screen.
        TextView response = (TextView) rootView.findViewById(R.id.mine_response);
        TextView question = (TextView) rootView.findViewById(R.id.mine_question);
        //登出
        TextView exit = (TextView) rootView.findViewById(R.id.mine_exit);

        // All eight views share one listener, which picks the action by view id.
        portrait.setOnClickListener(listener);
        teamlist.setOnClickListener(listener);
        message.setOnClickListener(listener);
        device.setOnClickListener(listener);
        company.setOnClickListener(listener);
        response.setOnClickListener(listener);
        question.setOnClickListener(listener);
        exit.setOnClickListener(listener);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "-----------onStart()-----------");

        // A stored path counts as absent when it is empty or the literal text "null", and then the
        // bundled default image is loaded. When a path is present, the same default image shows
        // while loading and if the load fails.
        if (!PreferencesUtil.getStaffPicPath(getContext()).equals("null") && !PreferencesUtil.getStaffPicPath(getContext()).isEmpty())
            Picasso.with(getContext()).load(PreferencesUtil.getStaffPicPath(getContext())).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
        else
            Picasso.with(getContext()).load(R.drawable.mine_portrait).into(portrait);
        // A stored name equal to the text "null" counts as unset, and a prompt string is shown in
        // its place.
        if (PreferencesUtil.getName(getContext()).equals("null"))
            name.setText(R.string.main_mine_complete_material);
        else
            name.setText(PreferencesUtil.getName(getContext()));
        // An unset staff id likewise shows the main_mine_bind_staffid string instead.
        if (PreferencesUtil.getStaffId(getContext()).equals("null"))
            staffId.setText(R.string.main_mine_bind_staffid);
        else
            staffId.setText(PreferencesUtil.getStaffId(getContext()));
        // BU has no prompt text, so an unset value simply empties the field.
        if(PreferencesUtil.getBUName(getContext()).equals("null"))
            buName.setText("");
        else
            buName.setText(PreferencesUtil.getBUName(getContext()));
    }

    @Override
    public void setPresenter(MainFragment_Mine_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * A single handler serves every entry. Each navigation case starts its activity, then
     * overrides the transition so the new screen slides in from the right while the current one
     * holds.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //頭像
                case R.id.mine_portrait:
                    startActivity(new Intent(getActivity(), FMPortraitActivity.class));
                    // requireNonNull throws if the fragment has been detached between the tap and
                    // this call.
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                //團隊名單
                case R.id.mine_teamlist:
                    startActivity(new Intent(getActivity(), FMTeamListActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                //消息通知
                case R.id.mine_message:
                    startActivity(new Intent(getActivity(), FMMessageActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                //設備授權
                case R.id.mine_device:
                    startActivity(new Intent(getActivity(), FMDeviceActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                //企業資訊
                case R.id.mine_company:
                    startActivity(new Intent(getActivity(), FMCompanyActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.mine_response:
                    startActivity(new Intent(getActivity(), FMHelpActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.mine_question:
                    startActivity(new Intent(getActivity(), FMQuestionActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                //登出
                case R.id.mine_exit:
                    // Yes reads the device's ANDROID_ID and passes it to logout. Because
                    // setCanceledOnTouchOutside(false) is set on the shown dialog, a tap outside
                    // does not dismiss it.
                    new AlertDialog.Builder(getContext()).setMessage(R.string.exit_message).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ANDROID_ID is read at tap time from the host activity's content
                            // resolver.
                            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
                            // The presenter shows the loading indicator and posts the logout
                            // request.
                            mPresenter.logout(android_id);
                        }
                    }).setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                        // No only closes the dialog and does nothing else.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show().setCanceledOnTouchOutside(false);
                    break;
            }
        }
    };
}
