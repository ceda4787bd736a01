/*
 * Shows a paged, pull-to-refresh list of work-story rows for the track code in the launching
 * intent. A presenter is asked for pages, and each JSON page it hands back through
 * setWorkDynamicsList is turned into WorkDynamicsList rows appended to one shared list. onCreate
 * asks for page 1. The scroll listener asks for page + 1 when the last row is visible and
 * scrolling has stopped. onRefresh, and a RESULT_OK from the edit or own-list screens, reset page,
 * list and adapter and start again from page 1. The isLoading flag gates load-more, and row clicks
 * open the poster's list, a location, the edit or member screen, or an attachment.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.WorkDynamicsList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.PDFReadActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsMapActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.AddWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.MineWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the View of HistoryWorkListActivity_Contract and as the refresh listener of its own
 * SwipeRefreshLayout.
 */
public class HistoryWorkListActivity extends MainApplication implements HistoryWorkListActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "[FMP]" + WorkDynamicsActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;// 刷新容器
    private ListViewForLoad listView;// 上拉加载的ListView
    private MyWorkDynamicsAdapter myWorkDynamicsAdapter;
    private HistoryWorkListActivity_Contract.Presenter mPresenter;
    /**
     * Number of the last page whose rows are in list; it is only raised after a load-more page
     * arrives, and init sets it back to 1.
     */
    private int page;
    /**
     * Rows of every page received so far, in arrival order. The adapter is built on this same
     * object, so rows added later appear after notifyDataSetChanged; init swaps in a new list,
     * which is why it also drops the adapter.
     */
    private List<WorkDynamicsList> list = new ArrayList<>();
    /**
     * The signed-in user's id read from preferences; a portrait click compares it with the row's
     * acdId to choose which list screen to open.
     */
    private String acdId;
    private TextView noData;// 無數據顯示
    /**
     * Overlay of the image viewer opened most recently; the download click and the permission
     * result both read its download URL, so showPicture must have set it first.
     */
    private ImageOverlayView overlayView;

    /**
     * While true, scrolling to the bottom starts no load. It is set when a load starts and by
     * setNoData once all rows are in, and only loadComplete clears it.
     */
    boolean isLoading = false;
    /**
     * Item count last reported by onScroll, used to tell when the last row is on screen.
     */
    int mTotalItemCount;
    /**
     * The presenter is asked for the page after the last one received, so pages run 1, 2, 3 and
     * so on; a failed page is asked for again. A refresh resets the count to 1.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------上拉加载-----------");
            // The presenter is told the next page number, but page itself only moves once that
            // page's rows have been appended.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the toolbar, the refresh container, the load-more list and the
        // no-data text looked up below.
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        TextView tv_title = findViewById(R.id.activity_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            tv_title.setText(getString(R.string.workdynamics_list_teamlist_history));
            // The title is shown in the custom TextView, so the action bar's own title is blanked
            // to avoid showing it twice.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 注册presenter
        setPresenter(new HistoryWorkListActivity_Presenter(this, this));

        // 获取组件
        swipeRefreshLayout = findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        // ListViewForLoad shows a footer state through loading, loadComplete and noData, which
        // this class calls as loads start and end.
        listView = findViewById(R.id.alluse_toolbar_list_listview);
        noData = findViewById(R.id.alluse_toolbar_list_noData);

        // 下拉刷新和上拉加载Listener
        listView.setInterface(iLoadListener);
        // Pull-down calls this activity's onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        // 设置圆圈圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // Installs the scroll listener that starts load-more and allows pull-to-refresh only at
        // the very top of the list.
        ListViewLoadlistener();

        // Read before the first page arrives, because the portrait click handler compares rows
        // against it.
        acdId = PreferencesUtil.getAcdId(this);

        // The first request is for page 1, and setPage comes before start so the presenter has the
        // number when it loads.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key; other items go to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setWorkDynamicsList(JSONObject data) {
        Log.d(TAG, "-----------setWorkDynamicsList()-----------");
        Log.d(TAG, "工作动态列表页面下载信息 " + data.toString());
        try {
            JSONArray dataArr = new JSONArray(data.getString("workStoryList"));
            // Rows are present, so the list is shown and the no-data text is hidden.
            if (dataArr.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);

                Log.d(TAG, "工作动态列表页面下载信息 " + dataArr.toString());

                // getString throws on any missing field. No row of the page is then kept, and the
                // catch below lets load-more ask for the same page again.
                List<WorkDynamicsList> pageList = new ArrayList<>();
                // Each row needs every field read here; a missing key makes getString throw and
                // sends control to the catch.
                for (int cnt = 0; cnt < dataArr.length(); cnt++) {
                    JSONObject workdynamicsObj = dataArr.getJSONObject(cnt);
                    WorkDynamicsList workDynamicsList = new WorkDynamicsList();
                    workDynamicsList.setWorkDynamicsListOne(workdynamicsObj.getString("acdId"),
                            workdynamicsObj.getString("staffId"),
                            workdynamicsObj.getString("staffPicPath"),
                            workdynamicsObj.getString("staffName"),
                            workdynamicsObj.getString("workAssignment"),
                            workdynamicsObj.getString("workStoryStime"),
                            workdynamicsObj.getString("workStoryEtime"),
                            workdynamicsObj.getString("workStoryContent"),
                            workdynamicsObj.getString("fDate"));
                    workDynamicsList.setWorkDynamicsListTwo(workdynamicsObj.getString("workStoryHistoryCount"),
                            workdynamicsObj.getString("workStoryTrackCode"),
                            workdynamicsObj.getString("workStoryCode"),
                            workdynamicsObj.getString("workStoryType"),
                            workdynamicsObj.getString("workStoryFlag"));
                    // get throws when the key is absent, and an empty value means no location.
                    // Flag 0 marks a map location with mapId and x/y, flag 1 a longitude/latitude
                    // location, and flag 2 none; the position click switches on these values. For
                    // example, bgLocationInfo "" with a gpsLocationInfo object gives flag 1.
                    if(!workdynamicsObj.get("bgLocationInfo").toString().isEmpty()){
                        JSONObject bgLocationInfo = workdynamicsObj.getJSONObject("bgLocationInfo");
                        workDynamicsList.setFlag(0);
                        Map<String,String> bgLocationInfoMap = new HashMap<>();
                        bgLocationInfoMap.put("locationCodeId",bgLocationInfo.getString("locationCodeId"));
                        bgLocationInfoMap.put("floorCodeId",bgLocationInfo.getString("floorCodeId"));
                        bgLocationInfoMap.put("mapId",bgLocationInfo.getString("mapId"));
                        bgLocationInfoMap.put("x",bgLocationInfo.getString("x"));
                        bgLocationInfoMap.put("y",bgLocationInfo.getString("y"));
                        bgLocationInfoMap.put("locationName",bgLocationInfo.getString("locationName"));
                        bgLocationInfoMap.put("locationMapUrl",bgLocationInfo.getString("locationMapUrl"));
                        workDynamicsList.setBgLocationInfo(bgLocationInfoMap);
                        workDynamicsList.setLocation(bgLocationInfo.getString("locationName"));
                    }
                    else if(!workdynamicsObj.get("gpsLocationInfo").toString().isEmpty()){
                        JSONObject gpsLocationInfo = workdynamicsObj.getJSONObject("gpsLocationInfo");
                        workDynamicsList.setFlag(1);
                        Map<String,String> gpsLocationInfoMap = new HashMap<>();
                        gpsLocationInfoMap.put("longitude",gpsLocationInfo.getString("longitude"));
                        gpsLocationInfoMap.put("latitude",gpsLocationInfo.getString("latitude"));
                        gpsLocationInfoMap.put("locationName",gpsLocationInfo.getString("locationName"));
                        workDynamicsList.setGpsLocationInfo(gpsLocationInfoMap);
                        workDynamicsList.setLocation(gpsLocationInfo.getString("locationName"));
                    }
                    else{
                        workDynamicsList.setFlag(2);
                    }
                    // attachmentList must be present as an array. An empty array leaves the row's
                    // attachment list unset, because setAttachmentList is called only when there
                    // is at least one entry.
                    JSONArray attachmentList = workdynamicsObj.getJSONArray("attachmentList");
                    if(attachmentList.length()>0){
                        ArrayList<Map<String,String>> attachmentListArr = new ArrayList<>();
                        for(int i=0;i<attachmentList.length();i++){
                            Map<String,String> attachmentListMap = new HashMap<>();
                            attachmentListMap.put("attachmentPath",attachmentList.getJSONObject(i).getString("attachmentPath"));
                            attachmentListMap.put("attachmentContent",attachmentList.getJSONObject(i).getString("attachmentContent"));
                            attachmentListMap.put("attachmentType",attachmentList.getJSONObject(i).getString("attachmentType"));
                            attachmentListArr.add(attachmentListMap);
                        }
                        workDynamicsList.setAttachmentList(attachmentListArr);
                    }
                    pageList.add(workDynamicsList);
                }
                // Rows join the shared list only after the whole page has parsed, so a page that
                // fails partway adds nothing.
                list.addAll(pageList);

                // A non-null adapter means this page was asked for by load-more.
                if (myWorkDynamicsAdapter != null) {
                    page++;
                }
                // The first page builds the adapter on the list object itself; later pages only
                // notify it, since their rows were already added to that object.
                if (myWorkDynamicsAdapter == null) {
                    myWorkDynamicsAdapter = new MyWorkDynamicsAdapter(this, list,2);
                    listView.setAdapter(myWorkDynamicsAdapter);
                } else {
                    myWorkDynamicsAdapter.notifyDataSetChanged();
                }
                
                // All click handlers are registered again after every page with rows. Each one
                // fetches its row through getItem at click time, so it sees the current list.
                myWorkDynamicsAdapter.setOnPortraitListener(new MyWorkDynamicsAdapter.OnPortraitListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList_1 = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // The user's own rows open MineWorkDynamicsActivity for a result, so a
                        // RESULT_OK there refreshes this list. Other people's rows open
                        // PersonalWorkListActivity without waiting for a result. Both get empty
                        // start and end extras.
                        if (acdId.equals(workDynamicsList_1.getAcdId())){
                            Intent intent_1 = new Intent(HistoryWorkListActivity.this, MineWorkDynamicsActivity.class);
                            intent_1
                                    .putExtra("acdId",workDynamicsList_1.getAcdId())
                                    .putExtra("start","")
                                    .putExtra("end","");
                            startActivityForResult(intent_1, flagConstants.WorkSynamics_Mine_Delete);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                        else {
                            Intent intent_2 = new Intent(HistoryWorkListActivity.this, PersonalWorkListActivity.class);
                            intent_2
                                    .putExtra("acdId", workDynamicsList_1.getAcdId())
                                    .putExtra("start", "")
                                    .putExtra("end", "");
                            startActivity(intent_2);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnPositionListener(new MyWorkDynamicsAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList_1 = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // A flag 0 row opens FDLocationActivity at locationMapUrl with its map
                        // fields as a query string.
                        if(workDynamicsList_1.getFlag()==0){
                            Map<String, String> formData = new LinkedHashMap<>();
                            formData.put("staffName", Uri.encode(workDynamicsList_1.getName()));
                            formData.put("locationCodeId",workDynamicsList_1.getBgLocationInfo().get("locationCodeId"));
                            formData.put("floorCodeId", workDynamicsList_1.getBgLocationInfo().get("floorCodeId"));
                            formData.put("mapId", workDynamicsList_1.getBgLocationInfo().get("mapId"));
                            formData.put("x", workDynamicsList_1.getBgLocationInfo().get("x"));
                            formData.put("y", workDynamicsList_1.getBgLocationInfo().get("y"));

                            // LinkedHashMap keeps insertion order, so toString gives
                            // "{staffName=A, locationCodeId=B, ...}". Stripping the braces and
                            // turning ", " into "&" yields "staffName=A&locationCodeId=B&...".
                            // The name is URL-encoded; the other values are inserted as they are.
                            String formStr = formData.toString().substring(1, formData.toString().length()-1).replace(", ","&");
                            // For example, locationMapUrl "m" with the fields shown above gives
                            // "m?staffName=...&locationCodeId=...&floorCodeId=...&mapId=...&x=...&y=...".
                            String locationUrl = workDynamicsList_1.getBgLocationInfo().get("locationMapUrl") + "?" + formStr;
                            Log.d(TAG, "当前位置链接：" + locationUrl);

                            Intent intent = new Intent(HistoryWorkListActivity.this, FDLocationActivity.class);
                            intent.putExtra("locationUrl", locationUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                        else if(workDynamicsList_1.getFlag()==1){
                            Intent intent = new Intent(HistoryWorkListActivity.this, WorkDynamicsMapActivity.class);
                            intent.putExtra("longitude",workDynamicsList_1.getGpsLocationInfo().get("longitude"));
                            intent.putExtra("latitude",workDynamicsList_1.getGpsLocationInfo().get("latitude"));
                            intent.putExtra("locationName",workDynamicsList_1.getGpsLocationInfo().get("locationName"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnUpdateListener(new MyWorkDynamicsAdapter.OnUpdateListener() {
                    @Override
                    public void OnClick(int position) {
                        // Opens AddWorkDynamicsActivity in update mode (updateFlag 1), prefilled
                        // with the row's current values.
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(HistoryWorkListActivity.this, AddWorkDynamicsActivity.class);
                        intent
                                .putExtra("updateFlag",1)
                                .putExtra("staffId",workDynamicsList.getStaffId())
                                .putExtra("staffName",workDynamicsList.getName())
                                .putExtra("workAssignment",workDynamicsList.getWorkAssignment())
                                .putExtra("staffPicPath",workDynamicsList.getStaffPicPath())
                                .putExtra("workStoryStime",workDynamicsList.getWorkStoryStime())
                                .putExtra("workStoryEtime",workDynamicsList.getWorkStoryEtime())
                                .putExtra("workStoryContent",workDynamicsList.getWorkStoryContent())
                                .putExtra("workStoryTrackCode",workDynamicsList.getWorkStoryTrackCode())
                                .putExtra("workStoryFlag",workDynamicsList.getWorkStoryFlag())
                                .putExtra("workStoryType",workDynamicsList.getWorkStoryType())
                                .putExtra("fDate",workDynamicsList.getfDate());

                        ArrayList<String> attachmentList_1 = new ArrayList<String>();
                        // Only the attachment paths are forwarded; their content and type are not.
                        // A row with no attachments sends an empty list.
                        if(workDynamicsList.getAttachmentList().size()!=0){
                            for(int i = 0; i< workDynamicsList.getAttachmentList().size(); i++){
                                attachmentList_1.add(workDynamicsList.getAttachmentList().get(i).get("attachmentPath"));
                            }
                        }
                        intent.putStringArrayListExtra("attachmentList",attachmentList_1);
                        // The edit screen is opened for a result, so returning RESULT_OK reloads
                        // this list from page 1.
                        startActivityForResult(intent, flagConstants.WorkDynamics_Refresh);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                
                myWorkDynamicsAdapter.setOnWhoListener(new MyWorkDynamicsAdapter.OnWhoListener() {
                    @Override
                    public void OnClick(int position) {
                        // Opens the member screen for this row's workStoryCode with flag 1, and
                        // does not wait for a result.
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(HistoryWorkListActivity.this, AddWorkWhoMemberActivity.class);
                        intent.putExtra("workStoryCode", workDynamicsList.getWorkStoryCode())
                                .putExtra("flag", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                
                myWorkDynamicsAdapter.setOnAttach1Listener(new MyWorkDynamicsAdapter.OnAttach1Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList_1 = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // The first attachment slot reads index 0. Type "1" opens the image viewer
                        // at that image, type "2" opens the PDF reader, and any other type does
                        // nothing.
                        Map<String, String> attachmentList = workDynamicsList_1.getAttachmentList().get(0);

                        if(attachmentList.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList_1, attachmentList.get("attachmentPath"));
                        }
                        else if(attachmentList.get("attachmentType").equals("2")){
                            Intent intent = new Intent(HistoryWorkListActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentList.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach2Listener(new MyWorkDynamicsAdapter.OnAttach2Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList_1 = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Same handling as the first slot, for the attachment at index 1.
                        Map<String, String> attachmentList = workDynamicsList_1.getAttachmentList().get(1);

                        if(attachmentList.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList_1, attachmentList.get("attachmentPath"));
                        }
                        else if(attachmentList.get("attachmentType").equals("2")){
                            Intent intent = new Intent(HistoryWorkListActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentList.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach3Listener(new MyWorkDynamicsAdapter.OnAttach3Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList_1 = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Same handling as the first slot, for the attachment at index 2.
                        Map<String, String> attachmentList = workDynamicsList_1.getAttachmentList().get(2);

                        if(attachmentList.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList_1, attachmentList.get("attachmentPath"));
                        }
                        else if(attachmentList.get("attachmentType").equals("2")){
                            Intent intent = new Intent(HistoryWorkListActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentList.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // Load-more ends when the rows held equal the total. For example, with count 25
                // and pages of 10, after pages 1 and 2 the totals 10 and 20 call loadComplete, and
                // after page 3 the total of 25 calls setNoData.
                if (list.size() == data.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            }
            else if(data.getInt("count")==0){
                // count 0 means there are no rows at all, so the list is hidden and the no-data
                // text is shown in its place.
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
            else {
                // An empty page with a nonzero count: nothing more to load.
                setNoData();
            }
        } catch (JSONException e) {
            // Logs the parse failure; nothing from this page has been kept.
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            loadComplete();
        }
    }

    // 显示图片
    private void showPicture(WorkDynamicsList workDynamicsList, String attachmentType_1) {
        // Builds the gallery from the row's type "1" attachments, in order, skipping entries with
        // no path or type. It also finds where the clicked path falls among them. For example,
        // attachments [image A, PDF B, image C] with C clicked give the gallery [A, C] and start
        // position 1; if no path matches, the viewer starts at 0.
        final List<String> attachmentPic = new ArrayList<>();
        int mapPosition = 0;
        if (workDynamicsList.getAttachmentList() != null) {
            for (int i = 0; i < workDynamicsList.getAttachmentList().size(); i++) {
                Map<String, String> attachmentMap = workDynamicsList.getAttachmentList().get(i);
                if (attachmentMap!=null && attachmentMap.get("attachmentPath")!=null && attachmentMap.get("attachmentType")!=null) {
                    if (attachmentMap.get("attachmentType").equals("1")) {
                        attachmentPic.add(attachmentMap.get("attachmentPath"));
                        if (attachmentType_1 != null && attachmentMap.get("attachmentPath").equals(attachmentType_1)){
                            mapPosition = attachmentPic.size()-1;
                        }
                    }
                }
            }
        }

        // A new overlay is made for each viewer and stored in the field, so a download always
        // reads the viewer opened last.
        overlayView = new ImageOverlayView(this);

        // 显示图片
        new ImageViewer.Builder<>(this, attachmentPic)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(mapPosition)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        // Keeps the overlay's download URL in step with the image shown after each
                        // swipe.
                        overlayView.setDownloadUrl(attachmentPic.get(position));
                    }
                })
                .show();

        // On Android 6.0 and above, when write permission is missing, the download is not started
        // here. Permission is requested with the DownLoadPicture code instead, and
        // onRequestPermissionsResult starts the download once it is granted.
        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // 檢查接口的版本號，如果大於6.0就需要動態獲取權限，不選於6.0在manifest添加權限接口
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                } else {
                    DonwloadSaveImg.donwloadImg(HistoryWorkListActivity.this, overlayView.getDownloadUrl());
                }
            }
        });
    }

    // 储存权限的判断
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the picture-download request is handled here. grantResults is checked for length
        // because Android delivers an empty array when the request is interrupted.
        if (requestCode == flagConstants.DownLoadPicture){
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.d(TAG, "已获得授权！");
                // Downloads whatever URL the overlay holds now, which is the image being shown
                // when download was tapped.
                DonwloadSaveImg.donwloadImg(HistoryWorkListActivity.this, overlayView.getDownloadUrl());
            }else{
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String getWorkStoryTrackCode() {
        // The track code comes from the launching intent; getStringExtra returns null when the
        // extra is absent.
        return getIntent().getStringExtra("workStoryTrackCode");
    }

    @Override
    public void setPresenter(HistoryWorkListActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        // Called from onCreate before any load, so mPresenter is set before the first setPage.
        mPresenter = presenter;
    }

    private void ListViewLoadlistener() {
        // Load-more starts when scrolling has stopped, the last visible position is the last item
        // index, and no load is running. For example, with 10 items, last visible position 9
        // triggers it, and isLoading then blocks repeats until loadComplete.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动到listView底部时，触发loadMore
                if (view.getLastVisiblePosition() == mTotalItemCount - 1
                        && scrollState == SCROLL_STATE_IDLE
                        && !isLoading) {
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores the count for the bottom check in onScrollStateChanged.
                mTotalItemCount = totalItemCount;
                // 当列表第一个Item完全显示的时候，刷新可用
                boolean enable = true;
                // Pull-to-refresh is allowed only when item 0 is the first visible row and sits
                // flush with the top. With no children, enable stays true, so an empty list can
                // still be refreshed.
                if (listView != null && listView.getChildCount() > 0) {
                    // 第一个Item的position正好是第一项
                    boolean firstItem = listView.getFirstVisiblePosition() == 0;
                    // 第一个Item距离顶部的距离
                    boolean topOfFirstItem = listView.getChildAt(0).getTop() == 0;
                    enable = firstItem && topOfFirstItem;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * 加载完成
     */
    public void loadComplete() {
        // Ends the footer's loading state and clears the flag, so the next scroll to the bottom
        // can ask for another page.
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * 顯示"無數據"，並且不能再上拉加載
     *
     */
    private void setNoData(){
        // Setting isLoading here stops any further load-more. It stays set until a later
        // loadComplete, such as after a refreshed first page that is not the last one.
        isLoading = true;
        listView.noData();
    }

    private void init(){
        Log.d(TAG, "-----------init()-----------");
        // Starts from page 1 with a new empty list. Dropping the adapter makes the next page build
        // a fresh one on the new list rather than notify the old one.
        page = 1;
        list = new ArrayList<>();
        myWorkDynamicsAdapter = null;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Reset comes before setPage and start so the first page is not appended to old rows; the
        // spinner is hidden as soon as start returns.
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    // 用于刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes with RESULT_OK reload the whole list from page 1, and any other
        // result is ignored.
        if ((requestCode == flagConstants.WorkDynamics_Refresh || requestCode == flagConstants.WorkSynamics_Mine_Delete) && resultCode == RESULT_OK){
            onRefresh();
        }
    }
}
