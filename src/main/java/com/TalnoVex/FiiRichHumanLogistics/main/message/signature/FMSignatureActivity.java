/*
 * Shows a tabbed sign-off screen whose pages depend on three stored preferences: a manager level
 * and two face-control status strings. onCreate picks one of eight tab layouts, records it in
 * isManager, and adds the chosen fragments to a pager and tab bar in a fixed order. It also
 * attaches a page listener that hands the shared filter icon and batch label to whichever fragment
 * is selected and asks it to load. onResume turns the intent's "id" code into a tab position for
 * that layout, and onPause overwrites the code. Fragments report batch mode through
 * setWaitingBatchStatus, which locks paging, tab clicks, the up arrow and back navigation until it
 * is cleared.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewPagerForRegister;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.SignFragment_FaceAccess;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.SignFragment_FaceAttendance;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.SignFragment_MyFace;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.SignFragment_Visitor;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.SignFragment_Fieldcard;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements each fragment's SignCallback so any of the five pages can call setWaitingBatchStatus
 * here. Only the fragments placed in the current layout are given this activity through
 * setCallback.
 */
public class FMSignatureActivity extends MainApplication implements
        SignFragment_Visitor.SignCallback,
        SignFragment_Fieldcard.SignCallback,
        SignFragment_FaceAttendance.SignCallback,
        SignFragment_FaceAccess.SignCallback,
        SignFragment_MyFace.SignCallback{

    private static final String TAG = "[FMP]" + FMSignatureActivity.class.getSimpleName();

    /**
     * Null until onCreate looks them up; setWaitingBatchStatus checks both for null and skips the
     * one that is not set yet.
     */
    private TabLayout tablayout;
    private ViewPagerForRegister viewpager;

    /**
     * Last value passed to setWaitingBatchStatus, false until a fragment reports otherwise; while
     * it is true onBackPressed does nothing.
     */
    private boolean bCurBatch;
    /**
     * Each fragment is created once per activity instance; after recreation onCreate takes the
     * ones the fragment manager restored instead. The same instances are added to the adapter and
     * driven by onPageSelected, so replacing one here would leave the listener calling a fragment
     * that is not shown.
     */
    private SignFragment_Visitor visitor = new SignFragment_Visitor();
    private SignFragment_Fieldcard fieldcard = new SignFragment_Fieldcard();
    private SignFragment_FaceAttendance attendance = new SignFragment_FaceAttendance();
    private SignFragment_FaceAccess access = new SignFragment_FaceAccess();
    private SignFragment_MyFace myFace = new SignFragment_MyFace();

    /**
     * With batch true the up arrow is hidden, swiping is turned off, and every tab stops taking
     * clicks; with false all three are restored. batch is a boxed Boolean, so a null argument
     * throws on unboxing before anything changes.
     */
    @Override
    public void setWaitingBatchStatus(Boolean batch) {
        bCurBatch = batch;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!batch);
        }

        if(viewpager != null) {
            viewpager.setCanScroll(!batch);
        }

        if (tablayout != null) {
            // The tab bar's first child is cast to LinearLayout and treated as the strip holding
            // one view per tab. Disabling a parent view does not stop its children from taking
            // clicks, so each tab view is made unclickable one by one.
            LinearLayout linearLayout = (LinearLayout)tablayout.getChildAt(0);
            linearLayout.setEnabled(!batch);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearLayout.getChildAt(i).setClickable(!batch);
            }
        }
    }

    /**
     * Layout code from 1 to 8, set by whichever onCreate branch matches. It stays 0 when no branch
     * matches; then the pager gets no adapter, and the switches in onPageSelected and onResume
     * match no case.
     */
    private int isManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_signature);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        // The title is blanked and the up arrow shown at start; setWaitingBatchStatus later hides
        // and restores the arrow.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager has already restored the pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignFragment_Visitor) {
                visitor = (SignFragment_Visitor) fragment;
            } else if (fragment instanceof SignFragment_Fieldcard) {
                fieldcard = (SignFragment_Fieldcard) fragment;
            } else if (fragment instanceof SignFragment_FaceAttendance) {
                attendance = (SignFragment_FaceAttendance) fragment;
            } else if (fragment instanceof SignFragment_FaceAccess) {
                access = (SignFragment_FaceAccess) fragment;
            } else if (fragment instanceof SignFragment_MyFace) {
                myFace = (SignFragment_MyFace) fragment;
            }
        }
        // ViewPagerForRegister is the pager type with setCanScroll, which the batch lock uses to
        // stop swiping.
        viewpager = (ViewPagerForRegister)findViewById(R.id.sign_pager);
        tablayout = (TabLayout) findViewById(R.id.sign_tablayout);
        // Insertion order here becomes tab order and the position numbers used by onPageSelected
        // and onResume, so the three places must change together.
        List<Fragment> fragments = new ArrayList<>();

        // Each condition reads the preferences again. Visitor is always the first tab. Manager
        // level 2 adds field card and my-face, attendance status "2" adds attendance, and access
        // status "2" adds access. When present they always come in the order visitor, field card,
        // attendance, access, my-face. Example: level 2, attendance "1", access "2" matches the
        // code 6 branch, giving four tabs: visitor, field card, access, my-face. Any other mix,
        // such as level 0 or a status of "3", matches nothing.
        if(PreferencesUtil.getManager(this) == 1
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("1")
        ) {

            // Code 1: visitor is the only tab, at position 0.
            isManager=1;
            // The callback is set on each fragment that becomes a tab, so that fragment can switch
            // batch mode on this activity.
            visitor.setCallback(this);
            fragments.add(visitor);

            // The limit equals the page count, so no page is ever far enough from the current one
            // to be dropped. Each fragment keeps its view while the user switches tabs.
            viewpager.setOffscreenPageLimit(fragments.size());
            // The adapter must be set before setupWithViewPager, because the tab bar builds its
            // tabs from the pager's adapter. The getTabAt calls below then index into those new
            // tabs.
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            // requireNonNull throws at once if an index has no tab. The indices used must stay
            // below the number of fragments added in the same branch.
            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);

        }else if(PreferencesUtil.getManager(this) == 2
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("1")
        ) {

            // Code 2: visitor at 0, field card at 1, my-face at 2.
            isManager=2;
            visitor.setCallback(this);
            fragments.add(visitor);

            fieldcard.setCallback(this);
            fragments.add(fieldcard);

            myFace.setCallback(this);
            fragments.add(myFace);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_fieldcard).setText(R.string.list_outwork);
            Objects.requireNonNull(tablayout.getTabAt(2)).setIcon(R.drawable.click_fra_sign_myface).setText(R.string.myface_sign_tabtitle);

        }else if(PreferencesUtil.getManager(this) == 1
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("1")
        ) {

            // Code 3: visitor at 0, attendance at 1.
            isManager=3;
            visitor.setCallback(this);
            fragments.add(visitor);

            attendance.setCallback(this);
            fragments.add(attendance);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_attendance).setText(getString(R.string.attendance));

        }else if(PreferencesUtil.getManager(this) == 2
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("1")
        ) {

            // Code 4: visitor, field card, attendance and my-face at positions 0 to 3.
            isManager=4;
            visitor.setCallback(this);
            fragments.add(visitor);

            fieldcard.setCallback(this);
            fragments.add(fieldcard);

            attendance.setCallback(this);
            fragments.add(attendance);

            myFace.setCallback(this);
            fragments.add(myFace);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_fieldcard).setText(R.string.list_outwork);
            Objects.requireNonNull(tablayout.getTabAt(2)).setIcon(R.drawable.click_fra_sign_attendance).setText(getString(R.string.attendance));
            Objects.requireNonNull(tablayout.getTabAt(3)).setIcon(R.drawable.click_fra_sign_myface).setText(R.string.myface_sign_tabtitle);


        }else if(PreferencesUtil.getManager(this) == 1
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("2")
        ) {

            // Code 5: visitor at 0, access at 1.
            isManager=5;
            visitor.setCallback(this);
            fragments.add(visitor);

            access.setCallback(this);
            fragments.add(access);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_access).setText(getString(R.string.accessControl));

        }else if(PreferencesUtil.getManager(this) == 2
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("2")
        ) {

            // Code 6: visitor, field card, access and my-face at positions 0 to 3.
            isManager=6;
            visitor.setCallback(this);
            fragments.add(visitor);

            fieldcard.setCallback(this);
            fragments.add(fieldcard);

            access.setCallback(this);
            fragments.add(access);

            myFace.setCallback(this);
            fragments.add(myFace);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_fieldcard).setText(R.string.list_outwork);
            Objects.requireNonNull(tablayout.getTabAt(2)).setIcon(R.drawable.click_fra_sign_access).setText(getString(R.string.accessControl));
            Objects.requireNonNull(tablayout.getTabAt(3)).setIcon(R.drawable.click_fra_sign_myface).setText(R.string.myface_sign_tabtitle);


        }else if(PreferencesUtil.getManager(this) == 2
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("2")
        ) {

            // Code 7: all five pages, with visitor, field card, attendance, access and my-face at
            // positions 0 to 4.
            isManager=7;
            visitor.setCallback(this);
            fragments.add(visitor);

            fieldcard.setCallback(this);
            fragments.add(fieldcard);

            attendance.setCallback(this);
            fragments.add(attendance);

            access.setCallback(this);
            fragments.add(access);

            myFace.setCallback(this);
            fragments.add(myFace);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_fieldcard).setText(R.string.list_outwork);
            Objects.requireNonNull(tablayout.getTabAt(2)).setIcon(R.drawable.click_fra_sign_attendance).setText(getString(R.string.attendance));
            Objects.requireNonNull(tablayout.getTabAt(3)).setIcon(R.drawable.click_fra_sign_access).setText(getString(R.string.accessControl));
            Objects.requireNonNull(tablayout.getTabAt(4)).setIcon(R.drawable.click_fra_sign_myface).setText(R.string.myface_sign_tabtitle);

        } else if(PreferencesUtil.getManager(this) == 1
                && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")
                && PreferencesUtil.getFaceAccessControlStatus(this).equals("2")
        ) {

            // Code 8: visitor at 0, attendance at 1, access at 2.
            isManager=8;
            visitor.setCallback(this);
            fragments.add(visitor);

            attendance.setCallback(this);
            fragments.add(attendance);

            access.setCallback(this);
            fragments.add(access);

            viewpager.setOffscreenPageLimit(fragments.size());
            viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            tablayout.setupWithViewPager(viewpager);

            Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_sign_visitor).setText(R.string.visitor_sign_tabtitle);
            Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_sign_attendance).setText(getString(R.string.attendance));
            Objects.requireNonNull(tablayout.getTabAt(2)).setIcon(R.drawable.click_fra_sign_access).setText(getString(R.string.accessControl));

        }



        // Both views are found once and shared by every fragment; they are final so the anonymous
        // listener can capture them.
        final ImageView filter = (ImageView) findViewById(R.id.sign_filter);
        final TextView mBatch = (TextView) findViewById(R.id.sign_batchsign);

        // The listener is added after the adapter. ViewPager fires onPageSelected only when the
        // current item changes, so the page shown when the screen opens is not handed the views
        // here until it is selected again.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs the new position; the text reads "page switched".
                Log.d(TAG, "页面切换：" + position);
                // Each case follows the tab order built for the same code in onCreate. The
                // selected fragment gets the filter icon, then the filter icon and batch label,
                // and then loads its data. Because the views are shared, each selection hands them
                // to the newly shown fragment.
                switch (isManager) {
                    case 1:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        }
                        break;
                    // Code 2 has three tabs, so the final else covers position 2, my-face.
                    case 2:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else if (position == 1) {
                            fieldcard.setFilter(filter);
                            fieldcard.setBatch(filter, mBatch);
                            fieldcard.loadData();
                        } else {
                            myFace.setFilter(filter);
                            myFace.setBatch(filter, mBatch);
                            myFace.loadData();
                        }
                        break;
                    case 3:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else {
                            attendance.setFilter(filter);
                            attendance.setBatch(filter, mBatch);
                            attendance.loadData();
                        }
                        break;
                    // Code 4 has four tabs; the final else is position 3, my-face.
                    case 4:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else if (position == 1) {
                            fieldcard.setFilter(filter);
                            fieldcard.setBatch(filter, mBatch);
                            fieldcard.loadData();
                        } else if (position == 2) {
                            attendance.setFilter(filter);
                            attendance.setBatch(filter, mBatch);
                            attendance.loadData();
                        } else {
                            myFace.setFilter(filter);
                            myFace.setBatch(filter, mBatch);
                            myFace.loadData();
                        }
                        break;
                    // Code 5 has two tabs; any position other than 0 is access.
                    case 5:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else {
                            access.setFilter(filter);
                            access.setBatch(filter, mBatch);
                            access.loadData();
                        }
                        break;
                    // Code 6 has four tabs; the final else is position 3, my-face.
                    case 6:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else if (position == 1) {
                            fieldcard.setFilter(filter);
                            fieldcard.setBatch(filter, mBatch);
                            fieldcard.loadData();
                        } else if (position == 2) {
                            access.setFilter(filter);
                            access.setBatch(filter, mBatch);
                            access.loadData();
                        } else {
                            myFace.setFilter(filter);
                            myFace.setBatch(filter, mBatch);
                            myFace.loadData();
                        }
                        break;
                    // Code 7 has five tabs; the final else is position 4, my-face.
                    case 7:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else if (position == 1) {
                            fieldcard.setFilter(filter);
                            fieldcard.setBatch(filter, mBatch);
                            fieldcard.loadData();
                        } else if (position == 2) {
                            attendance.setFilter(filter);
                            attendance.setBatch(filter, mBatch);
                            attendance.loadData();
                        } else if (position == 3) {
                            access.setFilter(filter);
                            access.setBatch(filter, mBatch);
                            access.loadData();
                        } else {
                            myFace.setFilter(filter);
                            myFace.setBatch(filter, mBatch);
                            myFace.loadData();
                        }
                        break;
                    // Code 8 has three tabs, so positions 0 to 2 are all covered without a final
                    // else.
                    case 8:
                        if (position == 0) {
                            visitor.setFilter(filter);
                            visitor.setBatch(filter, mBatch);
                            visitor.loadData();
                        } else if (position == 1) {
                            attendance.setFilter(filter);
                            attendance.setBatch(filter, mBatch);
                            attendance.loadData();
                        } else if (position == 2) {
                            access.setFilter(filter);
                            access.setBatch(filter, mBatch);
                            access.loadData();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The toolbar's up arrow is routed through onBackPressed, so the batch lock applies to it as
     * well as to the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // While batch mode is on, back is swallowed. Otherwise the default back handling runs, and
        // the exit animation is set right after it so it applies to this screen's closing
        // transition.
        if (!bCurBatch) {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "-----------onResume()-----------");

        // Reads the page code passed in under "id"; when the extra is missing, 200 is used, which
        // matches no case, so the pager keeps its page. Judged by the fragment at each target
        // position, code 0 means visitor, 1 field card, 2 attendance, 3 access and 4 my-face. For
        // example, with layout code 8, code 3 selects position 2, the access tab.
        int pagerNumber = getIntent().getIntExtra("id",200);

        // A code naming a tab the layout lacks is ignored, such as code 1 with layout 3. Since the
        // listener is already attached, moving to a different page fires onPageSelected, and the
        // target fragment gets the views and loads.
        switch (isManager){
            case 1:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    // The log texts name the target tab: visitor, field card, attendance, access
                    // or face sign-off.
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }
                break;
            case 2:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==1){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(外勤签核)-----------");
                }else if (pagerNumber==4){
                    viewpager.setCurrentItem(2);
                    Log.d(TAG, "-----------translateToPage(人脸签核)-----------");
                }
                break;
            case 3:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==2){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(考勤签核)-----------");
                }
                break;
            case 4:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==1){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(外勤签核)-----------");
                }else if (pagerNumber==2){
                    viewpager.setCurrentItem(2);
                    Log.d(TAG, "-----------translateToPage(考勤签核)-----------");
                }else if (pagerNumber==4){
                    viewpager.setCurrentItem(3);
                    Log.d(TAG, "-----------translateToPage(人脸签核)-----------");
                }
                break;
            case 5:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==3){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(门禁签核)-----------");
                }
                break;
            case 6:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==1){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(外勤签核)-----------");
                }else if (pagerNumber==3){
                    viewpager.setCurrentItem(2);
                    Log.d(TAG, "-----------translateToPage(门禁签核)-----------");
                }else if (pagerNumber==4){
                    viewpager.setCurrentItem(3);
                    Log.d(TAG, "-----------translateToPage(人脸签核)-----------");
                }
                break;
            case 7:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==1){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(外勤签核)-----------");
                }else if (pagerNumber==2){
                    viewpager.setCurrentItem(2);
                    Log.d(TAG, "-----------translateToPage(考勤签核)-----------");
                }else if (pagerNumber==3){
                    viewpager.setCurrentItem(3);
                    Log.d(TAG, "-----------translateToPage(门禁签核)-----------");
                }else if (pagerNumber==4){
                    viewpager.setCurrentItem(4);
                    Log.d(TAG, "-----------translateToPage(人脸签核)-----------");
                }
                break;
            case 8:
                if (pagerNumber==0){
                    viewpager.setCurrentItem(0);
                    Log.d(TAG, "-----------translateToPage(访客签核)-----------");
                }else if (pagerNumber==2){
                    viewpager.setCurrentItem(1);
                    Log.d(TAG, "-----------translateToPage(考勤签核)-----------");
                }else if (pagerNumber==3){
                    viewpager.setCurrentItem(2);
                    Log.d(TAG, "-----------translateToPage(门禁签核)-----------");
                }
                break;
        }

        // The page switch above runs first, and the base onResume is called last.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The code is replaced with 100 once the screen is left, and 100 matches no case, so later
        // resumes on the same intent keep the page the user is on instead of jumping back. The
        // tabs' fragments read the code too when their views are first made, after the first
        // resume.
        getIntent().putExtra("id",100);
        super.onPause();
    }
}
