/*
 * Shows a paged list of work-dynamics entries fetched through a presenter, with a date filter,
 * pull-to-refresh, load-more on scrolling to the bottom, long-press delete and taps that open
 * history, location, edit, member, attachment and image screens. The presenter answers through the
 * View callbacks: each JSON page arrives in setWorkDynamicsList, which parses the rows and appends
 * them to the list the adapter shows, and a delete result arrives in deleteMineSucess. The fields
 * page, alreadyShown, isLoading and the adapter are shared state across these paths. init resets
 * them before any fresh load, a non-null adapter marks an arriving page as load-more, and a delete
 * recomputes page and alreadyShown so the next page skips rows already on screen. The filter label
 * lives in the host activity's layout and is set through setTimeFilter, while the filter text is
 * also kept in shared preferences.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.WorkDynamicsList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.PDFReadActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsMapActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.AddWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist.HistoryWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForMineWorkList;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineWorkFragment_Mine extends MainFraApplication implements MineWorkFragment_Mine_Contract.View, SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "[FMP]" + MineWorkFragment_Mine.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    private TextView noData;
    /**
     * Set once in onCreate through setPresenter; every load, filter and delete request goes
     * through it.
     */
    private MineWorkFragment_Mine_Contract.Presenter mPresenter;
    /**
     * Rows shown by the adapter, which is given this list when it is built; init swaps in a new
     * list and drops the adapter together, so the next reply builds an adapter over the new list.
     */
    private List<WorkDynamicsList> list = new ArrayList<>();
    private MyWorkDynamicsAdapter myWorkDynamicsAdapter;
    private SharedPreferences sp;
    /**
     * Overlay of the image viewer opened last by showPicture; the permission callback reads its
     * download URL after a grant.
     */
    private ImageOverlayView overlayView;
    /**
     * Looked up by setFilter in the host activity's layout, not in this fragment's view;
     * setTimeFilter writes the label to it, so setFilter must have run first.
     */
    TextView timeFilter;
    /**
     * An empty start means no date filter is active, as both onCreateView and setTimeFilter test
     * start.isEmpty().
     */
    private String start = "";
    private String end = "";
    /**
     * Number of the last page received: 1 after the first load, raised in setWorkDynamicsList
     * after each load-more page, and recomputed from the row count after a delete.
     */
    private int page;
    /**
     * Adapter position of the row whose delete was confirmed last; deleteMineSucess removes that
     * index only when the server reports no failure.
     */
    private int Myposition = 0;
    /**
     * Rows at the start of the next page that are already shown: a deleted row moves the
     * server's later rows up by one.
     */
    private int alreadyShown;
    /**
     * True while a load-more is in flight or once every row is shown; the scroll listener starts a
     * load only while it is false. Only loadComplete sets it back to false, and init leaves it
     * unchanged.
     */
    boolean isLoading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The same file name and "MineWorkListFilterInfo" key are written again in
        // onActivityResult.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The presenter receives this fragment as its view, so its replies land in the View
        // methods below.
        setPresenter(new MineWorkFragment_Mine_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        swipeRefreshLayout = view.findViewById(R.id.alluse_list_swiperefreshlayout);
        listView = view.findViewById(R.id.alluse_list_listview);
        noData = view.findViewById(R.id.alluse_list_noData);
        // The same iLoadListener is also called by the scroll listener, so a load started by
        // either route goes through onLoad.
        listView.setInterface(iLoadListener);
        // Swipe-down calls onRefresh; the scroll listener keeps the gesture enabled only while the
        // list sits at its top.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        //上拉加载
        ListViewLoadlistener();


        //长按删除自己发的工作动态
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The entry is read when the press happens; only its workStoryCode is sent for
                // deletion.
                final WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.minework_delete))
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The presenter takes a list of codes; here it always holds just
                                // this one entry.
                                ArrayList<String> list = new ArrayList<>();
                                list.add(workDynamicsList.getWorkStoryCode());
                                // Saved before the request so deleteMineSucess knows which row to
                                // remove once the server answers.
                                Myposition = position;
                                mPresenter.deleteMineWorkDynamics(list);
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show()
                        .setCanceledOnTouchOutside(false);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        // start and end come from the host activity's intent; start must be present, since isEmpty
        // is called on it below.
        start  = getActivity().getIntent().getStringExtra("start");
        end = getActivity().getIntent().getStringExtra("end");
        Map<String, String> conditions;
        // A LinkedHashMap keeps sDate before eDate, so toString gives the stable form "{sDate=S,
        // eDate=E}" that is stored in preferences below.
        conditions = new LinkedHashMap<>();
        conditions.put("sDate", start);
        conditions.put("eDate", end);
        Log.d(TAG, "-----------conditions()-----------" + conditions.toString());
        // An empty start stores an empty string, meaning no filter; otherwise the map text is
        // stored.
        if (start.isEmpty()) {
            sp.edit().putString("MineWorkListFilterInfo", "").apply();
        } else {
            sp.edit().putString("MineWorkListFilterInfo", conditions.toString()).apply();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition goes through the list's adapter; the row's track code selects
                // the history shown.
                WorkDynamicsList workDynamicsList = (WorkDynamicsList) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), HistoryWorkListActivity.class);
                intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        if (mPresenter != null) {
            // Page 1 is asked for with the intent's date conditions; the adapter is still null, so
            // the reply will not advance page.
            page = 1;
            mPresenter.setPage(page);
            mPresenter.setMap(conditions);
            mPresenter.start();
        }

        // Runs after the first request and labels the filter from the start and end read above.
        setFilter();
        return view;
    }

    /**
     * 筛选设置
     */
    public void setTimeFilter(String start, String end) {
        // Stores the dates and sets the label: an empty start shows the default label text, equal
        // dates show one date, otherwise both joined by " - ". For example start A with end A
        // shows "A", and start A with end B shows "A - B". Only start is tested for empty.
        Log.d(TAG, "-----------setTimeFilter()-----------");
        this.start = start;
        this.end = end;
        if (start.isEmpty()) {
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        } else if (start.equals(end)){
            timeFilter.setText(start);
        } else {
            timeFilter.setText(start + " - " + end);
        }
        Log.d(TAG, "-----------setTimeFilter()-----------" + this.start + this.end);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Resets paging and rows, then asks for page 1 with the conditions map set to null; the
        // reply arrives as a first load and builds a new adapter.
        init();
        mPresenter.setPage(page);
        mPresenter.setMap(null);
        mPresenter.start();
    }

    /**
     * 设置筛选功能
     */
    public void setFilter() {
        // The host activity's layout must contain mineworkdynamics_timeFilter; requireNonNull
        // throws when the fragment has no activity.
        timeFilter = Objects.requireNonNull(getActivity()).findViewById(R.id.mineworkdynamics_timeFilter);
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopupWindowForMineWorkList(MineWorkFragment_Mine.this).getPopupWindow(view);
            }
        });
        // Labels the view with the dates held at this moment.
        setTimeFilter(start, end);
    }

    @Override
    public void setWorkDynamicsList(JSONObject jsonObject) {
        // Handles every page the presenter delivers, first load and load-more alike: it parses
        // rows from workStoryList, appends them, builds or refreshes the adapter, and decides
        // whether more pages remain by comparing the row count with the server's count. A missing
        // key throws JSONException and lands in the catch at the end.
        Log.d(TAG, "-----------setWorkDynamicsList()-----------");
        Log.d(TAG, "工作动态列表页面下载信息 " + jsonObject.toString());
        try {
            //将工作动态数组转化成JSONArray对象
            JSONArray array = new JSONArray(jsonObject.getString("workStoryList"));
            if (array.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                Log.d(TAG, "工作动态列表页面下载信息 " + array.toString());
                List<WorkDynamicsList> pageList = new ArrayList<>();
                // Entries before alreadyShown are skipped as rows already on screen; only
                // deleteMineSucess sets it above 0, so on other replies every entry is taken.
                for (int i = alreadyShown; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    WorkDynamicsList workDynamicsList = new WorkDynamicsList();
                    //设置WorkDynamicsList的第一组数据
                    workDynamicsList.setWorkDynamicsListOne(
                            object.getString("acdId"),
                            object.getString("staffId"),
                            object.getString("staffPicPath"),
                            object.getString("staffName"),
                            object.getString("workAssignment"),
                            object.getString("workStoryStime"),
                            object.getString("workStoryEtime"),
                            object.getString("workStoryContent"),
                            object.getString("fDate"));
                    //设置WorkDynamicsList的第二组数据
                    workDynamicsList.setWorkDynamicsListTwo(
                            object.getString("workStoryHistoryCount"),
                            object.getString("workStoryTrackCode"),
                            object.getString("workStoryCode"),
                            object.getString("workStoryType"),
                            object.getString("workStoryFlag"));

                    //如果地址不为空则取出来然后设置
                    if (!object.get("bgLocationInfo").toString().isEmpty()) {
                        // A non-empty bgLocationInfo is used ahead of gpsLocationInfo; both keys
                        // must be present on the entry, since get throws when a key is missing.
                        JSONObject locationInfo = object.getJSONObject("bgLocationInfo");
                        // Flag 0 records that the row has a bgLocationInfo map; the position
                        // listener opens FDLocationActivity for it.
                        workDynamicsList.setFlag(0);
                        Map<String, String> bgLocationInfo = new HashMap<>();
                        bgLocationInfo.put("locationCodeId", locationInfo.getString("locationCodeId"));
                        bgLocationInfo.put("floorCodeId", locationInfo.getString("floorCodeId"));
                        bgLocationInfo.put("mapId", locationInfo.getString("mapId"));
                        bgLocationInfo.put("x", locationInfo.getString("x"));
                        bgLocationInfo.put("y", locationInfo.getString("y"));
                        bgLocationInfo.put("locationName", locationInfo.getString("locationName"));
                        // locationMapUrl is the base URL that the position listener extends with a
                        // query string.
                        bgLocationInfo.put("locationMapUrl", locationInfo.getString("locationMapUrl"));
                        workDynamicsList.setBgLocationInfo(bgLocationInfo);
                        workDynamicsList.setLocation(locationInfo.getString("locationName"));
                    } else if (!object.get("gpsLocationInfo").toString().isEmpty()) {
                        JSONObject locationInfo = object.getJSONObject("gpsLocationInfo");
                        // Flag 1 is set only when bgLocationInfo is empty; the position listener
                        // opens WorkDynamicsMapActivity with these three values.
                        workDynamicsList.setFlag(1);
                        Map<String, String> gpsLocationInfo = new HashMap<>();
                        gpsLocationInfo.put("longitude",locationInfo.getString("longitude"));
                        gpsLocationInfo.put("latitude",locationInfo.getString("latitude"));
                        gpsLocationInfo.put("locationName", locationInfo.getString("locationName"));
                        workDynamicsList.setGpsLocationInfo(gpsLocationInfo);
                        workDynamicsList.setLocation(locationInfo.getString("locationName"));
                    } else {
                        // With neither location set, the position listener does nothing for this
                        // row.
                        workDynamicsList.setFlag(2);
                    }

                    //如果有附件则取出来然后设置
                    JSONArray attachmentList = object.getJSONArray("attachmentList");
                    // An empty attachment array leaves the row's attachment list unset; each
                    // attachment keeps only its path, content and type.
                    if (attachmentList.length() > 0) {
                        ArrayList<Map<String, String>> attachmentLists = new ArrayList<>();
                        for (int j = 0; j < attachmentList.length(); j++) {
                            Map<String, String> attachment = new HashMap<>();
                            attachment.put("attachmentPath", attachmentList.getJSONObject(j).getString("attachmentPath"));
                            attachment.put("attachmentContent", attachmentList.getJSONObject(j).getString("attachmentContent"));
                            attachment.put("attachmentType", attachmentList.getJSONObject(j).getString("attachmentType"));
                            attachmentLists.add(attachment);
                        }
                        workDynamicsList.setAttachmentList(attachmentLists);
                    }

                    pageList.add(workDynamicsList);
                }
                list.addAll(pageList);
                // The skip applies to one reply only; later pages are taken whole.
                alreadyShown = 0;

                // A non-null adapter means this page was asked for by load-more.
                if (myWorkDynamicsAdapter != null) {
                    // Example: the first pull-up asks for page 2; when it arrives the adapter
                    // exists, so page goes from 1 to 2 and the next pull-up asks for page 3.
                    page++;
                }
                //判断 myWorkDynamicsAdapter 是否为null，如果为null则传值给它
                if (myWorkDynamicsAdapter == null) {
                    // Built on the first load and after init; later pages only notify it of the
                    // appended rows.
                    myWorkDynamicsAdapter = new MyWorkDynamicsAdapter(getContext(), list, 1);
                    listView.setAdapter(myWorkDynamicsAdapter);
                } else {
                    myWorkDynamicsAdapter.notifyDataSetChanged();
                }

                // All listeners are registered again after every page; each reads the row at the
                // clicked position through getItem, so positions follow the current list.
                myWorkDynamicsAdapter.setOnPositionListener(new MyWorkDynamicsAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Only flag 0 and flag 1 open a screen; a tap on a flag 2 row does
                        // nothing.
                        if (workDynamicsList.getFlag() == 0) {
                            Map<String, String> conditions = new LinkedHashMap<>();
                            conditions.put("staffName",Uri.encode(workDynamicsList.getName()));
                            conditions.put("locationCodeId", workDynamicsList.getBgLocationInfo().get("locationCodeId"));
                            conditions.put("floorCodeId", workDynamicsList.getBgLocationInfo().get("floorCodeId"));
                            conditions.put("mapId", workDynamicsList.getBgLocationInfo().get("mapId"));
                            conditions.put("x", workDynamicsList.getBgLocationInfo().get("x"));
                            conditions.put("y", workDynamicsList.getBgLocationInfo().get("y"));
                            // LinkedHashMap.toString() lists entries in insertion order as "{k=v,
                            // k=v}". Dropping the braces and turning each ", " into "&" builds the
                            // query string. For example, {staffName=A, locationCodeId=B,
                            // floorCodeId=C, mapId=D, x=E, y=F} becomes
                            // "staffName=A&locationCodeId=B&floorCodeId=C&mapId=D&x=E&y=F". The
                            // values are inserted as they are (the name URL-encoded), so the order
                            // of the put calls above sets the parameter order.
                            String cond = conditions.toString().substring(1, conditions.toString().length() - 1).replace(", ", "&");
                            String locationUrl =  workDynamicsList.getBgLocationInfo().get("locationMapUrl") + "?" + cond;
                            Log.d(TAG, "当前位置链接：" + locationUrl);
                            Intent intent = new Intent(getActivity(), FDLocationActivity.class);
                            intent.putExtra("locationUrl", locationUrl);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        } else if (workDynamicsList.getFlag() == 1) {
                            Intent intent = new Intent(getActivity(), WorkDynamicsMapActivity.class);
                            intent.putExtra("longitude", workDynamicsList.getGpsLocationInfo().get("longitude"));
                            intent.putExtra("latitude", workDynamicsList.getGpsLocationInfo().get("latitude"));
                            intent.putExtra("locationName", workDynamicsList.getGpsLocationInfo().get("locationName"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }

                    }
                });

                myWorkDynamicsAdapter.setOnUpdateListener(new MyWorkDynamicsAdapter.OnUpdateListener() {
                    @Override
                    public void  OnClick(int position) {
                        // Opens the edit screen with updateFlag 1 and the row's fields; request
                        // code 0 routes its result to onActivityResult, which clears the filter
                        // and reloads on RESULT_OK.
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), AddWorkDynamicsActivity.class);
                        intent.putExtra("updateFlag", 1);
                        intent.putExtra("staffId", workDynamicsList.getStaffId());
                        intent.putExtra("staffName", workDynamicsList.getName());
                        intent.putExtra("workAssignment", workDynamicsList.getWorkAssignment());
                        intent.putExtra("staffPicPath", workDynamicsList.getStaffPicPath());
                        intent.putExtra("workStoryStime", workDynamicsList.getWorkStoryStime());
                        intent.putExtra("workStoryEtime", workDynamicsList.getWorkStoryEtime());
                        intent.putExtra("workStoryContent", workDynamicsList.getWorkStoryContent());
                        intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                        intent.putExtra("workStoryFlag", workDynamicsList.getWorkStoryFlag());
                        intent.putExtra("workStoryType", workDynamicsList.getWorkStoryType());
                        intent.putExtra("fDate", workDynamicsList.getfDate());
                        // Only the attachment paths are sent to the edit screen; content and type
                        // are not.
                        ArrayList<String > attach = new ArrayList<>();
                        if (workDynamicsList.getAttachmentList().size() != 0) {
                            for (int i = 0; i < workDynamicsList.getAttachmentList().size(); i++) {
                                attach.add(workDynamicsList.getAttachmentList().get(i).get("attachmentPath"));
                            }
                        }
                        intent.putStringArrayListExtra("attachmentList", attach);
                        startActivityForResult(intent, 0);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });

                myWorkDynamicsAdapter.setOnWhoListener(new MyWorkDynamicsAdapter.OnWhoListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), AddWorkWhoMemberActivity.class);
                        // The member screen is started without asking for a result, so nothing
                        // here reloads after it closes.
                        intent.putExtra("workStoryCode", workDynamicsList.getWorkStoryCode());
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });

                myWorkDynamicsAdapter.setOnHistoryListener(new MyWorkDynamicsAdapter.OnHistoryListener() {
                    @Override
                    public void  OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Same target as a row tap: the history screen keyed by
                        // workStoryTrackCode.
                        Intent intent = new Intent(getActivity(), HistoryWorkListActivity.class);
                        intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });

                myWorkDynamicsAdapter.setOnAttach1Listener(new MyWorkDynamicsAdapter.OnAttach1Listener() {
                    @Override
                    public void  OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // The first attachment button reads index 0. Type "1" opens the image
                        // viewer, type "2" opens the PDF reader, and any other type does nothing.
                        Map<String, String> attachment = workDynamicsList.getAttachmentList().get(0);
                        if (attachment.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachment.get("attachmentPath"));
                        } else if (attachment.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachment.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach2Listener(new MyWorkDynamicsAdapter.OnAttach2Listener() {
                    @Override
                    public void  OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // The second button reads index 1, and the third listener below reads
                        // index 2 in the same way.
                        Map<String, String> attachment = workDynamicsList.getAttachmentList().get(1);
                        if (attachment.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachment.get("attachmentPath"));
                        } else if (attachment.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachment.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach3Listener(new MyWorkDynamicsAdapter.OnAttach3Listener() {
                    @Override
                    public void  OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachment = workDynamicsList.getAttachmentList().get(2);
                        if (attachment.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachment.get("attachmentPath"));
                        } else if (attachment.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachment.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // count is the server's total. When the rows held equal it, paging stops;
                // otherwise the footer is reset so the next scroll to the bottom loads more.
                // Example: with count 23, pages of 10 and 10 leave 20 rows and call loadComplete,
                // and a third page of 3 reaches 23 and calls setNoData.
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty array shows the no-data view only when the server total is 0. An empty
                // later page leaves the rows already shown and ends paging.
                if (jsonObject.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            loadComplete();
        }
    }

    /**
     * Opens a full-screen viewer over every image attachment (type "1") of the row, in attachment
     * order, starting at the tapped one. Example: attachments [PDF, image A, image B] with imgUrl
     * B give imageUrls [A, B] and start position 1. When imgUrl matches none of them, the viewer
     * starts at 0.
     */
    private void showPicture(WorkDynamicsList workDynamicsList,String imgUrl) {
        int startPosition = 0;
        final List<String> imageUrls = new ArrayList<>();
        if (workDynamicsList.getAttachmentList() != null) {
            for (int i = 0; i < workDynamicsList.getAttachmentList().size(); i++) {
                Map<String, String> map = workDynamicsList.getAttachmentList().get(i);
                if (map != null && map.get("attachmentPath") != null && map.get("attachmentType") != null && map.get("attachmentType").equals("1")) {
                    imageUrls.add(map.get("attachmentPath"));
                    // imgUrl is compared as plain text with the whole path.
                    if (imgUrl != null && map.get("attachmentPath").equals(imgUrl)) {
                        startPosition = imageUrls.size() - 1;
                    }
                }
            }
        }
        int finalStartPosition = startPosition;
        // A new overlay for each call replaces the field, so a later permission grant downloads
        // from the viewer opened last.
        overlayView = new ImageOverlayView(getContext());
        new ImageViewer.Builder<>(getActivity(), imageUrls)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(finalStartPosition)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        // Keeps the overlay's download URL on the image now showing, so the
                        // download button saves that image.
                        overlayView.setDownloadUrl(imageUrls.get(position));
                    }
                })
                .show();

        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // From API 23 the storage permission is checked at run time. When it is missing,
                // it is requested and this tap ends, and onRequestPermissionsResult starts the
                // download if the user grants it. Below API 23 the download starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        //一次申请一个权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                        return;
                    }
                }
                DonwloadSaveImg.donwloadImg(getContext(), overlayView.getDownloadUrl());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the DownLoadPicture request is handled, and only one permission was asked for, so
        // grantResults[0] is its answer; the download uses overlayView's current URL.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //authorized，判断是否被允许
        if (requestCode == flagConstants.DownLoadPicture) {
            //如果允许
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                DonwloadSaveImg.donwloadImg(getContext(), overlayView.getDownloadUrl());
            } else {
                Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public String getAcdId() {
        // Read from the host activity's intent on each call; getStringExtra gives null when the
        // extra is missing.
        return getActivity().getIntent().getStringExtra("acdId");
    }

    @Override
    public void setWorkDynamicsFilter(Map<String, String> conditions) {
        // Starts a filtered load from page 1. init drops the rows and the adapter, so the reply
        // builds a new adapter. This path calls startLoading, while loadData and onRefresh call
        // start.
        Log.d(TAG, "-----------setWorkDynamicsFilter()-----------");
        init();
        mPresenter.setMap(conditions);
        mPresenter.setPage(page);
        mPresenter.startLoading();
    }

    @Override
    public void deleteMineSucess(JSONObject jsonObject) {
        //初始化失败的列表
        StringBuilder msg = new StringBuilder("");
        // Collects one warning for each entry whose deleteStatus is not 0, joining the warning
        // text, the code and the server message. A JSONException stops the scan and keeps what was
        // gathered so far.
        try {
            JSONArray deleteResultInfo = jsonObject.getJSONArray("deleteResultInfo");
            for (int i = 0; i < deleteResultInfo.length(); i++){
                JSONObject object = deleteResultInfo.getJSONObject(i);
                if (object.getInt("deleteStatus") != 0) {
                    msg.append(getString(R.string.mineworkdynamics_delete_warning));
                    msg.append(object.getString("workStoryCode"));
                    msg.append(object.getString("deleteMsg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success text is shown in every case, followed by any warnings.
        Toast.makeText(getActivity(), getString(R.string.mineworkdynamics_delete_sucess) + msg, Toast.LENGTH_LONG).show();
        // The toast above carries any per-entry messages. An entry the server did not delete
        // keeps its row.
        if (msg.length() > 0) {
            return;
        }
        // This removes the row recorded when the delete was confirmed.
        list.remove(Myposition);
        myWorkDynamicsAdapter.notifyDataSetChanged();
        // The next page is the one that now holds the first row not shown (pages of 10).
        page = list.size() / 10;
        // Example: 20 rows shown and one deleted leaves 19, so page becomes 1 and alreadyShown 9.
        // The next pull-up asks for page 2, and setWorkDynamicsList skips its first 9 entries
        // because those rows are already shown. With 10 rows and one deleted, page becomes 0 and
        // the next request is for page 1.
        alreadyShown = list.size() % 10;
        // RESULT_OK on the host activity reports that a row was deleted to whatever started it.
        getActivity().setResult(Activity.RESULT_OK);

    }

    /**
     * Total item count from the latest onScroll, used to tell when the last row is visible.
     */
    int mTotalItemCount;

    @Override
    public void setPresenter(MineWorkFragment_Mine_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    //listview监听
    private void ListViewLoadlistener() {
        // A load starts when scrolling stops with the last row visible and isLoading false.
        // isLoading is set first, so repeated idle events start no second request. Example: with
        // 10 items, a last visible position of 9 triggers the load.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 && (i == SCROLL_STATE_IDLE) && !isLoading){
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i2 is the total item count, kept for onScrollStateChanged.
                mTotalItemCount = i2;
                boolean enable = true;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Refresh is allowed only when the first row's top is at the list's top, or when
                // the list has no children, so a pull-down in the middle of the list scrolls it.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * page itself is not changed here, so a failed or empty reply leaves the next pull-up asking
     * for the same page.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page after the last one received is asked for. Page 1 is the first load, so the
            // first pull-up asks for page 2; page advances only once that page has arrived.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    //加载完毕，传给ListView新增的数据
    public void loadComplete() {
        // Resets the footer and clears isLoading; called when more rows remain and after a parse
        // failure.
        listView.loadComplete();
        isLoading = false;
    }

    //没有更多的数据
    private void setNoData() {
        //禁止上拉加载
        isLoading = true;
        // isLoading stays true, so the scroll listener starts no further load until loadComplete
        // runs after a later reply.
        listView.noData();
    }

    private void init() {
        // After this, the next reply is handled as a first load: a new adapter is built and page
        // is not advanced. isLoading is left as it is.
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        alreadyShown = 0;
        list = new ArrayList<>();
        myWorkDynamicsAdapter = null;
    }


    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Reloads page 1 with whatever conditions the presenter already holds, since the map is
        // not changed here. The spinner is hidden at once, not when the reply arrives.
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the edit screen started by the update listener. On RESULT_OK the
        // filter label, the stored filter and the presenter's conditions are all cleared before
        // the reload.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                //清空筛选条件并刷新
                setTimeFilter("", "");
                sp.edit().putString("MineWorkListFilterInfo", "").apply();
                mPresenter.setMap(null);
                onRefresh();
            }
        }

    }
}
