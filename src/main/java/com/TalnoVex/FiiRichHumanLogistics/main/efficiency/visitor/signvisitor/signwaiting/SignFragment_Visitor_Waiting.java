/*
 * Shows the visitor applications that are still waiting for sign-off, and lets the user approve or
 * reject them one at a time or in a batch. refresh and the load-more listener give the presenter a
 * page number and a filter and ask it for the list. Each answer comes back through refreshList,
 * which keeps only rows whose reviewStatus is "0", builds or updates the adapter, and sets the
 * loading flags. The shared fields page, myMap, isLoading, isAllLoaded and isAllChooseOpen tie
 * these paths together. isLoading and isAllLoaded decide whether scrolling may fetch another page,
 * and isAllChooseOpen stops scrolling from re-enabling pull-to-refresh while batch mode is open.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signwaiting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignVisitorArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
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
 * Serves as the contract's view, which sends requests to the presenter and receives its results,
 * and also as the pull-to-refresh listener.
 */
public class SignFragment_Visitor_Waiting extends MainFraApplication
        implements SignFragment_Waiting_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + SignFragment_Visitor_Waiting.class.getSimpleName();

    /**
     * Set in onCreate, so it exists before onCreateView can trigger the first load; refresh and
     * the batch submit check it for null, but onLoad uses it directly.
     */
    private SignFragment_Waiting_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private ListViewForLoad listView;
    /**
     * Each row is a map of string fields copied from the JSON. A refresh replaces the whole list
     * so that a new adapter gets it, while load-more appends to the list the current adapter
     * already holds.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MySignVisitorArrayAdapter adapter;
    /**
     * Both views belong to the host activity's layout. They are looked up in onCreateView and may
     * be replaced by setBatchClick.
     */
    private TextView mBatch;
    private ImageView mFilter;
    /**
     * These hold the batch button's original look, saved the first time an empty result greys the
     * button out. While they are still null, refreshList skips restoring the look.
     */
    private ColorStateList batchTextColors;
    private Drawable batchBackground;
    /**
     * Number of the last page shown; it is reset to 1 by refresh and advanced only by a non-empty
     * load-more answer.
     */
    private int page;
    private RelativeLayout layout;
    private CheckBox allChoice;
    private TextView allChoiceText;
    private TextView noData;

    /**
     * The filter last passed to refresh, reused by pull-to-refresh and after returning from the
     * confirm screen; it is null after the initial refresh(null).
     */
    private Map<String, String> myMap;

    //签核回调
    public SignWaitingCallback callback;

    /**
     * Tells the host whether batch mode is open: true when it opens, false when it is cancelled or
     * a batch is submitted.
     */
    public interface SignWaitingCallback {
        void setWaitingBatchStatus(Boolean isWaitingBatch);
    }

    /**
     * Must be called before the batch button or the agree/refuse buttons are used, because
     * callback is invoked without a null check.
     */
    public void setCallback(SignWaitingCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        setPresenter(new SignFragment_Visitor_Waiting_Presenter(this.getContext(), this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list,
                container, false);

        noData = (TextView) root.findViewById(R.id.sign_filedcard_list_noData);
        //上拉加载更多
        listView = (ListViewForLoad) root.findViewById(R.id.sign_filedcard_list_listview);
        listView.setInterface(iLoadListener);
        // Opens the confirm screen for the tapped row's applicationCode with VisitorFlag 2 and
        // request code 10.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String applicationCode = (String) ((Map) adapter.getItem(position)).get("applicationCode");
                Intent intent = new Intent(getActivity(), VisitorConfirmActivity.class);
                intent.putExtra("applicationCode", applicationCode);
                intent.putExtra("VisitorFlag", 2);
                startActivityForResult(intent, 10);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // The bottom bar with select-all, agree and refuse stays hidden, and the checkbox stays
        // unclickable, until batch mode opens.
        layout = (RelativeLayout) root.findViewById(R.id.sign_filedcard_list_layout);
        layout.setVisibility(View.GONE);
        allChoice = (CheckBox) root.findViewById(R.id.sign_filedcard_list_allchoose_icon);
        allChoice.setClickable(false);
        allChoiceText = (TextView) root.findViewById(R.id.sign_filedcard_list_allchoose_text);
        Button mRefuse = (Button) root.findViewById(R.id.sign_filedcard_list_refuse);
        Button mAgree = (Button) root.findViewById(R.id.sign_filedcard_list_agree);

        allChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox only becomes clickable in batch mode, which setBatchClick enters
                // only once an adapter exists, so adapter is non-null here.
                adapter.setAllChosed(allChoice.isChecked());
                if (allChoice.isChecked()) {
                    allChoiceText.setText(getString(R.string.sign_allchoice_cancel));
                } else {
                    allChoiceText.setText(getString(R.string.sign_allchoice));
                }
            }
        });

        mRefuse.setOnClickListener(listener);
        mAgree.setOnClickListener(listener);
        ListViewLoadlistener();

        // The first load happens here only when the host's intent carries pageId 1; when the extra
        // is absent the default of 200 skips it, and the list stays empty until refresh is called
        // from outside.
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 1) {
            refresh(null);
        }

        mBatch = getActivity().findViewById(R.id.sign_batchsign);
        mFilter = getActivity().findViewById(R.id.sign_filter);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        // Request code 10 matches the confirm screen started on item click. On RESULT_OK the list
        // reloads with the stored filter.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            refresh(myMap);// 此处刷新列表界面

        }
    }

    /**
     * Starts over from page 1 with the given filter. It asks with getList(true) so refreshList
     * throws away the old rows and adapter. It does nothing while no presenter is set.
     */
    public void refresh(Map<String, String> filter) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            setLoadingIndicator(true);
            page = 1;
            myMap = filter;
            mPresenter.setPage(page);
            mPresenter.setMap(myMap);
            mPresenter.getList(true);
        }
    }

    /**
     * The button's own text acts as the mode flag. When it reads sign_allsigned, batch mode is
     * closed and a click opens it; any other text closes it.
     */
    public void setBatchClick(final TextView mBatch, final ImageView mFilter) {
        Log.d(TAG, "-----------setBatchClick()-----------");
        this.mBatch = mBatch;
        this.mFilter = mFilter;
        mBatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                // Marking a load in progress keeps the scroll listener from fetching a page while
                // batch mode is open. Closing batch mode restores it (still set only once every
                // page has arrived).
                isLoading = true;

                // Selections are cleared on both paths so choices from an earlier batch session
                // don't carry over.
                adapter.setAllChosed(false);
                adapter.notifyDataSetChanged();

                if (mBatch.getText().toString().equals(getString(R.string.sign_allsigned))) {
                    Log.d(TAG, "-----------setBatchClick()---------批量签核--");
                    callback.setWaitingBatchStatus(true);
                    adapter.setAllChoiceOpen(true);
                    isAllChooseOpen = true;
                    swipeRefreshLayout.setEnabled(false);
                    adapter.notifyDataSetChanged();
                    mBatch.setText(getString(R.string.sign_allsignedclose));
                    layout.setVisibility(View.VISIBLE);
                    allChoice.setChecked(false);
                    allChoice.setClickable(true);
                    mFilter.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "-----------setBatchClick()---------取消批量--");
                    callback.setWaitingBatchStatus(false);
                    isAllChooseOpen = false;
                    swipeRefreshLayout.setEnabled(true);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();
                    mBatch.setText(getString(R.string.sign_allsigned));
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    mFilter.setVisibility(View.VISIBLE);
                    isLoading = isAllLoaded;
                }
            }
        });
    }

    /**
     * Handles both the agree and refuse buttons. It collects the applicationCode of every row that
     * has any entry in adapter.state, whatever its boolean value. For example, with 5 rows and
     * state {0:true, 3:true}, it sends the codes at positions 0 and 3.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<String> statuslist = new ArrayList<>();
            ArrayList<String> applicationlist = new ArrayList<>();

            Map<Integer, Boolean> map = adapter.state;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (map.get(i) != null) {
                    // The cast to HashMap matches the row type that refreshList builds.
                    applicationlist.add((String) ((HashMap) adapter.getItem(i)).get("applicationCode"));
                }
            }
            switch (view.getId()) {
                case R.id.sign_filedcard_list_agree:
                    // The status sent is "1" for agree and "2" for refuse; no other view uses this
                    // listener.
                    statuslist.add("1");
                    break;
                case R.id.sign_filedcard_list_refuse:
                    statuslist.add("2");
                    break;
                default:
                    break;
            }
            // With nothing selected, only a toast is shown and batch mode stays open.
            if (applicationlist.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.sign_allsigned_warn), Toast.LENGTH_SHORT).show();
            } else {
                if (mPresenter != null) {
                    // The status list has the shape [status, comment], the same as the single-row
                    // dialogs, with the comment left empty for a batch.
                    statuslist.add("");
                    mPresenter.setSignatureStatus(statuslist, applicationlist);
                    // After submitting, batch mode closes the same way as the cancel path in
                    // setBatchClick; the rows themselves are not reloaded here.
                    mBatch.setText(getString(R.string.sign_allsigned));
                    mFilter.setVisibility(View.VISIBLE);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    callback.setWaitingBatchStatus(false);
                    isAllChooseOpen = false;
                    swipeRefreshLayout.setEnabled(true);
                    isLoading = isAllLoaded;
                }
            }
        }
    };


    @Override
    public void refreshList(JSONObject jsonObject, boolean isRefresh) {
        Log.d(TAG, "setRefresh: " + isRefresh);
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        if (isRefresh) {
            list = new ArrayList<Map<String, String>>();
            adapter = null;
        }
        JSONArray jsonAr;
        try {
            jsonAr = new JSONArray(jsonObject.getString("signatureList"));
            if (jsonAr.length() != 0) {
                // Rows came back, so the batch button regains the look and clickability it had
                // before an earlier empty result.
                if (batchTextColors != null) {
                    mBatch.setClickable(true);
                    mBatch.setTextColor(batchTextColors);
                    mBatch.setBackgroundDrawable(batchBackground);
                }
                for (int i = 0; i < jsonAr.length(); i++) {
                    JSONObject tempJSONObject = jsonAr.getJSONObject(i);
                    // Rows already reviewed are dropped; for example, a page of 10 rows with 3
                    // that are not "0" adds 7 rows.
                    if (tempJSONObject.getString("reviewStatus").equals("0")) {
                        Map<String, String> tempMap = new HashMap<String, String>();
                        tempMap.put("staffName", tempJSONObject.getString("staffName"));
                        tempMap.put("applicationCode", tempJSONObject.getString("applicationCode"));
                        tempMap.put("applicationStime", tempJSONObject.getString("applicationStime"));
                        tempMap.put("applicationEtime", tempJSONObject.getString("applicationEtime"));
                        tempMap.put("applicationContent", tempJSONObject.getString("applicationContent"));
                        tempMap.put("reviewTime", tempJSONObject.getString("reviewTime"));
                        tempMap.put("reviewStatus", tempJSONObject.getString("reviewStatus"));
                        list.add(tempMap);
                    }
                }
                // The page only advances on a load-more answer, and only when that answer had
                // rows.
                if (!isRefresh) {
                    page = page + 1;
                }
                // 刷新
                if (adapter == null) {
                    adapter = new MySignVisitorArrayAdapter(getContext(), list, allChoice, allChoiceText);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // 单次同意
                adapter.setOnAgreeListener(new MySignVisitorArrayAdapter.OnAgreeListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setSubmitButton(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is read at submit time, by the position captured when
                                // the dialog was opened.
                                Map<String, String> fieldcard = (Map<String, String>) adapter.getItem(position);
                                ArrayList<String> list = new ArrayList<>();
                                ArrayList<String> list1 = new ArrayList<>();
                                list1.add(fieldcard.get("applicationCode"));
                                // This sends ["1", comment] as the status list and
                                // [applicationCode] as the application list.
                                list.add("1");
                                list.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(list, list1);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });
                // 单次驳回
                adapter.setOnRefuseListener(new MySignVisitorArrayAdapter.OnRefuseListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setSubmitButton(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> fieldcard = (Map<String, String>) adapter.getItem(position);
                                ArrayList<String> list = new ArrayList<>();
                                ArrayList<String> list1 = new ArrayList<>();
                                list1.add(fieldcard.get("applicationCode"));
                                // Same as single approve, but with status "2".
                                list.add("2");
                                list.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(list, list1);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });

                // Loading is finished once the kept rows equal the server's count. For example,
                // with a count of 25, pages of 10, 10 and 5 unfiltered rows stop after the third
                // page. If rows were filtered out, the size stays below count and loading goes on
                // until an empty page arrives.
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // With nothing to show at all, the no-data text appears and the batch button is
                // greyed out. Its original look is saved first, and its text is reset to the
                // closed-mode value.
                if (jsonObject.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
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
                    // An empty page with a non-zero count means there are no more rows, so
                    // loading stops.
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // The failure is only printed; the list and loading flags are left as they were when
            // parsing stopped.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(SignFragment_Waiting_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");

        this.mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Reloads with the stored filter and stops the swipe spinner at once instead of waiting
        // for the answer.
        refresh(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    //上拉加载更多
    boolean isLoading = false;
    /**
     * Updated only while batch mode is closed, and used to spot when the last row is visible.
     */
    int mTotalItemCount;

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts when scrolling stops with the last row visible; for example, with
                // 20 items the last visible position must be 19.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Batch mode keeps pull-to-refresh disabled, so this update is skipped while it is
                // open.
                if (!isAllChooseOpen) {
                    // swiprefreshlayout可用并且下拉的item的index为0,也就是到最顶部了,才可用进行刷新操作.
                    mTotalItemCount = totalItemCount;
                    boolean enable = true;
                    // Pull-to-refresh is enabled only when the first row sits flush at the top;
                    // with no child views it stays enabled.
                    if (listView != null && listView.getChildCount() > 0) {
                        // 检查第一项是否全部显示(没有部分被遮挡,也就是第一项完整地显示在第一个item的位置)
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        // 检查顶部坐标是否为0
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }

    /**
     * This same listener is handed to the list view through setInterface and is called from the
     * scroll listener.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page number advances only once the asked page has arrived, so a failed page is
            // asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.getList(false);
        }
    };

    boolean isAllChooseOpen = false;
    /**
     * Remembers whether every row has arrived, so that leaving batch mode can put isLoading back
     * correctly.
     */
    private boolean isAllLoaded = false;

    /**
     * More rows remain, so scroll loading is allowed again.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
        isAllLoaded = false;
    }

    /**
     * Every row has arrived, so isLoading stays true and blocks further scroll loads until a later
     * answer calls loadComplete.
     */
    private void setNoData() {
        isLoading = true;
        isAllLoaded = true;
        listView.noData();
    }
}
