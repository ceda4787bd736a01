/*
 * Shows a paged list of pending face-picture review requests and lets the user open one for
 * detail, approve or reject a single entry with a comment, or switch into a batch mode that
 * approves or rejects every checked row at once. Calling refresh resets paging and hands the page
 * and filter map to the presenter, which answers through refreshList; that parses the JSON, keeps
 * only entries whose reviewStatus is "0", and builds or updates the adapter. Scrolling to the last
 * row while idle calls iLoadListener.onLoad for the next page. The isLoading, isAllChooseOpen,
 * page, loadedPage and myMap fields are shared by the scroll listener, the batch controls and the
 * response handler. The batch text and filter icon belong to the host activity, and callback
 * reports batch mode back to it, so setCallback must be called before any batch control is used.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signwaiting;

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
import com.TalnoVex.FiiRichHumanLogistics.adapter.SignFaceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail.SignMyFaceDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Waiting_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_MyFace_Waiting extends MainFraApplication implements SignFragment_Waiting_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Prefix for every Log call in this class.
     */
    private final static String TAG = "[FMP]" + SignFragment_MyFace_Waiting.class.getSimpleName();
    /**
     * Dereferenced without a null check when batch mode opens, closes or is submitted, so it has
     * to be set through setCallback first.
     */
    public SignWaitingCallback callback;
    //控件
    private TextView noData;
    private ListViewForLoad listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout layout;
    private CheckBox allChoice;
    private TextView allChoiceText;
    private TextView mBatch;
    private ImageView mFilter;
    /**
     * Saved from mBatch the first time an empty result greys out the batch button, and restored
     * when a later result has rows; a null value means the button has never been greyed.
     */
    private ColorStateList batchTextColors;
    private Drawable batchBackground;
    //presenter
    private SignFragment_Waiting_Contract.Presenter mPresenter;
    //list
    private List<Map<String, String>> list = new ArrayList<>();
    private SignFaceAdapter adapter;
    /**
     * Page most recently requested; set to 1 by refresh and to loadedPage + 1 by a scroll load.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Filter last passed to refresh, reused by pull-to-refresh and after returning from the detail
     * screen; null means no filter.
     */
    private Map<String, String> myMap;

    public void setCallback(SignWaitingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // Created here, before onCreateView, so the refresh that onCreateView may start already
        // finds a non-null presenter.
        setPresenter(new SignFragment_MyFace_Waiting_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);
        noData = view.findViewById(R.id.sign_filedcard_list_noData);
        listView = view.findViewById(R.id.sign_filedcard_list_listview);
        // The same listener is also called directly by the scroll listener below.
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, String> map = (Map<String, String>) adapter.getItem(i);
                Intent intent = new Intent(getContext(), SignMyFaceDetailActivity.class);
                // Request code 10 is matched in onActivityResult, which reloads the list with the
                // current filter when the detail screen returns RESULT_OK.
                intent.putExtra("signatureType", 0);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                startActivityForResult(intent, 10);
                // Slides the detail screen in from the right; requireNonNull throws if the
                // fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        layout = view.findViewById(R.id.sign_filedcard_list_layout);
        // The select-all and agree/refuse bar stays hidden until batch mode is opened.
        layout.setVisibility(View.GONE);
        allChoice = view.findViewById(R.id.sign_filedcard_list_allchoose_icon);
        // The select-all box can't be clicked until batch mode makes it clickable.
        allChoice.setClickable(false);
        allChoiceText = view.findViewById(R.id.sign_filedcard_list_allchoose_text);
        Button refuse = view.findViewById(R.id.sign_filedcard_list_refuse);
        Button agree = view.findViewById(R.id.sign_filedcard_list_agree);
        allChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushes the box's new checked state to every row, then switches the label between
                // select-all and cancel.
                adapter.setAllChosed(allChoice.isChecked());
                if (allChoice.isChecked()) {
                    allChoiceText.setText(getString(R.string.sign_allchoice_cancel));
                } else {
                    allChoiceText.setText(getString(R.string.sign_allchoice));
                }
            }
        });
        refuse.setOnClickListener(listener);
        agree.setOnClickListener(listener);
        // Installs the scroll listener that drives paging and the pull-to-refresh enable state.
        ListViewLoadlistener();
        //pageId 为 9 时直接刷新
        int pageId = getActivity().getIntent().getIntExtra("pageId", 200);
        if (pageId == 9) {
            refresh(null);
        }
        // Default batch and filter views from the host activity; setBatchClick replaces them with
        // the views it is given.
        mBatch = getActivity().findViewById(R.id.sign_batchsign);
        mFilter = getActivity().findViewById(R.id.sign_filter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            refresh(myMap);
        }
    }

    /**
     * Does nothing if no presenter is set. Otherwise it restarts paging at page 1 with loadedPage
     * 0 and stores the map, so a null map also clears the filter used by later page loads.
     */
    public void refresh(Map<String, String> map) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            setLoadingIndicator(true);
            this.page = 1;
            loadedPage = 0;
            this.myMap = map;
            mPresenter.setPage(page);
            mPresenter.setMap(myMap);
            mPresenter.getList(true);
        }
    }

    /**
     * Shared by the agree and refuse buttons of the batch bar; it collects the applicationCode of
     * each row whose position has an entry in adapter.state.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<String> status = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            Map<Integer, Boolean> map = adapter.state;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (map.get(i) != null) {
                    data.add((String) ((HashMap) adapter.getItem(i)).get("applicationCode"));
                }
            }
            // The first status element is "1" for agree and "2" for refuse; for example, agreeing
            // with two checked rows sends status ["1", ""] and data [codeA, codeB].
            switch (view.getId()) {
                case R.id.sign_filedcard_list_agree:
                    status.add("1");
                    break;
                case R.id.sign_filedcard_list_refuse:
                    status.add("2");
                    break;
            }
            // When no row is collected, a warning is shown and batch mode stays open.
            if (data.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.sign_allsigned_warn), Toast.LENGTH_SHORT).show();
            } else if (mPresenter != null) {
                // The batch action sends an empty comment as the second status element, where the
                // single-row dialogs send the typed comment.
                status.add("");
                mPresenter.setSignatureStatus(status, data);
                // After submitting, the screen leaves batch mode: the batch label, filter icon,
                // row checkboxes, bar, host callback and pull-to-refresh all go back to normal
                // mode.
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

    /**
     * The text of the batch view acts as the mode flag: when it equals the sign_allsigned string,
     * a click opens batch mode; any other text makes a click close it.
     */
    public void setBatchClick(final TextView batch, final ImageView filter) {
        Log.d(TAG, "-----------setBatchClick()-----------");
        mBatch = batch;
        mFilter = filter;
        batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                // Setting isLoading here blocks the scroll listener from loading more pages while
                // batch mode is open; leaving batch mode or loadComplete clears it again.
                isLoading = true;
                adapter.setAllChosed(false);
                adapter.notifyDataSetChanged();
                if (batch.getText().toString().equals(getString(R.string.sign_allsigned))) {
                    Log.d(TAG, "-----------setBatchClick()---------批量签核--");
                    callback.setWaitingBatchStatus(true);
                    adapter.setAllChoiceOpen(true);
                    isAllChooseOpen = true;
                    // Pull-to-refresh is turned off in batch mode, and onScroll leaves it off
                    // because it skips its work while isAllChooseOpen is true.
                    swipeRefreshLayout.setEnabled(false);
                    adapter.notifyDataSetChanged();
                    batch.setText(getString(R.string.sign_allsignedclose));
                    layout.setVisibility(View.VISIBLE);
                    allChoice.setChecked(false);
                    allChoice.setClickable(true);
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
                    filter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshList(JSONObject data, boolean refresh) {
        Log.d(TAG, "setRefresh: " + refresh);
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        if (refresh) {
            list = new ArrayList<>();
            adapter = null;
        }
        JSONArray array;
        JSONObject object;
        try {
            //加载单据条目
            array = new JSONArray(data.getString("facePicSignatureList"));
            if (array.length() != 0) {
                // Gives the batch button back the look saved when an earlier empty result greyed
                // it out.
                if (batchTextColors != null) {
                    mBatch.setClickable(true);
                    mBatch.setTextColor(batchTextColors);
                    mBatch.setBackgroundDrawable(batchBackground);
                }
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    // Entries with any other reviewStatus are skipped, yet the page still counts
                    // as loaded below.
                    if (object.getString("reviewStatus").equals("0")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("applicationCode", object.getString("applicationCode"));
                        map.put("staffId", object.getString("staffId"));
                        map.put("staffName", object.getString("staffName"));
                        map.put("orgName", object.getString("orgName"));
                        map.put("staffPicPath", object.getString("staffPicPath"));
                        map.put("oldFacePicPath", object.getString("oldFacePicPath"));
                        map.put("newFacePicPath", object.getString("newFacePicPath"));
                        map.put("reviewTime", object.getString("reviewTime"));
                        map.put("reviewStatus", object.getString("reviewStatus"));
                        list.add(map);
                    }
                }
                // loadedPage only advances when the returned array is not empty, so the next
                // scroll load asks for the page after this one.
                loadedPage = page;
                if (adapter == null) {
                    adapter = new SignFaceAdapter(getContext(), list, allChoice, allChoiceText);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Both row listeners are set again on every response and read adapter when they
                // are clicked, so they use the current adapter after a refresh.
                adapter.setOnAgreeListener(new SignFaceAdapter.OnAgreeListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> data = new ArrayList<>();
                                data.add(map.get("applicationCode"));
                                status.add("1");
                                // The second status element carries the comment typed in the
                                // dialog.
                                status.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, data);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });
                adapter.setOnRefuseListener(new SignFaceAdapter.OnRefuseListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(getContext());
                        dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> data = new ArrayList<>();
                                data.add(map.get("applicationCode"));
                                status.add("2");
                                status.add(dialog.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, data);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                });
                // When the kept rows match the server count, the list is at its end; for example,
                // with a count of 25, pages of 20 and 5 rows give a size of 25 and setNoData is
                // called. Otherwise loadComplete allows the next scroll load.
                if (list.size() == data.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty array with a count of 0 shows the empty view and greys out the batch
                // button, saving its original look only once so a later restore uses the real
                // colors.
                if (data.getInt("count") == 0) {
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
                    // An empty page while the count is non-zero is treated as the end of the list.
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // On a parse error, any rows already added this call stay in the list and the load
            // state is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(SignFragment_Waiting_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    //上拉加载相关
    boolean isLoading = false;
    /**
     * Total item count reported by the last onScroll call made outside batch mode.
     */
    int mTotalItemCount;
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads when the last visible position is the final item, scrolling has stopped
                // and no load is pending; for example, with 20 items and position 19 visible, the
                // next page is requested.
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 &&
                        i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // In batch mode the item count and the swipe enable state are not updated, so
                // pull-to-refresh stays disabled.
                if (!isAllChooseOpen) {
                    mTotalItemCount = totalItemCount;
                    boolean isTop = true;
                    if (null != listView && listView.getChildCount() > 0) {
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        // Swipe refresh is enabled only when position 0 is first and its top edge
                        // sits at 0; with no child views, isTop stays true.
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        isTop = firstItemVisible && topOfFirstItemVisible;
                    }
                    swipeRefreshLayout.setEnabled(isTop);
                }
            }
        });
    }

    /**
     * True while batch mode is open.
     */
    boolean isAllChooseOpen = false;

    /**
     * Marks the pending load as finished so that a scroll can trigger the next page.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Keeps isLoading true so that no further scroll loads start until loadComplete or
        // cancelling batch mode clears it.
        isLoading = true;
        listView.noData();
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page after the last one that arrived is set before the request, so the presenter
            // asks for it with the filter stored by the last refresh and a failed page is asked for
            // again.
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.getList(false);
        }
    };

    /**
     * The host is told true when batch mode opens, and false when it is cancelled or a batch is
     * submitted.
     */
    public interface SignWaitingCallback {
        void setWaitingBatchStatus(Boolean b);
    }
}
