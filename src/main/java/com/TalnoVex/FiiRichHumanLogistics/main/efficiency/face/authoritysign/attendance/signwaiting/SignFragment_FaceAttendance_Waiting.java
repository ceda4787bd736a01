/*
 * Lists face-recognition attendance applications that are still awaiting sign-off, and lets the
 * user agree to or refuse them, either one at a time through a comment dialog or several at once
 * in batch mode. refresh and the scroll loader set the page and filter on the presenter and ask it
 * for a list. The presenter answers through refreshList with JSON, which rebuilds or extends the
 * rows and their adapter. The scroll listener, the batch toggle and the response handling share
 * the paging fields (page, loadedPage) and the isLoading and isAllChooseOpen flags. The presenter
 * is set in onCreate, before onCreateView can call refresh.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signwaiting;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Waiting_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面部识别签核
 * 等待签核
 */
public class SignFragment_FaceAttendance_Waiting extends MainFraApplication
        implements SignFragment_Waiting_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + SignFragment_FaceAccess_Waiting.class.getSimpleName();

    private RelativeLayout layout;
    private CheckBox allChoice;
    private TextView allChoiceText;
    private ListViewForLoad listView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SignFragment_Waiting_Contract.Presenter mPresenter;
    /**
     * One map per pending entry, using the keys filled in refreshList; a full refresh replaces it
     * with a new list instead of clearing it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MySignFaceAdapter adapter;
    /**
     * Filter map from the last refresh call, reused by pull-to-refresh and after returning from
     * the detail screen; it is null after the startup refresh(null).
     */
    private Map<String, String> myMap;
    /**
     * Page number last sent to the presenter; refresh resets it to 1 and each scroll load sets it
     * to loadedPage + 1.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    private TextView mBatch;
    private ImageView mFilter;
    /**
     * Original look of the batch button, saved the first time an empty result greys it out and
     * used to restore it when a later response has entries; both stay null until then.
     */
    private ColorStateList batchTextColors;
    private Drawable batchBackground;
    /**
     * Told whether batch mode is on; it must be set through setCallback before the batch button or
     * the agree/refuse buttons are used.
     */
    public SignWaitingCallback callback;

    public void setCallback(SignWaitingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter is created here so that refresh, which does nothing while mPresenter is
        // null, works when onCreateView calls it.
        setPresenter(new SignFragment_FaceAttendance_Waiting_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);

        // 无数据提示
        noData = (TextView) view.findViewById(R.id.sign_filedcard_list_noData);

        // 初始化ListView
        listView = (ListViewForLoad) view.findViewById(R.id.sign_filedcard_list_listview);
        // iLoadListener is initialised where it is declared, so it already exists here; the scroll
        // listener also calls it directly.
        listView.setInterface(iLoadListener); // 实现上拉加载

        // 启动详情activity
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row maps are the ones built in refreshList; only applicationCode is handed to
                // the detail screen, together with attendanceFlag 4.
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent(getContext(), FaceAttendanceActivity.class);
                intent.putExtra("attendanceFlag", 4);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                // Request code 10 is the one onActivityResult checks before reloading the list.
                startActivityForResult(intent, 10);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // 下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // 设置下拉刷新颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // 全选文字显示
        layout = (RelativeLayout) view.findViewById(R.id.sign_filedcard_list_layout);
        // The select-all bar stays hidden until batch mode is switched on.
        layout.setVisibility(View.GONE);
        allChoice = (CheckBox) view.findViewById(R.id.sign_filedcard_list_allchoose_icon);
        // The checkbox only becomes clickable when batch mode opens, and batch mode needs a
        // non-null adapter, so the click handler below can use adapter.
        allChoice.setClickable(false);
        allChoiceText = (TextView) view.findViewById(R.id.sign_filedcard_list_allchoose_text);

        // 拒绝或者同意
        Button refuse = (Button) view.findViewById(R.id.sign_filedcard_list_refuse);
        Button agree = (Button) view.findViewById(R.id.sign_filedcard_list_agree);

        // 全选按钮
        allChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the checkbox state on to every row, then switches the label between
                // select-all and cancel.
                adapter.setAllChosed(allChoice.isChecked());
                if (allChoice.isChecked()) {
                    allChoiceText.setText(getString(R.string.sign_allchoice_cancel));
                } else {
                    allChoiceText.setText(getString(R.string.sign_allchoice));
                }
            }
        });

        // 拒绝或者同意按钮监听
        refuse.setOnClickListener(listener);
        agree.setOnClickListener(listener);

        // 上拉加载
        ListViewLoadlistener();

        // 刷新数据，重置list，重新从网络请求数据
        // 接收从首页跳转时的信息
        int pageId = getActivity().getIntent().getIntExtra("pageId", 200);
        // The list loads on creation only when the host intent carries pageId 5; without the extra
        // the default 200 skips this, and loading waits for a later refresh call.
        if (pageId == 5) refresh(null);

        // Looked up in the activity's layout, not the fragment's; setBatchClick replaces them with
        // the views it is given.
        mBatch = (TextView) getActivity().findViewById(R.id.sign_batchsign);
        mFilter = (ImageView) getActivity().findViewById(R.id.sign_filter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        // Reloads only when the detail screen opened from a row reports RESULT_OK.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The filter map stored by an earlier refresh is kept for the reload.
            refresh(myMap);
        }
    }

    // 刷新数据
    public void refresh(Map<String, String> myMap) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            // The presenter keeps both page and filter; getList(true) makes refreshList discard
            // the rows already shown.
            setLoadingIndicator(true); // 显示正在加载
            // Paging restarts here; every later scroll load asks for the page after the last one
            // that arrived.
            page = 1; // 设置第1页
            loadedPage = 0;
            this.myMap = myMap;
            mPresenter.setPage(page);
            mPresenter.setMap(this.myMap);
            mPresenter.getList(true);
        }
    }

    // 批量签核点击事件
    public void setBatchClick(final TextView batch, final ImageView filter) {
        Log.d(TAG, "-----------setBatchClick()-----------");
        mBatch = batch;
        mFilter = filter;
        batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }
                // Blocks scroll-triggered loading while the mode switches. It stays set until
                // batch mode is turned off or loadComplete runs after a later list response.
                isLoading = true;
                adapter.setAllChosed(false);
                adapter.notifyDataSetChanged();
                // The mode is chosen from the button's current label. sign_allsigned means batch
                // mode is off and is switched on, and any other label switches it off.
                if (batch.getText().toString().equals(getString(R.string.sign_allsigned))) {
                    Log.d(TAG, "-----------setBatchClick()---------批量签核--");
                    callback.setWaitingBatchStatus(true);
                    adapter.setAllChoiceOpen(true);
                    isAllChooseOpen = true;
                    // Pull-to-refresh is disabled in batch mode, and isAllChooseOpen stops
                    // onScroll from turning it back on.
                    swipeRefreshLayout.setEnabled(false);
                    adapter.notifyDataSetChanged();
                    batch.setText(getString(R.string.sign_allsignedclose));
                    layout.setVisibility(View.VISIBLE);
                    allChoice.setChecked(false);
                    allChoice.setClickable(true);
                    filter.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "-----------setBatchClick()---------取消批量--");
                    // Clearing isLoading lets scrolling to the bottom load more rows again.
                    isLoading = false;
                    callback.setWaitingBatchStatus(false);
                    isAllChooseOpen = false;
                    swipeRefreshLayout.setEnabled(true);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();
                    batch.setText(getString(R.string.sign_allsigned));
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    filter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        // The swipe spinner stops at once, without waiting for the response; refresh has already
        // called setLoadingIndicator.
        swipeRefreshLayout.setRefreshing(false);
    }

    // 请求列表数据后刷新列表
    // isRefresh：true--刷新（重置已有数据）---onRefresh()、refresh()
    //            false--不刷新（只添加未签核数据）---上拉加载
    @Override
    public void refreshList(JSONObject json, boolean isRefresh) {
        Log.d(TAG, "setRefresh: " + isRefresh);
        // 先显示列表，隐藏无数据提示
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);

        // 如果是下拉刷新的话，在刷新，初始化adapter，防止重复添加数据
        if (isRefresh) {
            // With adapter set to null, a new adapter is built over this new list further down, so
            // rows from earlier pages are not shown again.
            list = new ArrayList<>();
            adapter = null;
        }

        try {
            JSONArray jsonArray = new JSONArray(json.getString("faceAttendanceApplicationList"));
            if (jsonArray.length() != 0) {
                // A non-null saved colour means an earlier empty result greyed the button out, so
                // its clickability and look are restored now that there are entries.
                if (batchTextColors != null) {
                    mBatch.setClickable(true);
                    mBatch.setTextColor(batchTextColors);
                    mBatch.setBackgroundDrawable(batchBackground);
                }
                // 只把reviewStatus=="0"的未签核数据添加到list中
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only reviewStatus "0" entries are kept. For example, a page of 10 with 3
                    // already reviewed adds 7 rows.
                    if (jsonObject.getString("reviewStatus").equals("0")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("applicationCode", jsonObject.getString("applicationCode"));
                        map.put("staffId", jsonObject.getString("staffId"));
                        map.put("staffName", jsonObject.getString("staffName"));
                        map.put("orgName", jsonObject.getString("orgName"));
                        map.put("staffPicPath", jsonObject.getString("staffPicPath"));
                        map.put("facePicPath", jsonObject.getString("facePicPath"));
                        map.put("cameraInfo", jsonObject.getString("cameraInfo"));
                        map.put("reviewTime", jsonObject.getString("reviewTime"));
                        map.put("reviewStatus", jsonObject.getString("reviewStatus"));
                        list.add(map);
                    }
                }
                // loadedPage advances only when the page had entries, so the next scroll load asks
                // for the page after this one.
                loadedPage = page;

                // 没有adapter时新建，否则只通知数据变化
                if (adapter == null) {
                    adapter = new MySignFaceAdapter(getContext(),
                            list, allChoice, allChoiceText, 1);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // 同意的点击事件
                adapter.setOnAgreeListener(new MySignFaceAdapter.OnAgreeListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());

                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> items = new ArrayList<>();
                                items.add(map.get("applicationCode"));
                                // The status list holds the decision code first and the typed
                                // comment second: "1" here for agree, "2" for refuse, the same
                                // codes the batch buttons send.
                                status.add("1");
                                status.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, items);
                                }
                            }
                        });

                        dialog.create().show();
                    }
                });

                // 拒绝的点击事件
                adapter.setOnRefuseListener(new MySignFaceAdapter.OnRefuseListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());

                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> items = new ArrayList<>();
                                items.add(map.get("applicationCode"));
                                status.add("2");
                                status.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, items);
                                }
                            }
                        });

                        dialog.create().show();
                    }
                });

                // For example, with count 25 and 25 kept rows, setNoData stops further paging;
                // otherwise loadComplete reopens the loader for the next page.
                if (list.size() == json.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // 请求回来数据为空，则显示无数据和批量按钮不可点
                if (json.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    // The original look is saved only once, so greying the button out again never
                    // overwrites it.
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
                    // An empty page while count is non-zero ends paging without hiding the rows
                    // already shown.
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // If the JSON is malformed or a key is missing, the stack trace is printed and the
            // views keep whatever state was set before the failure.
            e.printStackTrace();
        }
    }

    // 拒绝或者同意的点击事件
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> opinion = new ArrayList<>();
            ArrayList<String> items = new ArrayList<>();
            // 收集adapter中已选中项的applicationCode，放到items中
            Map<Integer, Boolean> map = adapter.state;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (map.get(i) != null) {
                    HashMap<String, String> hashMap = (HashMap<String, String>) adapter.getItem(i);
                    items.add(hashMap.get("applicationCode"));
                }
            }

            // The button id picks the decision code: "2" for refuse, "1" for agree.
            switch (v.getId()) {
                case R.id.sign_filedcard_list_refuse:
                    opinion.add("2");
                    break;
                case R.id.sign_filedcard_list_agree:
                    opinion.add("1");
                    break;
            }

            if (items.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.sign_allsigned_warn), Toast.LENGTH_SHORT).show();
            } else {
                if (mPresenter == null) return;
                // Batch submissions send an empty comment as the second status element, the slot
                // the single-row dialogs fill with typed text.
                opinion.add("");
                mPresenter.setSignatureStatus(opinion, items);

                // After submitting, batch mode is closed the same way the toggle's cancel branch
                // closes it, and the filter icon is shown again.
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
    };

    // 是否正在加载
    boolean isLoading = false;
    /**
     * Requests the next page as an append. The scroll listener sets isLoading and shows the list's
     * loading state before calling it.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page after the last one that arrived is asked for, starting from the 1 set by
            // refresh, so a page that failed is asked for again.
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.getList(false);
        }
    };

    @Override
    public void setPresenter(SignFragment_Waiting_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    // 上拉加载
    int mTotalItemCount = 0;
    /**
     * True while batch mode is open; it freezes mTotalItemCount and stops onScroll from changing
     * whether pull-to-refresh is enabled.
     */
    boolean isAllChooseOpen = false;

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // 滚动到底部的最后一条数据
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1
                        && i == SCROLL_STATE_IDLE
                        && !isLoading) {
                    // The flag is set before the request so that later idle events at the bottom
                    // don't fire a second load; loadComplete clears it after the response.
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 下拉刷新
                if (!isAllChooseOpen) {
                    // Remembered for the bottom check above. For example, with totalItemCount 20,
                    // a load fires when position 19 is the last one visible.
                    mTotalItemCount = totalItemCount;
                    if (listView == null || listView.getChildCount() <= 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        // Pull-to-refresh is enabled only when the first row is visible and its
                        // top edge is at 0, so a swipe down in the middle of the list scrolls
                        // instead of refreshing.
                        boolean enabled = firstItemVisible && topOfFirstItemVisible;
                        swipeRefreshLayout.setEnabled(enabled);
                    }
                }
            }
        });
    }

    /**
     * Ends the list's loading state and lets the scroll listener trigger the next load.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // isLoading is left true, so bottom scrolling stays off until loadComplete runs after a
        // later response or batch mode is turned off.
        isLoading = true;
        listView.noData();
    }

    /**
     * Implemented by the host to learn when the waiting list enters or leaves batch mode.
     */
    public interface SignWaitingCallback {
        void setWaitingBatchStatus(Boolean bol);
    }
}
