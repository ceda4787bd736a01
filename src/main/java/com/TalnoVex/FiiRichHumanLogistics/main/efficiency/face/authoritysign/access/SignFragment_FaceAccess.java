/*
 * Hosts a two-tab pager of face-access approval lists, pending at index 0 and completed at index
 * 1, and keeps the activity's batch and filter buttons in step with the selected tab. The
 * currentPosition field decides which child receives each refresh, whether the refresh comes from
 * a page swipe, from a filter map passed to setFiledCardList or from loadData. The pending child
 * reports batch mode back through setWaitingBatchStatus. That method locks paging and tab clicks,
 * then passes the state on to the outer callback. onCreate clears the stored filter text before
 * any view is built.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signfinish.SignFragment_FaceAccess_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForSignAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 权限审批_门禁
 */
public class SignFragment_FaceAccess extends MainFraApplication implements SignFragment_FaceAccess_Waiting.SignWaitingCallback{

    private static final String TAG = "[FMP]" + SignFragment_FaceAccess.class.getSimpleName();
    /**
     * Only 0 and 1 are used. It is updated on page selection and read by every routing method, so
     * any other value makes those methods do nothing.
     */
    private int currentPosition = 0;   //ViewPager当前页

    /**
     * Replaced in onCreateView by the instance the child FragmentManager restored, when there is
     * one; the same applies to the field below.
     */
    private SignFragment_FaceAccess_Waiting waiting = new SignFragment_FaceAccess_Waiting(); //待签核
    private SignFragment_FaceAccess_Finish finish = new SignFragment_FaceAccess_Finish();    //已签核

    private ViewPagerForRegister viewpager; // 禁止滑动的viewpager
    private TabLayout tablayout;
    /**
     * Outer listener that receives the batch state after this fragment has locked or unlocked its
     * own navigation; it may stay null.
     */
    public SignCallback callback;

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    public interface SignCallback{
        public void setWaitingBatchStatus(Boolean status);
    }

    @Override
    public void setWaitingBatchStatus(Boolean isClick) {
        if(viewpager != null){
            viewpager.setCanScroll(!isClick); // 禁止ViewPager滑动
        }
        if(tablayout != null){
            LinearLayout linearLayout = (LinearLayout)tablayout.getChildAt(0);
            linearLayout.setEnabled(!isClick);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearLayout.getChildAt(i).setClickable(!isClick); // 禁止TabLayout点击
            }
        }
        if(callback != null){
            callback.setWaitingBatchStatus(isClick);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清空筛选信息
        SharedPreferences sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // An empty string is stored rather than removing the key, so readers find the key present
        // but blank.
        sp.edit().putString("signFaceAccessFilterInfo", "").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");

        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard, container,false);

        // After a configuration change the FragmentManager recreates the children itself. Adopting
        // those instances keeps the refresh and callback calls below aimed at the fragments
        // actually shown, not at the fresh ones made by the field initialisers.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SignFragment_FaceAccess_Waiting) {
                waiting = (SignFragment_FaceAccess_Waiting) restored;
            } else if (restored instanceof SignFragment_FaceAccess_Finish) {
                finish = (SignFragment_FaceAccess_Finish) restored;
            }
        }
        final List<Fragment> list = new ArrayList<>();
        list.add(waiting);
        list.add(finish);

        final TextView mBatch = (TextView) getActivity().findViewById(R.id.sign_batchsign);   //批量签核
        final ImageView mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);  //筛选

        viewpager = (ViewPagerForRegister)view.findViewById(R.id.sign_fieldcard_pager);
        tablayout = (TabLayout) view.findViewById(R.id.sign_fieldcard_tabLayout);
        // A limit equal to the page count (2) keeps both children alive, so their views stay valid
        // while the other tab is showing.
        viewpager.setOffscreenPageLimit(list.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),list));
        tablayout.setupWithViewPager(viewpager);
        Objects.requireNonNull(tablayout.getTabAt(0)).setText(getString(R.string.sign_wait));
        Objects.requireNonNull(tablayout.getTabAt(1)).setText(getString(R.string.sign_done));

        // pageId 7 opens the pending tab and 8 the completed tab. The default 200 matches neither,
        // which leaves the pager on page 0 with currentPosition already 0.
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 7) {
            //待签核
            viewpager.setCurrentItem(0);
            currentPosition = 0;
        } else if (getActivity().getIntent().getIntExtra("pageId", 200) == 8) {
            //已签核
            viewpager.setCurrentItem(1);
            currentPosition = 1;
        }

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                currentPosition = position;

                // Each switch restyles the batch button for the new tab and reloads that tab with
                // a null filter, which drops any filter applied before.
                setBatch(mFilter, mBatch);

                if (currentPosition == 0) {
                    waiting.refresh(null);
                } else if (currentPosition == 1) {
                    finish.refresh(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The filter and batch buttons belong to the host activity, and they are wired here only
        // when the activity was opened with id 3.
        if (getActivity().getIntent().getIntExtra("id", 200) == 3) {
            setFilter(mFilter);
            setBatch(mFilter, mBatch);

        }

        // Set last so that the pending child, whether restored or new, reports batch mode to this
        // fragment.
        waiting.setCallback(this);

        return view;
    }

    /**
     * Routes a filter map to the visible tab; a null map reloads that tab unfiltered.
     */
    public void setFiledCardList(Map<String, String> map) {
        Log.d(TAG, "-----------setFiledCardList()-----------");
        if (currentPosition == 0) {
            waiting.refresh(map);
        } else if (currentPosition == 1) {
            finish.refresh(map);
        }
    }

    public void setFilter(ImageView mFilter) {
        Log.d(TAG, "-----------setFilter()-----------");
        ImageView filter;
        // Falls back to the activity's view when none is passed.
        if (mFilter == null) {
            filter = (ImageView) getActivity().findViewById(R.id.sign_filter);
        } else {
            filter = mFilter;
        }

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "-----------onClick()-----------");
                // A new popup is built on every click, is given this fragment, and is anchored to
                // the tapped view.
                PopupWindowForSignAccess popupOtherSearch = new PopupWindowForSignAccess(SignFragment_FaceAccess.this);
                popupOtherSearch.getPopupWindow(view);
            }
        });
    }

    public void setBatch(ImageView mFilter, TextView mBatch) {
        Log.d(TAG, "-----------setBatch()-----------");
        ImageView filter;
        TextView batch;
        // If either view is missing, both are looked up again in the activity. When the activity
        // lacks them, the method returns without touching the button.
        if (mFilter == null || mBatch == null) {
            filter = (ImageView) getActivity().findViewById(R.id.sign_filter);
            batch = (TextView) getActivity().findViewById(R.id.sign_batchsign);
            if (filter == null || batch == null) {
                return;
            }
        } else {
            filter = mFilter;
            batch = mBatch;
        }
        // On the pending tab the child wires the batch button itself and the button gets the white
        // style. On the completed tab the button is greyed, relabelled as all signed and made
        // unclickable.
        if (currentPosition == 0) {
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

    /**
     * Reloads whichever tab is visible, always with a null filter.
     */
    public void loadData(){
        Log.d(TAG, "-----------loadData()-----------");
        if (currentPosition == 0) {
            waiting.refresh(null);
        } else if (currentPosition == 1) {
            finish.refresh(null);
        }
    }
}
