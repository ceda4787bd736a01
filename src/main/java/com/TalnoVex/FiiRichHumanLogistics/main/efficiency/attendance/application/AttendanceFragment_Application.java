/*
 * The application tab of the attendance screen holds three text entries and a nested one-page
 * pager with the field-card list. The field entry opens FieldCardActivity for a result. When that
 * activity returns OK with applicationId 2, the pager moves to its only page and the list reloads.
 * The leave and signature entries start hidden, and signature is shown only when the host intent
 * has page 2 and the user is not flagged as a manager. The host pager calls setFirstLoad when this
 * tab is selected, and it forwards to the list's firstLoad while the inner pager shows page 0.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.FieldCardActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.FieldCard_List_Fragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.leavelist.Leave_List_Fragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AttendanceFragment_Application extends MainFraApplication {

    private static final String TAG = "[FMP]" + AttendanceFragment_Application.class.getSimpleName();

    private ViewPager viewPager;
    private FieldCard_List_Fragment fieldCardListFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_application, container, false);

        TextView leave = view.findViewById(R.id.application_leave);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the class Leave_List_Fragment as an activity. The entry is hidden just
                // below, and no branch in this class shows it again.
                startActivity(new Intent(getActivity(), Leave_List_Fragment.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        leave.setVisibility(View.GONE);

        TextView field = view.findViewById(R.id.application_field);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments, the label keeps its layout text.
            field.setText(bundle.getString("FieldCardName"));
        }
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code lets onActivityResult pick out the return from this screen.
                startActivityForResult(new Intent(getActivity(), FieldCardActivity.class), flagConstants.FieldCard_List_Refresh);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        TextView sign = view.findViewById(R.id.application_sign);
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FMSignatureActivity.class);
                intent.putExtra("id", 1);
                intent.putExtra("pageId", 3);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        // Hidden by default; the page and isManager check at the end of this method may make it
        // visible.
        sign.setVisibility(View.GONE);

        List<Fragment> fragmentList = new ArrayList<>();
        // A new list fragment is created first and then replaced by the one the child manager
        // restored, if any. This way the listener, setFirstLoad and onActivityResult all act on
        // the instance the adapter actually shows.
        fieldCardListFragment = new FieldCard_List_Fragment();
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof FieldCard_List_Fragment) {
                fieldCardListFragment = (FieldCard_List_Fragment) restored;
            }
        }
        fragmentList.add(fieldCardListFragment);
        viewPager = view.findViewById(R.id.application_pager);
        TabLayout tabLayout = view.findViewById(R.id.application_tabLayout);
        // With a single page, the limit is 1, which keeps that page alive.
        viewPager.setOffscreenPageLimit(fragmentList.size());    //缓存页面数量
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "页面切换：" + i);
                // Only index 0 exists, so this fires whenever the list page is selected.
                if (i == 0) {
                    fieldCardListFragment.firstLoad();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // getActivity() is non-null while the view is being created. An absent
        // "isManager" extra counts as 0, meaning not a manager.
        if (getActivity().getIntent().getIntExtra("page", 0) == 2) {
            if (getActivity().getIntent().getIntExtra("isManager", 0) == 1) {
                sign.setVisibility(View.GONE);
            } else {
                sign.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void setFirstLoad() {
        Log.d(TAG, "-----------setFirstLoad()-----------");
        // viewPager is assigned in onCreateView, so this must only be called after the view has
        // been created.
        int currentPageTag = viewPager.getCurrentItem();
        if (currentPageTag == 0) {
            fieldCardListFragment.firstLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are left to super alone.
        if (requestCode == flagConstants.FieldCard_List_Refresh && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "-----------onActivityResult()-----------");
            // An OK result for this request must carry an Intent, because data is read without a
            // null check.
            int applicationId = data.getIntExtra("applicationId", 0);
            // An applicationId of 1 only logs; 2 shows and reloads the field-card list; any other
            // value, including a missing extra read as 0, does nothing more.
            if (applicationId == 1) {
                Log.d(TAG, "-----------translateToPage(请假列表)-----------");
            } else if (applicationId == 2) {
                Log.d(TAG, "-----------translateToPage(外勤列表)-----------");
                viewPager.setCurrentItem(0);
                fieldCardListFragment.reload();
            }
            // Resets the extra on this Intent object to 0 once it has been handled.
            data.putExtra("applicationId", 0);
        }
    }
}
