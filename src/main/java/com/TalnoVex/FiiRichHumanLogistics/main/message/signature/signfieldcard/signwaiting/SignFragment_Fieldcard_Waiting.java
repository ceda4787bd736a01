/*
 * Shows the pending field-card signature requests in a paged list and lets the user approve or
 * reject them one at a time or as a batch. refresh resets paging and stores the filter map, then
 * starts the presenter. The presenter hands back a JSON object through refreshList, whose rows
 * with reviewStatus "0" are appended to the shared list behind one adapter. Scrolling to the
 * bottom calls onLoad for the next page, and the isLoading flag gates these requests. Batch mode
 * is switched by the host's batch TextView once setBatchClick has wired it. Every decision reaches
 * setSignatureStatus as a status list ("1" agree or "2" refuse, then a comment) plus the
 * application codes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting;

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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail.SignFieldcard_Detail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View half of the waiting-signature contract and as the swipe-refresh listener, so
 * both the presenter and the SwipeRefreshLayout call back into it.
 */
public class SignFragment_Fieldcard_Waiting extends MainFraApplication implements SignFragment_Waiting_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + SignFragment_Fieldcard_Waiting.class.getSimpleName();
    private SignFragment_Waiting_Contract.Presenter mPresenter;
    /**
     * Page number currently being requested; onLoad derives it from loadedPage, and refresh resets
     * it to 1.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    private TextView noData;
    private ListViewForLoad listView;
    private TextView mBatch;
    private ImageView mFilter;
    /**
     * Text colours and background saved from mBatch the first time an empty result greys it out;
     * they are restored when rows arrive again, and null means the button was never greyed.
     */
    private ColorStateList batchTextColors;
    private Drawable batchBackground;
    /**
     * Rows shown by the adapter; refreshList replaces it with a new list when its flag is true and
     * appends to it otherwise.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MySignFieldcardArrayAdapter adapter;
    private CheckBox allChoice;
    private TextView allChoiceText;
    private RelativeLayout layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filter map last passed to refresh, kept so swipe refresh and a successful return from the
     * detail screen reload with the same filter.
     */
    private Map<String, String> myMap;
    /**
     * Told true when batch mode opens and false when it closes; it must be set through setCallback
     * before batch actions are used.
     */
    public SignWaitingCallback callback;

    public interface SignWaitingCallback {
        void setWaitingBatchStatus(Boolean flag);
    }

    public void setCallback(SignWaitingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        // The presenter is created here, before onCreateView, because refresh does nothing while
        // mPresenter is null.
        setPresenter(new SignFragment_Fieldcard_Waiting_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);

        noData = (TextView) view.findViewById(R.id.sign_filedcard_list_noData);
        listView = (ListViewForLoad) view.findViewById(R.id.sign_filedcard_list_listview);
        listView.setInterface(iLoadListener);
        // A tap opens the detail screen for that row's applicationCode with signatureType 0; its
        // request code is what onActivityResult checks to decide on reloading.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, String> mItem = (HashMap<String, String>) adapter.getItem(i);
                String applicationCode = mItem.get("applicationCode");
                Intent intent = new Intent(getActivity(), SignFieldcard_Detail_Activity.class);
                intent.putExtra("applicationCode", applicationCode);
                intent.putExtra("signatureType", 0);
                startActivityForResult(intent, flagConstants.Signature_FieldCard_Sign);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        layout = (RelativeLayout) view.findViewById(R.id.sign_filedcard_list_layout);
        // The agree/refuse bar stays hidden until batch mode is entered.
        layout.setVisibility(View.GONE);
        allChoice = (CheckBox) view.findViewById(R.id.sign_filedcard_list_allchoose_icon);
        // The select-all box only becomes clickable when batch mode opens.
        allChoice.setClickable(false);
        allChoiceText = (TextView) view.findViewById(R.id.sign_filedcard_list_allchoose_text);

        Button refuse = (Button) view.findViewById(R.id.sign_filedcard_list_refuse);
        Button agree = (Button) view.findViewById(R.id.sign_filedcard_list_agree);

        allChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects or clears every row in the adapter and flips the label between
                // select-all and cancel.
                adapter.setAllChosed(allChoice.isChecked());
                if (allChoice.isChecked()) {
                    allChoiceText.setText(getString(R.string.sign_allchoice_cancel));
                } else {
                    allChoiceText.setText(getString(R.string.sign_allchoice));
                }
            }
        });

        // Both buttons share one listener, which tells agree from refuse by view id.
        refuse.setOnClickListener(listener);
        agree.setOnClickListener(listener);
        ListViewLoadlistener();
        // Only when the host intent carries pageId 3 (a missing extra counts as 200) does the
        // first load start here, with no filter; otherwise loading waits for a call to refresh or
        // a swipe.
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 3) {
            refresh(null);
        }

        // The batch and filter views belong to the host activity, not this fragment's layout;
        // setBatchClick may later replace these references.
        mBatch = Objects.requireNonNull(getActivity()).findViewById(R.id.sign_batchsign);
        mFilter = getActivity().findViewById(R.id.sign_filter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        // Request code 10 pairs with the detail launch in onItemClick. The list reloads with the
        // stored filter only when the detail screen returns RESULT_OK.
        if (requestCode == flagConstants.Signature_FieldCard_Sign) {
            if (resultCode == Activity.RESULT_OK) {
                refresh(myMap);
            }
        }
    }

    /**
     * Resets paging and the filter, then starts the presenter. For example, after pages 1 to 3
     * have loaded, loadedPage is 3; here it drops to 0, and once page 1 arrives it becomes 1, so
     * the next onLoad asks for page 2. The rows themselves are replaced only when refreshList gets
     * flag true.
     */
    public void refresh(Map<String, String> myMap) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            setLoadingIndicator(true);
            page = 1;
            loadedPage = 0;
            this.myMap = myMap;

            mPresenter.setPage(page);
            mPresenter.setMap(this.myMap);
            mPresenter.start();
        }
    }

    /**
     * Wires the host's batch TextView; its current text is the only record of which mode the next
     * tap switches to.
     */
    public void setBatchClick(TextView mBatch, ImageView mFilter) {
        Log.d(TAG, "-----------setBatchClick()-----------");
        this.mBatch = mBatch;
        this.mFilter = mFilter;
        mBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                // This blocks scroll-triggered page loads in both branches. Leaving batch mode or
                // loadComplete clears it again.
                isLoading = true;
                // Selections are cleared before either switch, so no choice carries across modes.
                adapter.setAllChosed(false);
                adapter.notifyDataSetChanged();

                // The text still reads as the batch-sign label, so this tap enters batch mode.
                if (mBatch.getText().toString().equals(getString(R.string.sign_allsigned))) {
                    callback.setWaitingBatchStatus(true);
                    adapter.setAllChoiceOpen(true);
                    isAllChooseOpen = true;
                    // Swipe refresh is turned off, and because isAllChooseOpen is now true,
                    // onScroll will not turn it back on.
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
                    isLoading = false;
                    isAllChooseOpen = false;
                    swipeRefreshLayout.setEnabled(true);
                    adapter.setAllChoiceOpen(false);
                    adapter.notifyDataSetChanged();

                    mBatch.setText(getString(R.string.sign_allsigned));
                    layout.setVisibility(View.GONE);
                    allChoice.setChecked(false);
                    mFilter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void refreshList(JSONObject object, boolean flag) {
        Log.d(TAG, "-----------setFieldCardList()-----------");
        Log.d(TAG, "setRefresh: " + flag);

        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        // A true flag means a first page: the old rows are dropped and a new adapter is forced
        // below.
        if (flag) {
            list = new ArrayList<>();
            adapter = null;
        }

        try {
            // The signatureList value is read as a string and parsed again as a JSON array.
            JSONArray signatureList = new JSONArray(object.getString("signatureList"));
            if (signatureList.length() != 0) {
                // Rows arrived, so a batch button greyed out by an earlier empty result gets its
                // saved look and clickability back.
                if (batchTextColors != null) {
                    mBatch.setClickable(true);
                    mBatch.setTextColor(batchTextColors);
                    mBatch.setBackgroundDrawable(batchBackground);
                }
                List<Map<String, String>> pageList = new ArrayList<>();
                for (int i = 0; i < signatureList.length(); i++) {
                    JSONObject order = signatureList.getJSONObject(i);
                    String reviewStatus = order.getString("reviewStatus");
                    // Only rows with reviewStatus "0" are kept; any other rows of the page are
                    // left out of the list.
                    if (reviewStatus.equals("0")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("staffId", order.getString("staffId"));
                        map.put("staffName", order.getString("staffName"));
                        map.put("staffPicPath", order.getString("staffPicPath"));
                        map.put("applicationCode", order.getString("applicationCode"));
                        map.put("applicationStime", order.getString("applicationStime"));
                        map.put("applicationEtime", order.getString("applicationEtime"));
                        map.put("applicationContent", order.getString("applicationContent"));
                        map.put("orgName", order.getString("orgName"));
                        map.put("reviewTime", order.getString("reviewTime"));
                        map.put("reviewStatus", order.getString("reviewStatus"));
                        pageList.add(map);
                    }
                }
                list.addAll(pageList);
                // Marks this page as received, so the next onLoad asks for the one after it.
                loadedPage = page;

                // A fresh adapter is built on a first page; later pages only notify the existing
                // one.
                if (adapter == null) {
                    adapter = new MySignFieldcardArrayAdapter(getContext(), list, allChoice, allChoiceText);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The per-row listeners are set again on every page load; each opens a comment
                // dialog for that one row.
                adapter.setOnAgreeListener(new MySignFieldcardArrayAdapter.OnAgreeListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder builder = new DialogForSignWaiting.Builder(getContext());
                        builder.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Submitting sends status ["1", comment] with just this row's
                                // applicationCode.
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> codes = new ArrayList<>();
                                codes.add(map.get("applicationCode"));
                                status.add("1");
                                status.add(builder.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, codes);
                                }
                            }
                        });
                        builder.create().show();
                    }
                });

                adapter.setOnRefuseListener(new MySignFieldcardArrayAdapter.OnRefuseListener() {
                    @Override
                    public void onClick(final int position) {
                        final DialogForSignWaiting.Builder builder = new DialogForSignWaiting.Builder(getContext());
                        builder.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same as agree, but with status "2".
                                Map<String, String> map = (HashMap<String, String>) adapter.getItem(position);
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> codes = new ArrayList<>();
                                codes.add(map.get("applicationCode"));
                                status.add("2");
                                status.add(builder.getComment());
                                if (mPresenter != null) {
                                    mPresenter.setSignatureStatus(status, codes);
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
                // When the list holds as many rows as count reports, no page is left. For example,
                // with count 12, pages that add 10 and then 2 rows reach 12 and stop paging;
                // otherwise the footer is reset for the next page.
                if (list.size() == object.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (object.getInt("count") == 0) {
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
                // An empty page with a non-zero count means there are no more rows, so loading
                // stops.
                setNoData();
            }
        } catch (JSONException e) {
            // A parse failure still resets the footer and isLoading, so scrolling can ask for the
            // page again.
            e.printStackTrace();
            loadComplete();
        }

    }

    @Override
    public void setPresenter(SignFragment_Waiting_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by the agree and refuse buttons in batch mode.
            ArrayList<String> status = new ArrayList<>();
            ArrayList<String> codes = new ArrayList<>();
            Map<Integer, Boolean> choiceState;
            choiceState = adapter.state;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Any non-null entry in the adapter's state map counts as chosen, whatever its
                // Boolean value.
                if (choiceState.get(i) != null) {
                    Map<String, String> map = (HashMap<String, String>) adapter.getItem(i);
                    codes.add(map.get("applicationCode"));
                }
            }

            // The first status element is "1" for agree or "2" for refuse.
            switch (view.getId()) {
                case R.id.sign_filedcard_list_agree:
                    status.add("1");
                    break;
                case R.id.sign_filedcard_list_refuse:
                    status.add("2");
                    break;
                default:
                    break;
            }
            // With nothing chosen, only a toast is shown and batch mode stays open.
            if (codes.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.sign_allsigned_warn), Toast.LENGTH_SHORT).show();
            } else {
                if (mPresenter != null) {
                    // Batch decisions carry an empty comment as the second status element.
                    status.add("");
                    mPresenter.setSignatureStatus(status, codes);
                    // After sending, batch mode is closed much as in setBatchClick's cancel
                    // branch.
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
     * Total item count from the last onScroll outside batch mode; onScrollStateChanged compares
     * against it to detect the bottom.
     */
    int mTotalItemCount;
    /**
     * True while a page request is pending, during batch mode, and after setNoData; while it is
     * set, scrolling starts no new load.
     */
    boolean isLoading = false;
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page after the last one that arrived is asked for, so a failed page is asked for
            // again. The next refresh sets it back to 1.
            SignFragment_Fieldcard_Waiting.this.page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.getList(false);
        }
    };
    /**
     * True during batch mode; it stops onScroll from updating mTotalItemCount and the
     * swipe-refresh state.
     */
    boolean isAllChooseOpen = false;

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads only when scrolling has stopped on the last item. For example, with 20
                // items, a last visible position of 19 at SCROLL_STATE_IDLE triggers onLoad.
                if ((absListView.getLastVisiblePosition() == mTotalItemCount - 1) && (i == SCROLL_STATE_IDLE)) {
                    if (!isLoading) {
                        isLoading = true;
                        listView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Skipped in batch mode so swipe refresh stays disabled.
                if (!isAllChooseOpen) {
                    mTotalItemCount = i2;
                    // An empty list keeps swipe refresh available.
                    if (listView == null || listView.getChildCount() <= 0) {
                        swipeRefreshLayout.setEnabled(true);
                        return;
                    }
                    // Swipe refresh is enabled only when the first row is visible and its top sits
                    // exactly at the list's top, so a pull mid-list scrolls instead of refreshing.
                    boolean firstVisibleItem = listView.getFirstVisiblePosition() == 0;
                    boolean isTopShow = listView.getChildAt(0).getTop() == 0;
                    swipeRefreshLayout.setEnabled(firstVisibleItem && isTopShow);
                }
            }
        });
    }

    /**
     * Resets the list footer and lets the next scroll to the bottom load another page.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }


    /**
     * Leaves isLoading set, so scrolling asks for no more pages until a later loadComplete clears
     * it.
     */
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }

}
