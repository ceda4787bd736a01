/*
 * A host fragment that shows the waiting and finished "my face" signature lists as two tabs of a
 * ViewPager. It tracks the visible tab in currentPosition, and uses it to send filter maps,
 * reloads and batch-button setup to that tab's fragment. The batch and filter buttons belong to
 * the activity's layout, not to this fragment's view. The waiting tab reports batch mode back
 * through SignWaitingCallback, and this fragment then locks paging and tab clicks and passes the
 * state on to its own SignCallback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signfinish.SignFragment_MyFace_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signwaiting.SignFragment_MyFace_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForSignMyFace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 我的面签签字页（待签字/已签字）
 */
public class SignFragment_MyFace extends MainFraApplication implements SignFragment_MyFace_Waiting.SignWaitingCallback {
    private static final String TAG = "[FMP]" + SignFragment_MyFace.class.getSimpleName();

    /**
     * Both tab fragments are created once here and reused each time the view is rebuilt; after
     * recreation onCreateView takes the ones the child fragment manager restored instead.
     */
    private SignFragment_MyFace_Waiting waiting;
    private SignFragment_MyFace_Finish finish;
    /**
     * 0 means the waiting tab and 1 the finished tab; every dispatch method below checks only
     * these two values.
     */
    private int currentPosition = 0;
    private TabLayout tablayout;
    private ViewPagerForRegister viewpager;

    /**
     * Lets the owner of this fragment learn when the waiting tab enters or leaves batch mode.
     */
    public interface SignCallback {
        void setWaitingBatchStatus(Boolean isEnable);
    }

    public SignCallback callback;

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setWaitingBatchStatus(Boolean isEnable) {
        // While batch mode is on, swiping between pages is disabled.
        if (viewpager != null) viewpager.setCanScroll(!isEnable);
        if (tablayout != null) {
            // Assumes the TabLayout's first child is the LinearLayout that holds the tab views.
            // Making each tab unclickable stops tab taps from switching pages during batch mode;
            // passing false restores both.
            LinearLayout mTabStrip = (LinearLayout) tablayout.getChildAt(0);
            mTabStrip.setEnabled(!isEnable);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setClickable(!isEnable);
            }
        }
        if (callback != null) callback.setWaitingBatchStatus(isEnable);
    }

    public SignFragment_MyFace() {
        waiting = new SignFragment_MyFace_Waiting();
        finish = new SignFragment_MyFace_Finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //重置筛选条件
        getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).
                edit().putString("signMyFaceFilterInfo", "").apply();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_message_signature_fieldcard, container, false);

        //1、生成Fragment
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SignFragment_MyFace_Waiting) {
                waiting = (SignFragment_MyFace_Waiting) restored;
            } else if (restored instanceof SignFragment_MyFace_Finish) {
                finish = (SignFragment_MyFace_Finish) restored;
            }
        }
        List<Fragment> list = new ArrayList<>();
        list.add(waiting);
        list.add(finish);

        // Both buttons are looked up in the activity's view tree; they are null if the hosting
        // activity's layout lacks these ids.
        final TextView mBatch = getActivity().findViewById(R.id.sign_batchsign);//批量签字按钮
        final ImageView mFilter = getActivity().findViewById(R.id.sign_filter);//筛选按钮
        viewpager = root.findViewById(R.id.sign_fieldcard_pager);//要显示的Fragment的容器
        tablayout = root.findViewById(R.id.sign_fieldcard_tabLayout);//选项卡
        // A limit of 2 keeps both pages alive, so refresh calls on the tab not shown reach a
        // fragment that has already been created.
        viewpager.setOffscreenPageLimit(list.size());//加载全部页面
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));//给容器加载Fragment
        tablayout.setupWithViewPager(viewpager);//选项卡与容器关联
        Objects.requireNonNull(tablayout.getTabAt(0)).setText(getString(R.string.sign_wait));
        Objects.requireNonNull(tablayout.getTabAt(1)).setText(getString(R.string.sign_done));

        //2、根据pageId选择页面
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 9) {
            viewpager.setCurrentItem(0);
            currentPosition = 0;
        } else if (getActivity().getIntent().getIntExtra("pageId", 200) == 10) {
            viewpager.setCurrentItem(1);
            currentPosition = 1;
        }

        //3、监听切换
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                currentPosition = position;
                // The batch button is re-styled for the new tab, and then that tab reloads with no
                // filter map.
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

        //4、id为4时启用筛选和批量签字
        if (getActivity().getIntent().getIntExtra("id", 200) == 4) {
            // The filter popup is wired only when the intent id is 4 (my face); setBatch still runs
            // on every page change.
            setFilter(mFilter);
            setBatch(mFilter, mBatch);
        }

        // Set on every view creation, so a restored waiting fragment also reports batch mode back
        // to this host.
        waiting.setCallback(this);

        return root;
    }

    /**
     * Only the visible tab gets the map; the other tab keeps whatever it last loaded.
     */
    public void setFiledCardList(Map<String, String> map) {
        Log.d(TAG, "-----------setFiledCardList()-----------");
        if (currentPosition == 0) {
            waiting.refresh(map);
        } else if (currentPosition == 1) {
            finish.refresh(map);
        }
    }

    /**
     * Each click creates a new popup, anchored to the clicked view, and gives it this fragment.
     */
    public void setFilter(ImageView mFilter) {
        Log.d(TAG, "-----------setFilter()-----------");
        if (mFilter == null) {
            mFilter = getActivity().findViewById(R.id.sign_filter);//筛选按钮
        }
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "-----------onClick()-----------");
                PopupWindowForSignMyFace p = new PopupWindowForSignMyFace(SignFragment_MyFace.this);
                p.getPopupWindow(view);
            }
        });
    }

    public void setBatch(ImageView mFilter, TextView mBatch) {
        Log.d(TAG, "-----------setBatch()-----------");
        // If either button is missing, both are looked up again from the activity.
        if (mFilter == null || mBatch == null) {
            mFilter = getActivity().findViewById(R.id.sign_filter);//筛选按钮
            mBatch = getActivity().findViewById(R.id.sign_batchsign);//批量签字按钮
        }

        // On the waiting tab, the buttons are handed to the waiting fragment to attach its batch
        // handler. Only colour and background are set here; the text and clickability are not set
        // on this branch.
        if (currentPosition == 0) {
            waiting.setBatchClick(mBatch, mFilter);
            mBatch.setTextColor(Color.WHITE);
            mBatch.setBackgroundResource(R.drawable.sign_batchsign_bg);
        } else if (currentPosition == 1) {
            // On the finished tab the button is greyed, shows the all-signed text and is made
            // unclickable.
            mBatch.setTextColor(getActivity().getResources().getColor(R.color.colorView));
            mBatch.setBackgroundResource(R.drawable.sign_batchsign_bg2);
            mBatch.setText(R.string.sign_allsigned);
            mBatch.setClickable(false);
        }
    }

    /**
     * Reloads only the visible tab, with a null map.
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        if (currentPosition == 0) {
            waiting.refresh(null);
        } else if (currentPosition == 1) {
            finish.refresh(null);
        }
    }
}
