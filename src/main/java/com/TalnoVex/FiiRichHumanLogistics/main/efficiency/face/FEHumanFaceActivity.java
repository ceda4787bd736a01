/*
 * Hub screen for face features: each of six tappable entries opens another activity with a
 * right-to-left slide-in while this screen holds in place. The face access control and attendance
 * status strings stored in preferences decide two things: whether the signature entry is shown,
 * and which extras the signature screen receives.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.FacePermissionActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.Objects;

/**
 * The activity is the click listener for every entry, so onClick tells taps apart by view id.
 */
public class FEHumanFaceActivity extends MainApplication implements View.OnClickListener {

    private static final String TAG = "[FMP]" + FEHumanFaceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById call there looks up
        // views in this layout.
        setContentView(R.layout.fragment_humanface);

        initView();
    }

    private void initView() {
        initToolbar();
        this.findViewById(R.id.face_attendance).setOnClickListener(this);
        this.findViewById(R.id.face_access).setOnClickListener(this);
        this.findViewById(R.id.face_application).setOnClickListener(this);
        this.findViewById(R.id.face_sign).setOnClickListener(this);
        this.findViewById(R.id.face_permission).setOnClickListener(this);
        this.findViewById(R.id.face_myface).setOnClickListener(this);
        // Hide the signature entry when both face access control and attendance are already set up
        if (PreferencesUtil.getFaceAccessControlStatus(this).equals("1") &&
                PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")) {
            // The check runs only from onCreate, so a status change made while this screen is open
            // shows only after the activity is recreated.
            this.findViewById(R.id.face_sign_layout).setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        // The toolbar is installed first so that getSupportActionBar below returns it instead of
        // null.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            // The up arrow shown here is reported as android.R.id.home and is handled in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Opens the target screen with no extras; used by the entries whose screens need no flag.
     */
    private void toActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // overridePendingTransition is called right after startActivity so the slide-in animation
        // applies to that launch.
        Objects.requireNonNull(this).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Sends the up arrow through onBackPressed, so it acts the same as the back key.
                onBackPressed();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_myface: {
                toActivity(FMFaceActivity.class);
                break;
            }
            case R.id.face_sign: {
                Intent intent = new Intent(this, FMSignatureActivity.class);
                // The attendance status is checked first, so if both statuses are "2" the extras
                // are id 2 and pageId 5. If neither is "2", the signature screen opens with no
                // extras.
                if (PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")) {
                    intent.putExtra("id", 2);
                    intent.putExtra("pageId", 5);
                }
                else if (PreferencesUtil.getFaceAccessControlStatus(this).equals("2")) {
                    intent.putExtra("id", 3);
                    intent.putExtra("pageId", 7);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            }
            case R.id.face_permission: {
                toActivity(FacePermissionActivity.class);
                break;
            }
            case R.id.face_attendance: {
                Intent intent = new Intent(this, FaceAttendanceActivity.class);
                // The attendance screen is opened with attendanceFlag 1, unlike the entries
                // started through toActivity.
                intent.putExtra("attendanceFlag", 1);
                startActivity(intent);
                Objects.requireNonNull(this).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            }
            case R.id.face_access: {
                Intent intent = new Intent(this, FaceAccessControlActivity.class);
                // Mirrors the attendance entry, passing accessFlag 1 to the access control screen.
                intent.putExtra("accessFlag", 1);
                startActivity(intent);
                Objects.requireNonNull(this).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            }
            case R.id.face_application: {
                toActivity(FaceApplicationActivity.class);
                break;
            }
            // Taps on views without a matching id are ignored.
            default: {
                break;
            }
        }
    }
}
