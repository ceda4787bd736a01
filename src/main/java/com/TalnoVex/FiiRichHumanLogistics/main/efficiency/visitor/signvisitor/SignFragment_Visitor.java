/*
 * Hosts the visitor sign-off screen as two tabs, a waiting list and a finished list, in a
 * ViewPager tied to a TabLayout. It reads the pageId and id extras of the host activity's intent
 * to choose the first tab and to decide whether to wire the activity's filter and batch-sign
 * buttons. currentPosition mirrors the selected tab, and refresh, filter and reload requests go to
 * that tab's fragment. The waiting fragment reports batch-sign mode through setWaitingBatchStatus,
 * which locks tab switching and passes the state on to the outer SignCallback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish.SignFragment_Visitor_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signwaiting.SignFragment_Visitor_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForSignVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

//访客签核
public class SignFragment_Visitor extends MainFraApplication implements SignFragment_Visitor_Waiting.SignWaitingCallback{
    private static final String TAG = "[FMP]" + SignFragment_Visitor.class.getSimpleName();

    private TabLayout tablayout;
    private ViewPagerForRegister viewpager;
    /**
     * Default instances; onCreateView swaps them for any fragments the child manager restored, so
     * these references point at the pages actually shown.
     */
    private SignFragment_Visitor_Waiting waiting = new SignFragment_Visitor_Waiting();
    private SignFragment_Visitor_Finish finish = new SignFragment_Visitor_Finish();
    /**
     * Index of the selected tab, 0 for waiting and 1 for finished; every routing method below
     * branches on it.
     */
    private int currentPosition = 0;
    /**
     * Outer listener that receives each batch-sign state the waiting tab reports; it may stay
     * null.
     */
    public SignCallback callback;
    public interface SignCallback{
        void setWaitingBatchStatus(Boolean batchSign);
    }
    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setWaitingBatchStatus(Boolean batchSign) {
        // batchSign must not be null, since !batchSign unboxes it. True blocks paging and makes
        // every tab unclickable, which keeps the user on the waiting list; false restores both.
        if (viewpager != null){
            viewpager.setCanScroll(!batchSign);
        }
        if (tablayout != null){
            // The TabLayout's first child is cast to LinearLayout and treated as the row holding
            // the individual tab views.
            LinearLayout linearLayout = (LinearLayout) tablayout.getChildAt(0);
            linearLayout.setEnabled(!batchSign);
            for(int i = 0; i < linearLayout.getChildCount(); i++){
                linearLayout.getChildAt(i).setClickable(!batchSign);
            }
        }
        if (callback != null){
            callback.setWaitingBatchStatus(batchSign);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //删除筛选条件缓存
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // Each creation overwrites the stored visitor filter under signVisitorFilterInfo, so a
        // filter saved by an earlier visit does not carry over.
        sharedPreferences.edit().putString("signVisitorFilterInfo","").apply();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard, container, false);
        // After a restore, the child manager already holds the old pages, and reusing them keeps
        // the adapter and the refresh calls pointed at the fragments on screen.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SignFragment_Visitor_Waiting) {
                waiting = (SignFragment_Visitor_Waiting) restored;
            } else if (restored instanceof SignFragment_Visitor_Finish) {
                finish = (SignFragment_Visitor_Finish) restored;
            }
        }
        // The order of this list fixes the tab indices: waiting at 0 and finished at 1.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(waiting);
        fragments.add(finish);
        //操作按钮
        TextView batchSign = getActivity().findViewById(R.id.sign_batchsign);
        // Like the batch-sign text above, the filter icon comes from the host activity's layout
        // rather than this fragment's view.
        ImageView filter = getActivity().findViewById(R.id.sign_filter);
        //关联ViewPager
        viewpager = view.findViewById(R.id.sign_fieldcard_pager);
        tablayout = view.findViewById(R.id.sign_fieldcard_tabLayout);
        // A limit of 2 keeps both pages alive, so switching tabs does not destroy either list
        // fragment.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        tablayout.setupWithViewPager(viewpager);
        // setupWithViewPager builds one tab per adapter page; requireNonNull throws if the tab at
        // index 0 or 1 is absent.
        Objects.requireNonNull(tablayout.getTabAt(0)).setText(getString(R.string.sign_wait));
        Objects.requireNonNull(tablayout.getTabAt(1)).setText(getString(R.string.sign_done));
        //定位页面位置
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 1){
            // pageId 1 selects waiting and 2 selects finished; any other value, including the
            // default 200 when the extra is missing, leaves the pager on page 0 with
            // currentPosition 0.
            viewpager.setCurrentItem(0);
            currentPosition = 0;
        }
        else if (getActivity().getIntent().getIntExtra("pageId", 200) == 2){
            // The listener is added only after this call, so onPageSelected does not fire for this
            // initial jump; the finished fragment loads itself when pageId is 2.
            viewpager.setCurrentItem(1);
            currentPosition = 1;
        }
        //设置监听ViewPager
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "页面切换：" + i);
                // currentPosition is updated first because setBatch and the refresh choice both
                // read it; the new tab reloads without a filter (null map).
                currentPosition = i;
                //筛选与批量签核按钮
                setBatch(filter, batchSign);
                //重新获取签核列表
                if (currentPosition == 0){
                    waiting.refresh(null);
                }
                else if (currentPosition == 1){
                    finish.refresh(null);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        //判断任务通知加载是否加载自动筛选列表
        if (getActivity().getIntent().getIntExtra("id", 200) == 0 || getActivity().getIntent().getIntExtra("id", 200) == 200){
            // Runs only when the id extra is 0 or absent (default 200); otherwise the filter and
            // batch-sign buttons are not wired here on creation.
            Log.d(TAG, "-----------getIntent().getIntExtra-----------");
            //筛选按钮
            setFilter(filter);
            //筛选与批量签核按钮
            setBatch(filter, batchSign);
        }
        //设置批量签核状态回调
        waiting.setCallback(this);
        return view;
    }

    //筛选处理后的签核列表
    public void setFiledCardList(Map<String, String> myMap){
        // Applies a filter map to whichever tab is showing; the other tab keeps its current list.
        Log.d(TAG, "-----------setFiledCardList()-----------");
        //重新获取签核列表
        if (currentPosition == 0){
            waiting.refresh(myMap);
        }
        else if (currentPosition == 1){
            finish.refresh(myMap);
        }
    }

    //筛选按钮
    public void setFilter(ImageView imageView){
        Log.d(TAG, "-----------setFilter()-----------");
        //筛选按钮
        if (imageView == null){
            // A null argument falls back to the filter icon in the host activity's layout.
            imageView = getActivity().findViewById(R.id.sign_filter);
        }
        //开启popwindow
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "-----------onClick()-----------");
                // Each click builds a new popup bound to this fragment and shows it for the
                // clicked view.
                new PopupWindowForSignVisitor(SignFragment_Visitor.this).getPopupWindow(v);
            }
        });
    }

    //筛选与批量签核按钮
    public void setBatch(ImageView imageView, TextView textView){
        Log.d(TAG, "-----------setBatch()-----------");
        //筛选与批量签核按钮
        if (imageView == null || textView == null){
            // If either view is missing, both are looked up again in the host activity's layout.
            imageView = getActivity().findViewById(R.id.sign_filter);
            textView = getActivity().findViewById(R.id.sign_batchsign);
        }
        //待签核页面
        if (currentPosition == 0){
            // On the waiting tab, the waiting fragment wires the batch-sign click itself, and the
            // button gets its white active style.
            waiting.setBatchClick(textView, imageView);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.sign_batchsign_bg);
        }
        //已签核页面
        else if (currentPosition == 1){
            // On the finished tab, the button is greyed, relabelled as all signed and made
            // unclickable.
            textView.setTextColor(getActivity().getResources().getColor(R.color.colorView));
            textView.setBackgroundResource(R.drawable.sign_batchsign_bg2);
            textView.setText(R.string.sign_allsigned);
            textView.setClickable(false);
        }
    }

    //刷新列表
    public void loadData(){
        Log.d(TAG, "-----------loadData()-----------");
        // Reloads the visible tab from page 1 with no filter.
        if (currentPosition == 0){
            waiting.refresh(null);
        }
        else if (currentPosition == 1){
            finish.refresh(null);
        }
    }
}
