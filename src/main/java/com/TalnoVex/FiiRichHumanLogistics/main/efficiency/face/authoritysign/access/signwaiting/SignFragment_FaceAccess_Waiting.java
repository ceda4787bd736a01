/*
 * Shows a paged list of face-access applications waiting for review, with pull-to-refresh,
 * load-more on scroll, per-row agree and refuse dialogs, and a batch mode for signing many rows at
 * once. refresh resets the page counters and hands the filter map to the presenter, and
 * refreshList takes each JSON response and builds or extends the list. It then decides whether
 * more pages remain. The scroll listener starts iLoadListener.onLoad only while isLoading is
 * false; loadComplete clears that flag and setNoData sets it. The adapter exists only after the
 * first non-empty response, and setCallback and setBatchClick must run before batch mode is
 * toggled, because callback is called directly.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFaceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Waiting_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_FaceAccess_Waiting extends MainFraApplication implements SignFragment_Waiting_Contract.View,SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "[FMP]" + SignFragment_FaceAccess_Waiting.class.getSimpleName();
    /**
     * Set in onCreate through setPresenter; refresh does nothing while this is null.
     */
    private SignFragment_Waiting_Contract.Presenter mPresenter;
    private TextView noData,allChoiceText,mBatch;
    private ImageView mFilter;
    private ListViewForLoad listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout layout;
    private CheckBox allChoice;
    /**
     * Rows shown in the list; a refresh replaces it with a new list, and later pages append to the
     * list the adapter already holds.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MySignFaceAdapter adapter;
    /**
     * Filter map from the last refresh call, reused by pull-to-refresh and by the reload after the
     * detail screen returns.
     */
    private Map<String,String> myMap;
    /**
     * Page number most recently requested; onLoad derives it from loadedPage, not from this value.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Look of the batch button before an empty result greys it out; it is null until the first
     * empty response, so nothing is restored before that.
     */
    private ColorStateList batchTextColors;
    private Drawable batchBackground;
    // 监听批量签核状态的接口
    public SignWaitingCallback callback;

    /**
     * Tells the host whether batch mode is on: true on entering it, false on leaving it or after a
     * batch submit.
     */
    public interface SignWaitingCallback{
        void setWaitingBatchStatus(Boolean status);
    }

    public void setCallback(SignWaitingCallback callback){
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter gets this view so it can hand responses back through refreshList.
        setPresenter(new SignFragment_FaceAccess_Waiting_Presenter(getContext(),this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);
        noData = (TextView) rootView.findViewById(R.id.sign_filedcard_list_noData);
        listView = (ListViewForLoad) rootView.findViewById(R.id.sign_filedcard_list_listview);
        // The same listener is also started by the scroll listener set up in ListViewLoadlistener.
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map comes from the adapter, which refreshList creates, so clicks need at
                // least one loaded page.
                Map<String,String> map = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent(getContext(), FaceAccessControlActivity.class);
                intent.putExtra("accessFlag", 4);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                // Request code 10 is matched in onActivityResult, where RESULT_OK reloads the list
                // with the current filter.
                startActivityForResult(intent, 10);
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        //批量签核布局中的内容
        layout = (RelativeLayout) rootView.findViewById(R.id.sign_filedcard_list_layout);
        // The batch panel stays hidden until setBatchClick enters batch mode.
        layout.setVisibility(View.GONE);
        allChoice = (CheckBox) rootView.findViewById(R.id.sign_filedcard_list_allchoose_icon);
        // The select-all box cannot be tapped outside batch mode; entering batch mode makes it
        // clickable.
        allChoice.setClickable(false);
        allChoiceText = (TextView) rootView.findViewById(R.id.sign_filedcard_list_allchoose_text);
        Button refuseButton = (Button) rootView.findViewById(R.id.sign_filedcard_list_refuse);
        Button agreeButton = (Button) rootView.findViewById(R.id.sign_filedcard_list_agree);

        allChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects or clears every row in the adapter, then switches the label between the
                // select-all and cancel texts.
                adapter.setAllChosed(allChoice.isChecked());
                if (allChoice.isChecked()) {
                    allChoiceText.setText(getString(R.string.sign_allchoice_cancel));
                } else {
                    allChoiceText.setText(getString(R.string.sign_allchoice));
                }
            }
        });

        // Both buttons share one listener, which tells agree from refuse by view id.
        refuseButton.setOnClickListener(listener);
        agreeButton.setOnClickListener(listener);
        ListViewLoadlistener();

        //刷新
        int pageId = getActivity().getIntent().getIntExtra("pageId",200);
        if (pageId == 7){
            refresh(null);
        }

        // These are looked up in the activity layout; setBatchClick later replaces them with the
        // views passed in.
        mBatch = (TextView) getActivity().findViewById(R.id.sign_batchsign);
        mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The filter map stored by an earlier refresh is kept for the reload.
            refresh(myMap);
        }
    }

    /**
     * Starting at page 1 with loadedPage 0 means that if this first request fails, load-more asks
     * for page 1 again; after it succeeds, the next load-more asks for page 2.
     */
    public void refresh(Map<String, String> map) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            setLoadingIndicator(true);
            // 初始化
            page = 1;
            loadedPage = 0;
            myMap = map;
            mPresenter.setPage(page);
            mPresenter.setMap(myMap);
            // getList(true) here and getList(false) in onLoad separate a fresh load from an
            // appended page.
            mPresenter.getList(true);
        }
    }

    // 关闭/开启 ListView中的item批量签核
    public void setBatchClick(TextView batch,ImageView filter){
        Log.d(TAG, "-----------setBatchClick()-----------");
        mBatch = batch;
        mFilter = filter;
        // The button text holds the mode: the sign_allsigned text means batch mode is off, so a
        // tap enters it; any other text leaves it.
        batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }
                // This stops the scroll listener from starting a load-more. Leaving batch mode
                // or loadComplete clears it again.
                isLoading = true;
                // Selection is cleared both when entering and when leaving batch mode.
                adapter.setAllChosed(false);
                adapter.notifyDataSetChanged();
                if (batch.getText().toString().equals(getString(R.string.sign_allsigned))) {
                    Log.d(TAG, "-----------setBatchClick()---------批量签核--");
                    // 显示是否全选
                    callback.setWaitingBatchStatus(true);
                    adapter.setAllChoiceOpen(true);
                    isAllChooseOpen = true;
                    // Pull-to-refresh is off while selecting, and onScroll skips re-enabling it
                    // while isAllChooseOpen is true.
                    swipeRefreshLayout.setEnabled(false);
                    adapter.notifyDataSetChanged();
                    batch.setText(getString(R.string.sign_allsignedclose));
                    layout.setVisibility(View.VISIBLE);
                    allChoice.setChecked(false);
                    allChoice.setClickable(true);
                    // The filter icon is hidden during batch mode and shown again when it ends.
                    filter.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "-----------setBatchClick()---------取消批量--");
                    callback.setWaitingBatchStatus(false);
                    isAllChooseOpen = false;
                    isLoading = false;
                    swipeRefreshLayout.setEnabled(true);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();
                    batch.setText(getString(R.string.sign_allsigned));
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    // This exit branch restores the list, panel, batch label and filter to their
                    // normal state.
                    filter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Reloads with the stored filter; the swipe spinner is hidden at once, and
        // setLoadingIndicator in refresh shows progress instead.
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshList(JSONObject response, boolean setRefresh) {
        Log.d(TAG, "setRefresh: " + setRefresh);
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        // 如果要刷新就实例化
        if (setRefresh == true) {
            list = new ArrayList<>();
            adapter = null;
        }
        // 获取数据
        try {
            // The array is read as a string field and parsed again into a JSONArray.
            JSONArray json = new JSONArray(response.getString("faceAccessControlApplicationList"));
            // An empty array with a non-zero count means there are no more rows, so loading
            // stops.
            if (json.length() != 0) {
                // Restores the button look saved when an earlier response came back empty.
                if (batchTextColors != null) {
                    mBatch.setClickable(true);
                    mBatch.setTextColor(batchTextColors);
                    mBatch.setBackgroundDrawable(batchBackground);
                }
                for (int i = 0; i < json.length(); i++) {
                    JSONObject j = json.getJSONObject(i);
                    // Only rows whose reviewStatus is "0" are kept; other rows in the page are
                    // skipped.
                    if (j.getString("reviewStatus").equals("0")) {
                        // getString throws JSONException when a key is missing, which ends parsing
                        // of the rest of the page through the catch below.
                        Map<String, String> m = new HashMap<>();
                        m.put("applicationCode", j.getString("applicationCode"));
                        m.put("staffId", j.getString("staffId"));
                        m.put("staffName", j.getString("staffName"));
                        m.put("orgName", j.getString("orgName"));
                        m.put("staffPicPath", j.getString("staffPicPath"));
                        m.put("facePicPath", j.getString("facePicPath"));
                        m.put("applicationStime", j.getString("applicationStime"));
                        m.put("applicationEtime", j.getString("applicationEtime"));
                        m.put("cameraInfo", j.getString("cameraInfo"));
                        m.put("reviewTime", j.getString("reviewTime"));
                        m.put("reviewStatus", j.getString("reviewStatus"));
                        list.add(m);
                    }
                }
                // loadedPage moves forward only for a non-empty page, which lets onLoad ask for a
                // failed page again.
                loadedPage = page;

                if (adapter == null) {
                    // The adapter gets the select-all box and its label so it can update them as
                    // rows are ticked.
                    adapter = new MySignFaceAdapter(getContext(), list, allChoice, allChoiceText, 2);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // 单条签核监听
                adapter.setOnAgreeListener(new MySignFaceAdapter.OnAgreeListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is read by position when Submit is pressed, not when the
                                // dialog opens.
                                Map<String, String> m = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> codes = new ArrayList<>();
                                codes.add(m.get("applicationCode"));
                                // The status list holds the result code first ("1" agree, "2"
                                // refuse) and then the comment typed in the dialog.
                                status.add("1");
                                status.add(dialog.getComment());
                                // 确定
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, codes);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });

                // 单条否决监听
                adapter.setOnRefuseListener(new MySignFaceAdapter.OnRefuseListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> m = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> codes = new ArrayList<>();
                                codes.add(m.get("applicationCode"));
                                status.add("2");
                                status.add(dialog.getComment());
                                // 确定
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, codes);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });

                // count is the server's total. For example, with count 25 and pages of 10, 10 and
                // 5 rows all kept, the list reaches 25 and setNoData stops loading; at 20 rows,
                // loadComplete allows the next page.
                if (list.size() == response.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (response.getInt("count") == 0) {
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                // Saved only once, so a later restore uses the original look and not the grey one.
                if (batchTextColors == null) {
                    batchTextColors = mBatch.getTextColors();
                    batchBackground = mBatch.getBackground();
                }
                mBatch.setClickable(false);
                mBatch.setTextColor(getActivity().getResources().getColor(R.color.colorView));
                mBatch.setBackgroundResource(R.drawable.sign_batchsign_bg2);
                mBatch.setText(R.string.sign_allsigned);
                mFilter.setVisibility(View.VISIBLE);
            } else {
                setNoData();
            }
        } catch (JSONException e) {
            // Parse errors are only printed; rows added before the error stay, and neither
            // loadComplete nor setNoData runs, so isLoading keeps its value.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(SignFragment_Waiting_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 批量签核监听(同意/否决)
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> status = new ArrayList<>();
            ArrayList<String> codes = new ArrayList<>();
            Map<Integer, Boolean> map = adapter.state;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Any index with an entry in adapter.state, whatever its Boolean value, counts as
                // selected.
                if (map.get(i) != null) {
                    codes.add(((HashMap<String, String>) adapter.getItem(i)).get("applicationCode"));
                }
            }
            switch (v.getId()) {
                // 同意
                case R.id.sign_filedcard_list_agree:
                    status.add("1");
                    break;
                // 否决
                case R.id.sign_filedcard_list_refuse:
                    status.add("2");
                    break;
            }

            // With nothing chosen, a warning shows and batch mode stays on.
            if (codes.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.sign_allsigned_warn), Toast.LENGTH_SHORT).show();
            } else {
                if (mPresenter != null) {
                    // Batch submits send an empty comment in place of the dialog text used for
                    // single rows.
                    status.add("");
                    mPresenter.setSignatureStatus(status, codes);
                    // Leaves batch mode the same way as setBatchClick's exit branch, without
                    // waiting for the presenter's result.
                    mBatch.setText(getString(R.string.sign_allsigned));
                    mFilter.setVisibility(View.VISIBLE);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    callback.setWaitingBatchStatus(false);
                    isAllChooseOpen = false;
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        }
    };


    /**
     * 上拉加载方法
     */
    boolean isLoading = false;
    /**
     * Asks for the page after the last one that arrived, appended with getList(false), so a page
     * that failed is asked for again. mPresenter is not null-checked here.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        // load more data
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------上拉加载-----------");
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.getList(false);
        }
    };

    // 滑动监听
    boolean isAllChooseOpen = false;
    /**
     * Total row count last seen by onScroll; it is not updated while batch mode is on.
     */
    int mTotalItemCount;
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling comes to rest (state 0, idle) with the last
                // row visible and no load already running.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (scrollState == 0 && !isLoading) {
                        isLoading = true;
                        listView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isAllChooseOpen) {
                    mTotalItemCount = totalItemCount;
                    boolean enable = true;
                    // Pull-to-refresh is allowed only when the first row sits exactly at the top;
                    // an empty list leaves it enabled.
                    if (listView != null && listView.getChildCount() > 0) {
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }

    /**
     * 加载完毕
     */
    public void loadComplete() {
        listView.loadComplete();
        // Clearing the flag lets the next scroll to the bottom request another page.
        isLoading = false;
    }

    /**
     * 没有更多数据
     */
    private void setNoData() {
        // Keeping isLoading true stops the scroll listener until a later response calls
        // loadComplete or batch mode is left.
        isLoading = true;
        listView.noData();
    }
}
