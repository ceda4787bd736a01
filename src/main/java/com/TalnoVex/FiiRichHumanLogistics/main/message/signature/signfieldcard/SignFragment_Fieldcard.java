/*
 * Shows a two-page pager, one page for field cards waiting to be signed and one for signed cards,
 * under a tab bar, and keeps the host activity's filter icon and batch-sign button matched to the
 * visible page. currentPosition records the selected page, and the page listener, setFiledCardList
 * and loadData use it to refresh only that page's fragment, with a filter map or with null. While
 * the waiting page reports batch mode through SignWaitingCallback, paging and tabs are locked and
 * the state is passed on to any registered SignCallback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewPagerForRegister;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Fieldcard_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Fieldcard_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForSignFieldCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 电子签收二级界面：签收fragment - 签收（等待签收、签收完成）界面
 */
public class SignFragment_Fieldcard extends MainFraApplication implements SignFragment_Fieldcard_Waiting.SignWaitingCallback {
    private static final String TAG = "[FMP]" + SignFragment_Fieldcard.class.getSimpleName();
    private TabLayout tablayout;
    private ViewPagerForRegister viewpager;
    /**
     * These default instances are replaced in onCreateView by any matching child fragments the
     * child FragmentManager already holds.
     */
    private SignFragment_Fieldcard_Waiting waiting = new SignFragment_Fieldcard_Waiting();
    private SignFragment_Fieldcard_Finish finish = new SignFragment_Fieldcard_Finish();
    /**
     * 0 is the waiting page and 1 is the finished page. It stays 0 unless the intent's pageId is 4
     * or the user changes page.
     */
    private int currentPosition = 0;
    /**
     * May stay null. The forwarding in setWaitingBatchStatus checks for that.
     */
    public SignCallback callback;

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setWaitingBatchStatus(Boolean flag) {
        if (viewpager != null) {
            viewpager.setCanScroll(!flag);
        }
        if (tablayout != null) {
            // The first child of the TabLayout holds the tab views. Disabling that strip alone
            // does not stop taps, so each tab view is also made unclickable.
            LinearLayout linearLayout = (LinearLayout) tablayout.getChildAt(0);
            linearLayout.setEnabled(!flag);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearLayout.getChildAt(i).setClickable(!flag);
            }
        }

        if (callback != null) {
            callback.setWaitingBatchStatus(flag);
        }
    }

    public interface SignCallback {
        public void setWaitingBatchStatus(Boolean flag);
    }

    /**
     * 清除保存的签收筛选信息
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE)
                .edit().putString("signFieldcardFilterInfo", "").apply();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard, container, false);

        // After the fragment is recreated, the child manager may already hold both pages. Reusing
        // them keeps the adapter list and the waiting and finish fields on the instances actually
        // shown, so later refresh calls reach visible pages.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SignFragment_Fieldcard_Waiting) {
                waiting = (SignFragment_Fieldcard_Waiting) restored;
            } else if (restored instanceof SignFragment_Fieldcard_Finish) {
                finish = (SignFragment_Fieldcard_Finish) restored;
            }
        }
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(waiting);
        list.add(finish);
        // These views come from the host activity's layout, not from this fragment's view.
        final TextView mBatch = (TextView) getActivity().findViewById(R.id.sign_batchsign);
        final ImageView mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);

        viewpager = (ViewPagerForRegister) view.findViewById(R.id.sign_fieldcard_pager);
        tablayout = (TabLayout) view.findViewById(R.id.sign_fieldcard_tabLayout);

        //给ViewPager设置适配器
        viewpager.setOffscreenPageLimit(list.size());
        // The offscreen limit set just above equals the list size (2), so neither page is
        // destroyed when the other is shown.
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));
        tablayout.setupWithViewPager(viewpager);
        //设置tab的个数，每个tabitem有标题，需一一对应，不能多设或者少设
        Objects.requireNonNull(tablayout.getTabAt(0)).setText(getString(R.string.sign_wait));
        Objects.requireNonNull(tablayout.getTabAt(1)).setText(getString(R.string.sign_done));

        //接收跳转过来的页面id
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 3) {
            // pageId 3 selects the waiting page and 4 the finished page. The default 200 or any
            // other value leaves page 0. The listener is added afterwards, so this first selection
            // does not trigger its refresh.
            viewpager.setCurrentItem(0);
            //记录页面标记
            currentPosition = 0;
        } else if (getActivity().getIntent().getIntExtra("pageId", 200) == 4) {
            viewpager.setCurrentItem(1);
            //记录页面标记
            currentPosition = 1;
        }
        //监听PageSelected
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // This is set before setBatch and refresh run, because both read currentPosition
                // to choose the page.
                currentPosition = position;
                setBatch(mFilter, mBatch);
                if (currentPosition == 0) {
                    waiting.refresh(null);
                } else if (currentPosition == 1) {
                    finish.refresh(null);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //设置过滤条件
        if (getActivity().getIntent().getIntExtra("id", 200) == 1) {
            // The filter popup and batch button are set up here only when the intent's "id" extra
            // is 1. Otherwise setBatch first runs on a page change.
            setFilter(mFilter);
            setBatch(mFilter, mBatch);
        }
        //为子界面注册回调函数
        waiting.setCallback(this);
        return view;
    }

    /**
     * 按筛选条件刷新当前页面
     *
     * @param filterMap 筛选条件
     */
    public void setFiledCardList(Map<String, String> filterMap) {
        Log.d(TAG, "-----------setFiledCardList()-----------");
        // Only the current page receives the filter map. The other page keeps the data it last
        // loaded.
        if (currentPosition == 0) {
            waiting.refresh(filterMap);
        } else if (currentPosition == 1) {
            finish.refresh(filterMap);
        }
    }

    /**
     * 为筛选按钮设置弹窗
     */
    public void setFilter(ImageView mFilter) {
        Log.d(TAG, "-----------setFilter()-----------");

        // Passing null lets callers outside onCreateView have the icon looked up from the
        // activity.
        if (mFilter == null) {
            mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);
        }

        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click and given the clicked view.
                new PopupWindowForSignFieldCard(SignFragment_Fieldcard.this).getPopupWindow(v);
            }
        });
    }


    /**
     * 设置“批量签收”按钮
     */
    public void setBatch(ImageView mFilter, TextView mBatch) {
        Log.d(TAG, "-----------setBatch()-----------");
        // If either view is null, both are looked up again, which replaces a non-null argument
        // too.
        if (mFilter == null || mBatch == null) {
            mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);
            mBatch = (TextView) getActivity().findViewById(R.id.sign_batchsign);
        }
        // On page 0 the waiting fragment gets both views to attach batch-sign handling, and the
        // button is styled as active. This branch does not itself reset the text or clickability
        // that the page 1 branch changes.
        if (currentPosition == 0) {
            //为Batch按钮添加监听
            waiting.setBatchClick(mBatch, mFilter);
            //修改Batch样式并激活
            mBatch.setTextColor(Color.WHITE);
            mBatch.setBackgroundResource(R.drawable.sign_batchsign_bg);
        } else if (currentPosition == 1) {
            //信息已完成，修改batch默认样式
            mBatch.setTextColor(getActivity().getResources().getColor(R.color.colorView));
            mBatch.setBackgroundResource(R.drawable.sign_batchsign_bg2);
            //不可编辑batch
            mBatch.setText(R.string.sign_allsigned);
            mBatch.setClickable(false);
        }
    }


    /**
     * 刷新当前页面数据
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        //刷新等待接收
        if (currentPosition == 0) {
            // A null filter gives the same refresh that a page change triggers.
            waiting.refresh(null);
            //刷新完成
        } else if (currentPosition == 1) {
            finish.refresh(null);
        }
    }
}
