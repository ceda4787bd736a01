/*
 * Fragment holding two pager tabs for face-attendance signatures, one for waiting items and one
 * for finished items. It reuses child fragments that were restored after recreation, picks the
 * starting tab from the intent's "pageId", and wires the filter and batch buttons, which live in
 * the host activity's layout. currentPosition tracks the visible tab and decides which child
 * receives refresh calls from setFiledCardList, loadData and page changes. The waiting child
 * reports batch mode back through setWaitingBatchStatus, which locks tab switching and passes the
 * state on to the outer callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewPagerForRegister;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signfinish.SignFragment_FaceAttendance_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signwaiting.SignFragment_FaceAttendance_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForSignAttendance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SignFragment_FaceAttendance extends MainFraApplication implements SignFragment_FaceAttendance_Waiting.SignWaitingCallback {
    private static final String TAG = "[FMP]" + SignFragment_FaceAttendance.class.getSimpleName();
    private TabLayout tablayout;
    private ViewPagerForRegister viewpager;
    /**
     * Default instances; onCreateView replaces them with fragments already held by the child
     * manager, so later calls reach the attached copies.
     */
    private SignFragment_FaceAttendance_Waiting waiting = new SignFragment_FaceAttendance_Waiting();
    private SignFragment_FaceAttendance_Finish finish = new SignFragment_FaceAttendance_Finish();
    private int currentPosition = 0;//当前页面，0为waiting，1为finish
    /**
     * Outer listener for batch mode; it may stay null, in which case the forwarding step is
     * skipped.
     */
    public SignCallback callback;

    public interface SignCallback{
        void setWaitingBatchStatus(Boolean isBatch);
    }

    public void setCallback(SignCallback callback){
        this.callback = callback;
    }

    @Override
    public void setWaitingBatchStatus(Boolean isBatch) {
        if (viewpager != null)
            viewpager.setCanScroll(!isBatch);
        if (tablayout != null) {
            LinearLayout tabLayout = (LinearLayout) tablayout.getChildAt(0);//获取TabLayout的LinearLayout
            tabLayout.setEnabled(!isBatch);//批量签名时禁止TabLayout的LinearLayout被点击
            for (int i = 0; i < tabLayout.getChildCount(); i++) {//解析LinearLayout，获取其中的所有子View
                View child = tabLayout.getChildAt(i);
                child.setClickable(!isBatch);//批量签名时子View不可点击
            }
        }
        if (callback != null)
            callback.setWaitingBatchStatus(isBatch);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE)
                .edit().putString("signFaceAttendanceFilterInfo", "").apply();
    }

    /**
     * 将View添加到Fragment布局中
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard, container, false);

        // After recreation, the child manager already holds the earlier pages. Reusing them keeps
        // the pager, the refresh calls and the callback pointed at the fragments that are actually
        // attached.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SignFragment_FaceAttendance_Waiting) {
                waiting = (SignFragment_FaceAttendance_Waiting) restored;
            } else if (restored instanceof SignFragment_FaceAttendance_Finish) {
                finish = (SignFragment_FaceAttendance_Finish) restored;
            }
        }
        List<Fragment> list = new ArrayList<>();
        list.add(waiting);
        list.add(finish);

        // Looked up in the activity, not in this fragment's view; either may be null, which
        // setBatch handles by looking again.
        final TextView mBatch = getActivity().findViewById(R.id.sign_batchsign);
        final ImageView mFilter = getActivity().findViewById(R.id.sign_filter);

        viewpager = view.findViewById(R.id.sign_fieldcard_pager);
        tablayout = view.findViewById(R.id.sign_fieldcard_tabLayout);
        viewpager.setOffscreenPageLimit(list.size());//防止页面切换，重新加载页面
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));//fragment嵌套fragment
        tablayout.setupWithViewPager(viewpager);//将TabLayout和ViewPager绑定在一起，注意：TabLayout添加文字要在这之后
        // requireNonNull throws if the pager produced no tab at that index.
        Objects.requireNonNull(tablayout.getTabAt(0)).setText(getString(R.string.sign_wait));
        Objects.requireNonNull(tablayout.getTabAt(1)).setText(getString(R.string.sign_done));

        //如果传来的pageId为5，页面定位在待签名0，如果为6，定位在已签名1
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 5) {
            viewpager.setCurrentItem(0);
            currentPosition = 0;
        } else if (getActivity().getIntent().getIntExtra("pageId", 200) == 6){
            viewpager.setCurrentItem(1);
            currentPosition = 1;
        }
        // Added after the initial setCurrentItem, which is why currentPosition is set by hand
        // above.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                currentPosition = position;
                // Restyles the batch button for the new tab before refreshing the newly visible
                // child with no filter.
                setBatch(mFilter, mBatch);//切换tab事件
                if (currentPosition == 0){
                    waiting.refresh(null);
                } else if (currentPosition == 1){
                    finish.refresh(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Only when the intent's "id" is 2 are the filter and batch buttons wired here; page
        // changes still call setBatch either way.
        if (getActivity().getIntent().getIntExtra("id", 200) == 2) {
            setFilter(mFilter);//设置按筛选
            setBatch(mFilter, mBatch);//设置批量签名
        }
        // Registers this fragment so the waiting child's batch-mode changes reach
        // setWaitingBatchStatus.
        waiting.setCallback(this);
        return view;


    }

    /**
     * 设置人员申请列表
     *
     * @param map 筛选条件
     */
    public void setFiledCardList(Map<String, String> map) {
        // Sends the filter map only to the visible child; a position other than 0 or 1 is ignored.
        Log.d(TAG, "-----------setFiledCardList()-----------");
        if (currentPosition == 0) {
            waiting.refresh(map);
        } else if (currentPosition == 1){
            finish.refresh(map);
        }
    }

    /**
     * 设置按筛选状态
     */
    public void setFilter(ImageView filter) {
        Log.d(TAG, "-----------setFilter()-----------");
        if (filter == null)
            filter = getActivity().findViewById(R.id.sign_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "-----------onClick()-----------");
                // The popup receives this fragment as its argument.
                new PopupWindowForSignAttendance(SignFragment_FaceAttendance.this).getPopupWindow(view);
            }
        });
    }

    /**
     * 设置批签样式
     */
    public void setBatch(ImageView filter, TextView batch) {
        Log.d(TAG, "-----------setBatch()-----------");
        // If either view is missing, both are looked up again in the activity, and the method
        // returns quietly if one is still absent.
        if (filter == null || batch == null) {
            filter = getActivity().findViewById(R.id.sign_filter);
            batch = getActivity().findViewById(R.id.sign_batchsign);
            if (filter == null || batch == null)
                return;
        }

        if (currentPosition == 0) {
            // The waiting tab hands both views to the child to handle batch clicks. The finished
            // tab greys the button and makes it unclickable, and this method does not undo that
            // when the user switches back.
            waiting.setBatchClick(batch, filter);
            batch.setTextColor(Color.WHITE);
            batch.setBackgroundResource(R.drawable.sign_batchsign_bg);
        } else if (currentPosition == 1) {
            batch.setTextColor(getActivity().getResources().getColor(R.color.colorView));
            batch.setBackgroundResource(R.drawable.sign_batchsign_bg2);
            batch.setText(R.string.sign_allsigned);
            batch.setClickable(false);
        }
    }

    public void loadData(){
        // Reloads only the visible child, with a null filter.
        Log.d(TAG, "-----------loadData()-----------");
        if (currentPosition == 0) {
            waiting.refresh(null);
        } else if (currentPosition == 1){
            finish.refresh(null);
        }
    }
}
