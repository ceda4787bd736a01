/*
 * Shows a paged, pull-to-refresh list of work-story entries in a fragment and sends each kind of
 * tap on an entry to another screen. onCreateView reads a start and end date from the host
 * activity's intent and asks the presenter for page 1. The presenter answers through
 * setWorkDynamicsList, which parses the JSON into WorkDynamicsList items and appends them to the
 * shared list. It then builds the adapter or refreshes it, and attaches the row listeners.
 * Scrolling to the bottom asks for the next page, while refresh, loadData and
 * setWorkDynamicsFilter first call init to reset the page, the list and the adapter. The fields
 * page, list, myWorkDynamicsAdapter and isLoading are shared state that these paths read and reset
 * together.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.related;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.MineWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForRelatedWorkList;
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

public class MineWorkFragment_Related extends MainFraApplication implements MineWorkFragment_Related_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag, with the "[FMP]" prefix put before the simple class name.
     */
    private static final String TAG = "[FMP]" + MineWorkFragment_Related.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    /**
     * Backing list handed to the adapter; init swaps in a new empty list rather than clearing this
     * one.
     */
    private List<WorkDynamicsList> list = new ArrayList<>();
    private MineWorkFragment_Related_Contract.Presenter mPresenter;
    private SharedPreferences sp;
    /**
     * Number of the last page received, reset to 1 by init and advanced only when a load-more page
     * arrives.
     */
    private int page;
    /**
     * Found in the host activity's layout by setFilter, not in this fragment's view, so
     * setTimeFilter needs setFilter to have run first.
     */
    TextView timeFilter;
    private TextView noData;
    private MyWorkDynamicsAdapter myWorkDynamicsAdapter;
    private ImageOverlayView overlayView;
    /**
     * The user's own id, read from preferences and compared with each row's acdId when its
     * portrait is tapped.
     */
    private String acdId;
    /**
     * Current date filter, passed on to the screens opened from a portrait tap.
     */
    private String start = "";
    private String end = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // Preferences file that the filter summary below is written to.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The presenter gets this fragment as its view, so mPresenter is set before onCreateView
        // asks for page 1.
        setPresenter(new MineWorkFragment_Related_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);
        swipeRefreshLayout = view.findViewById(R.id.alluse_list_swiperefreshlayout);
        listView = view.findViewById(R.id.alluse_list_listview);
        noData = view.findViewById(R.id.alluse_list_noData);
        // The load listener is a field initializer, so it already exists when it is handed to the
        // list here.
        listView.setInterface(iLoadListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        ListViewLoadlistener();
        // The date range comes from the host activity's intent and replaces the empty defaults.
        start = getActivity().getIntent().getStringExtra("start");
        end = getActivity().getIntent().getStringExtra("end");
        // LinkedHashMap keeps sDate before eDate, both for the presenter and for the saved string.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("sDate", start);
        map.put("eDate", end);
        // With no start date an empty string is saved; otherwise the map text, for example
        // "{sDate=a, eDate=b}".
        if(start.isEmpty()) {
            sp.edit().putString("RelatedWorkListFilterInfo", "").apply();
        }
        else {
            sp.edit().putString("RelatedWorkListFilterInfo", map.toString()).apply();
        }
        // The preference id is kept apart from getAcdId, which reads the host activity's intent
        // instead.
        acdId = PreferencesUtil.getAcdId(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a whole row opens that story's history by its track code, the same
                // target as the history button.
                WorkDynamicsList workDynamicsList = (WorkDynamicsList) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), HistoryWorkListActivity.class);
                intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        // First load: page 1 with the date map, after which the presenter calls back into
        // setWorkDynamicsList.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.setMap(map);
            mPresenter.start();
        }
        return view;
    }

    /**
     * Updates the stored range and the filter label: empty start shows the default text, start
     * equal to end shows one date such as "x", otherwise "x - y".
     */
    public void setTimeFilter(String start, String end) {
        Log.d(TAG, "-----------setTimeFilter()-----------");
        this.start = start;
        this.end = end;
        if (start.isEmpty())
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        else if(start.equals(end))
            timeFilter.setText(start);
        else
            timeFilter.setText(start + " - " + end);
        Log.d(TAG, "-----------setTimeFilter()-----------"+this.start+this.end);
    }

    /**
     * Reloads from page 1 with a null filter map after dropping the current list and adapter.
     */
    public void loadData() {
        init();
        mPresenter.setPage(page);
        mPresenter.setMap(null);
        mPresenter.start();
    }

    /**
     * Binds the activity's time-filter label to a popup and writes the current range into it.
     */
    public void setFilter() {
        timeFilter = Objects.requireNonNull(getActivity()).findViewById(R.id.mineworkdynamics_timeFilter);
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup object is built on every tap, given this fragment and the tapped
                // view.
                PopupWindowForRelatedWorkList popupWindowForRelatedWorkList = new PopupWindowForRelatedWorkList(MineWorkFragment_Related.this);
                popupWindowForRelatedWorkList.getPopupWindow(v);
            }
        });
        setTimeFilter(start, end);
    }

    /**
     * Parses one page of the presenter's response and either appends it, shows the empty view or
     * ends paging, based on the page length and the total "count".
     */
    @Override
    public void setWorkDynamicsList(JSONObject response) {
        Log.d(TAG, "-----------setWorkDynamicsList()-----------");
        Log.d(TAG, "工作动态列表页面下载信息 " + response.toString());
        try {
            // The value is read as a string and reparsed, so the JSON array text is turned into a
            // JSONArray here.
            JSONArray workStoryList = new JSONArray(response.getString("workStoryList"));
            if (workStoryList.length() != 0) {

                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);

                Log.d(TAG, "工作动态列表页面下载信息 " + workStoryList.toString());

                // Items are collected in a separate list first, so a JSONException part way
                // through adds none of them.
                List<WorkDynamicsList> pageList = new ArrayList<>();
                for (int i = 0; i < workStoryList.length(); i++) {
                    JSONObject jsonObject = workStoryList.getJSONObject(i);
                    WorkDynamicsList workDynamicsList = new WorkDynamicsList();
                    // Every one of these keys must be present; a missing key throws JSONException
                    // and drops the page.
                    workDynamicsList.setWorkDynamicsListOne(jsonObject.getString("acdId"), jsonObject.getString("staffId"),
                            jsonObject.getString("staffPicPath"), jsonObject.getString("staffName"), jsonObject.getString("workAssignment"),
                            jsonObject.getString("workStoryStime"), jsonObject.getString("workStoryEtime"), jsonObject.getString("workStoryContent"),
                            jsonObject.getString("fDate"));
                    workDynamicsList.setWorkDynamicsListTwo(jsonObject.getString("workStoryHistoryCount"), jsonObject.getString("workStoryTrackCode"),
                            jsonObject.getString("workStoryCode"), jsonObject.getString("workStoryType"), jsonObject.getString("workStoryFlag"));

                    // Location kind goes in flag: 0 indoor when bgLocationInfo is not empty, else
                    // 1 GPS when gpsLocationInfo is not empty, else 2 for none; the position
                    // listener branches on the same values.
                    if (!jsonObject.get("bgLocationInfo").toString().isEmpty()) {
                        JSONObject bgLocationInfo = jsonObject.getJSONObject("bgLocationInfo");
                        workDynamicsList.setFlag(0);

                        //解析室内定位json
                        Map<String, String> location = new HashMap<>();
                        location.put("locationCodeId", bgLocationInfo.getString("locationCodeId"));
                        location.put("floorCodeId", bgLocationInfo.getString("floorCodeId"));
                        location.put("mapId", bgLocationInfo.getString("mapId"));
                        location.put("x", bgLocationInfo.getString("x"));
                        location.put("y", bgLocationInfo.getString("y"));
                        location.put("locationName", bgLocationInfo.getString("locationName"));
                        location.put("locationMapUrl", bgLocationInfo.getString("locationMapUrl"));
                        workDynamicsList.setBgLocationInfo(location);
                        workDynamicsList.setLocation(bgLocationInfo.getString("locationName"));
                    } else if (!jsonObject.get("gpsLocationInfo").toString().isEmpty()) {
                        JSONObject gpsLocationInfo = jsonObject.getJSONObject("gpsLocationInfo");
                        workDynamicsList.setFlag(1);

                        //解析GPS定位json
                        Map<String, String> location = new HashMap<>();
                        location.put("longitude", gpsLocationInfo.getString("longitude"));
                        location.put("latitude", gpsLocationInfo.getString("latitude"));
                        location.put("locationName", gpsLocationInfo.getString("locationName"));
                        workDynamicsList.setGpsLocationInfo(location);
                        workDynamicsList.setLocation(gpsLocationInfo.getString("locationName"));
                    } else {
                        workDynamicsList.setFlag(2);
                    }

                    //有附件则显示
                    JSONArray attachmentList = jsonObject.getJSONArray("attachmentList");
                    if (attachmentList.length() > 0) {
                        ArrayList<Map<String, String>> attachmentLists = new ArrayList<>();
                        for (int a = 0; a < attachmentList.length(); a++) {
                            Map<String, String> attachment = new HashMap<>();
                            attachment.put("attachmentPath", attachmentList.getJSONObject(a).getString("attachmentPath"));
                            attachment.put("attachmentContent", attachmentList.getJSONObject(a).getString("attachmentContent"));
                            attachment.put("attachmentType", attachmentList.getJSONObject(a).getString("attachmentType"));
                            attachmentLists.add(attachment);
                        }
                        workDynamicsList.setAttachmentList(attachmentLists);
                    }
                    pageList.add(workDynamicsList);
                }
                list.addAll(pageList);
                // A non-null adapter means this page was asked for by load-more.
                if (myWorkDynamicsAdapter != null) {
                    page++;
                }
                if (myWorkDynamicsAdapter == null) {
                    myWorkDynamicsAdapter = new MyWorkDynamicsAdapter(getContext(), list, 0);
                    listView.setAdapter(myWorkDynamicsAdapter);
                } else
                    myWorkDynamicsAdapter.notifyDataSetChanged();
                // All row listeners below are set again after every page that has data, replacing
                // the previous ones on the same adapter.
                myWorkDynamicsAdapter.setOnPortraitListener(new MyWorkDynamicsAdapter.OnPortraitListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);

                        // Own entries open the personal page for result, so a delete there can
                        // trigger a refresh; other people's entries open their list without a
                        // result.
                        if (acdId.equals(workDynamicsList.getAcdId())) {
                            Intent intent = new Intent(getContext(), MineWorkDynamicsActivity.class);
                            intent.putExtra("acdId", workDynamicsList.getAcdId());
                            intent.putExtra("start", start);
                            intent.putExtra("end", end);
                            // The request code is matched in onActivityResult, which then calls
                            // onRefresh.
                            startActivityForResult(intent, flagConstants.WorkSynamics_Mine_Delete);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        } else {
                            Intent intent = new Intent(getContext(), PersonalWorkListActivity.class);
                            intent.putExtra("acdId", workDynamicsList.getAcdId());
                            intent.putExtra("start", start);
                            intent.putExtra("end", end);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }

                    }
                });
                myWorkDynamicsAdapter.setOnPositionListener(new MyWorkDynamicsAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Flag 0 builds an indoor map URL from the stored fields, flag 1 opens the
                        // GPS map, and flag 2 does nothing.
                        if (workDynamicsList.getFlag() == 0) {
                            Map<String, String> params = new LinkedHashMap<>();
                            params.put("staffName", Uri.encode(workDynamicsList.getName()));
                            params.put("locationCodeId", workDynamicsList.getBgLocationInfo().get("locationCodeId"));
                            params.put("floorCodeId", workDynamicsList.getBgLocationInfo().get("floorCodeId"));
                            params.put("mapId", workDynamicsList.getBgLocationInfo().get("mapId"));
                            params.put("x", workDynamicsList.getBgLocationInfo().get("x"));
                            params.put("y", workDynamicsList.getBgLocationInfo().get("y"));
                            // LinkedHashMap.toString() yields "{k1=v1, k2=v2}" in insertion order,
                            // so dropping the braces and turning ", " into "&" gives a query
                            // string. For example, {staffName=Li, x=3, y=7} becomes
                            // "staffName=Li&x=3&y=7". The name is URL-encoded; the other values are
                            // not.
                            String paramsReplace = params.toString().substring(1, params.toString().length() - 1).replace(", ", "&");
                            // The query is appended to the entry's own map URL after a "?".
                            String locationUrl = workDynamicsList.getBgLocationInfo().get("locationMapUrl") + "?" + paramsReplace;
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
                // Opens the edit screen with updateFlag 1 and every field of the entry so the form
                // can be prefilled.
                myWorkDynamicsAdapter.setOnUpdateListener(new MyWorkDynamicsAdapter.OnUpdateListener() {
                    @Override
                    public void OnClick(int position) {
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

                        // All attachment paths are passed in their original order, whatever their
                        // type.
                        List<String> imgList = new ArrayList<>();
                        if (workDynamicsList.getAttachmentList().size() != 0) {
                            for (int i = 0; i < workDynamicsList.getAttachmentList().size(); i++) {
                                imgList.add(workDynamicsList.getAttachmentList().get(i).get("attachmentPath"));
                            }
                        }
                        intent.putStringArrayListExtra("attachmentList", (ArrayList<String>) imgList);

                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // Opens the member screen for this story's code with flag 1.
                myWorkDynamicsAdapter.setOnWhoListener(new MyWorkDynamicsAdapter.OnWhoListener() {
                    @Override
                    public void OnClick(int position) {

                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), AddWorkWhoMemberActivity.class);
                        intent.putExtra("workStoryCode", workDynamicsList.getWorkStoryCode());
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                myWorkDynamicsAdapter.setOnHistoryListener(new MyWorkDynamicsAdapter.OnHistoryListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), HistoryWorkListActivity.class);
                        intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // The three attachment listeners differ only in the index they read, 0, 1 or 2;
                // type "1" opens the image viewer, type "2" the PDF reader, and other types do
                // nothing.
                myWorkDynamicsAdapter.setOnAttach1Listener(new MyWorkDynamicsAdapter.OnAttach1Listener() {
                    @Override
                    public void OnClick(int position) {

                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentMap = workDynamicsList.getAttachmentList().get(0);
                        if (attachmentMap.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachmentMap.get("attachmentPath"));
                        } else if (attachmentMap.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachmentMap.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }

                    }
                });
                myWorkDynamicsAdapter.setOnAttach2Listener(new MyWorkDynamicsAdapter.OnAttach2Listener() {
                    @Override
                    public void OnClick(int position) {

                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentMap = workDynamicsList.getAttachmentList().get(1);
                        if (attachmentMap.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachmentMap.get("attachmentPath"));
                        } else if (attachmentMap.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachmentMap.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });
                myWorkDynamicsAdapter.setOnAttach3Listener(new MyWorkDynamicsAdapter.OnAttach3Listener() {
                    @Override
                    public void OnClick(int position) {

                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentMap = workDynamicsList.getAttachmentList().get(2);
                        if (attachmentMap.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attachmentMap.get("attachmentPath"));
                        } else if (attachmentMap.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(getActivity(), PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attachmentMap.get("attachmentPath"));
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // Paging ends once the list holds the server total: with a count of 25 and pages
                // of 10, the third page makes the size 25 and setNoData stops further loads.
                if (list.size() == response.getInt("count"))
                    setNoData();
                else
                    loadComplete();
            } else if (response.getInt("count") == 0) {
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } else {
                // An empty page with a nonzero count: nothing more to load.
                setNoData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            loadComplete();
        }
    }

    //查看大图
    private void showPicture(WorkDynamicsList workDynamicsList, String attachmentPath) {
        // Builds the viewer gallery from only the type "1" attachments and finds the tapped one in
        // it: with [pdf, imgA, imgB] and imgB tapped, urls is [imgA, imgB] and index is 1.
        List<String> urls = new ArrayList<>();
        int index = 0;
        if (workDynamicsList.getAttachmentList() != null) {
            for (int i = 0; i < workDynamicsList.getAttachmentList().size(); i++) {
                Map<String, String> map = workDynamicsList.getAttachmentList().get(i);
                if (map != null && map.get("attachmentPath") != null && map.get("attachmentType") != null && map.get("attachmentType").equals("1")) {
                    urls.add(map.get("attachmentPath"));
                    // If the same path appears twice, the later match sets the index.
                    if (attachmentPath != null && map.get("attachmentPath").equals(attachmentPath)) {
                        index = urls.size() - 1;
                    }
                }
            }
        }

        //图片查看器
        overlayView = new ImageOverlayView(getContext());
        new ImageViewer.Builder<>(getActivity(), urls)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(index)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        // Keeps the overlay's download URL in step with the image being shown.
                        overlayView.setDownloadUrl(urls.get(position));
                    }
                })
                .show();

        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {

                // Runtime permission checks exist only from Android 6.0 (API 23); below that the
                // write permission is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//表示6.0及以上
                    //判断是否有权限
                    if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                        // 参数二：这是接受要请求的权限字符串的数组，必须传递权限名称的数组，如上
                        // 参数三：请求码，应用程序唯一值
                    } else {
                        DonwloadSaveImg.donwloadImg(getContext(), overlayView.getDownloadUrl());
                    }
                } else {//表示6.0以下
                    //操作(与6.0以上一致)............
                    DonwloadSaveImg.donwloadImg(getContext(), overlayView.getDownloadUrl());
                }
            }
        });
    }

    //获得权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the picture-download request is handled; on grant it downloads whatever URL the
        // overlay holds at that moment.
        if (requestCode == flagConstants.DownLoadPicture) {
            // 如果请求被取消，那么grantResults数组为空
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

        return getActivity().getIntent().getStringExtra("acdId");
    }

    @Override
    public void setWorkDynamicsFilter(Map<String, String> map) {
        Log.d(TAG, "-----------setWorkDynamicsFilter()-----------");
        init();
        mPresenter.setMap(map);
        mPresenter.setPage(page);
        mPresenter.startLoading();
    }

    @Override
    public void setPresenter(MineWorkFragment_Related_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }

    /**
     * Total row count from the last onScroll call, read by onScrollStateChanged to tell whether
     * the last row is visible.
     */
    int mTotalItemCount;
    /**
     * Guards against a second load-more while one is pending; loadComplete clears it and setNoData
     * sets it for good until loadComplete runs again.
     */
    boolean isLoading = false;

    /**
     * Installs the scroll listener that starts load-more at the bottom and allows pull-to-refresh
     * only at the top.
     */
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当用户手指离开ScrollView，view最后的一项即为当前总视图数-1，并且页面停止不动，则即为拖动到底部。
                //还有防止重复网络请求的逻辑
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    //给出标识，表文本已经在进行读取请求，其现在正在做读取操作
                    isLoading = true;
                    listView.loading();//在文本下方添加一行数据。该行包含一个圆形更新栏(相对加载)。
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();//加载更多数据
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                /**
                 * judge user scroll listview
                 */
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Called both by the list through setInterface and by the scroll listener once the bottom is
     * reached while idle.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The presenter asks for the next page after the last one received; page advances only
            // once that page has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * Hides the footer and lets the next scroll to the bottom load again.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * Shows the no-more-data footer and leaves isLoading true so the scroll listener stops asking.
     */
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }

    /**
     * After this, the next response builds a new adapter over the new list, and that first page
     * does not advance page; isLoading is left as it was.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        list = new ArrayList<>();
        myWorkDynamicsAdapter = null;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        // The spinner is stopped right after the request is made, not when the response arrives.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the screen opened for the user's own entries reloads the list.
        if (requestCode == flagConstants.WorkSynamics_Mine_Delete && resultCode == Activity.RESULT_OK)
            onRefresh();
    }
}
