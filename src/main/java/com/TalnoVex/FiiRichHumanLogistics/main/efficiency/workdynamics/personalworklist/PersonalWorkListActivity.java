/*
 * Shows one person's work updates as a paged, pull-to-refresh list filtered by a date range, and
 * opens detail, edit, location, member and attachment screens from its rows. onCreate reads the
 * range from the launching intent, saves it in shared preferences and asks the presenter for page
 * 1. The presenter answers through setWorkDynamicsList, which parses the JSON into row items,
 * grows the shared list, and creates or refreshes the adapter. Scrolling to the bottom asks for
 * the next page, while a refresh or a new filter resets paging through init before asking again.
 * The fields page, list, myWorkDynamicsAdapter and isLoading are shared by these paths, and a null
 * adapter is what marks the next response as a first page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsMapActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.AddWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist.HistoryWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForPersonalWorkList;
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
 * Acts as the view side of a presenter contract and as the swipe-to-refresh listener; onCreate
 * sets the presenter before it makes any request.
 */
public class PersonalWorkListActivity extends MainApplication implements PersonalWorkListActivity_Contract.View,SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + PersonalWorkListActivity.class.getSimpleName();
    /**
     * Set in onCreate through setPresenter and used by the first-page, refresh, filter and
     * load-more requests.
     */
    private PersonalWorkListActivity_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    private MyWorkDynamicsAdapter myWorkDynamicsAdapter;
    private SharedPreferences sp;
    /**
     * Kept as a field because the permission callback needs the download URL of the image being
     * viewed after showPicture has returned.
     */
    private ImageOverlayView overlayView;
    private TextView noData;
    TextView timeFilter;
    /**
     * Number of the last page whose rows were received; it starts at 1, moves up only when a
     * load-more page arrives, and goes back to 1 in init.
     */
    private int page;
    /**
     * Holds all rows received so far across pages; the adapter is built on this same list object,
     * so init replaces it with a new list and the next adapter is made on that new list.
     */
    private List<WorkDynamicsList> list=new ArrayList<>();
    /**
     * start and end hold the current date range shown in the filter label; an empty start means no
     * range.
     */
    private String start="";
    private String end="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_personalworklist);
        //添加Toolbar
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setPresenter(new PersonalWorkListActivity_Presenter(this,this));

        // The filter text is saved to this same preferences file below.
        sp=getSharedPreferences("FiiRichHumanInfo",MODE_PRIVATE);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.personal_work_list_SwipeRefreshLayout);
        listView=(ListViewForLoad)findViewById(R.id.personal_work_list_listview);
        noData=(TextView)findViewById(R.id.personal_work_list_noData);
        timeFilter=(TextView)findViewById(R.id.personal_work_list_timefilter);

        // The custom list view calls iLoadListener when it wants more rows, and the scroll
        // listener installed just after also calls it directly.
        listView.setInterface(iLoadListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);
        ListViewLoadlistener();

        // The launching intent must carry both "start" and "end" extras, because start is
        // dereferenced right away; an empty start means no date filter.
        start=getIntent().getStringExtra("start");
        end=getIntent().getStringExtra("end");
        // LinkedHashMap keeps sDate before eDate, so the saved text reads "{sDate=A, eDate=B}" and
        // the presenter receives the keys in that order.
        Map<String,String> map=new LinkedHashMap<>();
        map.put("sDate",start);
        map.put("eDate",end);
        // With no start date an empty string is saved, which replaces any earlier filter text
        // under the same key.
        if(start.isEmpty()){
            sp.edit().putString("PersonalWorkListFilterInfo","").apply();
        }else {
            sp.edit().putString("PersonalWorkListFilterInfo",map.toString()).apply();
        }
        setTimeFilter(start,end);
        // A new popup is built on each tap and anchored to the tapped label.
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForPersonalWorkList popupWindow=new PopupWindowForPersonalWorkList(PersonalWorkListActivity.this);
                popupWindow.getPopupWindow(v);
            }
        });

        //item点击事件,点击跳转到工作动态历史页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkDynamicsList workDynamicsList = (WorkDynamicsList) parent.getItemAtPosition(position);
                Intent intent=new Intent(PersonalWorkListActivity.this, HistoryWorkListActivity.class);
                intent.putExtra("workStoryTrackCode",workDynamicsList.getWorkStoryTrackCode());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // The first request of the screen is page 1; because the adapter is still null, its
        // response will not advance page.
        if (mPresenter != null){
            page=1;
            mPresenter.setPage(page);
            mPresenter.setMap(map);
            mPresenter.start();
        }
    }

    //toolbar点击事件，点击调到上个页面
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Updates both the fields and the label. Example: start A with end A shows "A", start A with
     * end B shows "A-B", and an empty start shows the default filter text. Both arguments must be
     * non-null.
     */
    public void setTimeFilter(String start,String end){
        Log.d(TAG,"-----------setTimeFilter()-----------");
        this.start=start;
        this.end=end;
        if(start.isEmpty()){
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        }else {
            if(start.equals(end)){
                timeFilter.setText(start);
            }else {
                timeFilter.setText(start+"-"+end);
            }
        }
    }

    /**
     * Total row count last reported by the scroll listener, used to tell when the last row is on
     * screen.
     */
    int mTotalItemCount;
    /**
     * Blocks a second load-more while one is pending; loadComplete clears it and setNoData sets it
     * to stop paging.
     */
    boolean isLoading=false;
    /**
     * Handles one page from the presenter. The JSON must hold workStoryList and count; count is
     * the total number of rows on the server and decides when paging ends.
     */
    @Override
    public void setWorkDynamicsList(JSONObject jsonObject) {
        Log.d(TAG,"-----------setWorkDynamicsList()-----------");
        Log.d(TAG,"工作动态列表页面下载信息 "+jsonObject.toString());
        try {
            // The value is fetched as a string and parsed again, so it works whether it arrives as
            // a JSON array or as text holding one.
            JSONArray workStoryList=new JSONArray(jsonObject.getString("workStoryList"));
            // An empty page with count 0 shows the no-data view. An empty page with a nonzero
            // count leaves the views as they are and ends paging.
            if(workStoryList.length()==0){
                if(jsonObject.getInt("count")==0){
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }else {
                    setNoData();
                }
            }else {
                // A non-empty page always shows the list and hides the no-data text.
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                Log.d(TAG,"工作动态列表页面下载信息 "+workStoryList.toString());
                // Rows are gathered in pageList and added to list only after the whole page has
                // parsed, so a JSONException part way through leaves list unchanged.
                List<WorkDynamicsList> pageList=new ArrayList<>();
                for(int i=0;i<workStoryList.length();i++){
                    JSONObject workData=workStoryList.getJSONObject(i);
                    WorkDynamicsList oneItem=new WorkDynamicsList();
                    // Every key read here must exist in each entry; getString throws for a missing
                    // key.
                    oneItem.setWorkDynamicsListOne(workData.getString("acdId"),workData.getString("staffId"),workData.getString("staffPicPath")
                            ,workData.getString("staffName"),workData.getString("workAssignment"),workData.getString("workStoryStime")
                            ,workData.getString("workStoryEtime"),workData.getString("workStoryContent"),workData.getString("fDate"));
                    oneItem.setWorkDynamicsListTwo(workData.getString("workStoryHistoryCount"),workData.getString("workStoryTrackCode"),
                            workData.getString("workStoryCode"),workData.getString("workStoryType"),workData.getString("workStoryFlag"));


                    // Flag 0 marks a building location, 1 a GPS location and 2 none. A location
                    // counts as absent when its value prints as an empty string, and the building
                    // location wins when both are set. bgLocationInfo must always be present;
                    // gpsLocationInfo is read only when the building one is empty.
                    if(!workData.get("bgLocationInfo").toString().isEmpty()){
                        JSONObject bgLocationInfo = workData.getJSONObject("bgLocationInfo");
                        oneItem.setFlag(0);
                        Map<String,String> map=new HashMap<>();
                        map.put("locationCodeId",bgLocationInfo.getString("locationCodeId"));
                        map.put("floorCodeId",bgLocationInfo.getString("floorCodeId"));
                        map.put("mapId",bgLocationInfo.getString("mapId"));
                        map.put("x",bgLocationInfo.getString("x"));
                        map.put("y",bgLocationInfo.getString("y"));
                        map.put("locationName", bgLocationInfo.getString("locationName"));
                        map.put("locationMapUrl",bgLocationInfo.getString("locationMapUrl"));
                        oneItem.setBgLocationInfo(map);
                        oneItem.setLocation(bgLocationInfo.getString("locationName"));
                    }else if(!workData.get("gpsLocationInfo").toString().isEmpty()){
                        JSONObject gpsLocationInfo = workData.getJSONObject("gpsLocationInfo");
                        oneItem.setFlag(1);
                        Map<String, String> map=new HashMap<>();
                        map.put("longitude", gpsLocationInfo.getString("longitude"));
                        map.put("latitude", gpsLocationInfo.getString("latitude"));
                        map.put("locationName", gpsLocationInfo.getString("locationName"));
                        oneItem.setGpsLocationInfo(map);
                        oneItem.setLocation(gpsLocationInfo.getString("locationName"));
                    }else {
                        oneItem.setFlag(2);
                    }

                    // attachmentList must be present; when it is empty, setAttachmentList is not
                    // called for the row.
                    JSONArray attachmentList = workData.getJSONArray("attachmentList");
                    if(attachmentList.length()>0){
                        ArrayList<Map<String,String>> listFile=new ArrayList<>();
                        for(int j=0;j<attachmentList.length();j++){
                            Map<String,String> map=new HashMap<>();
                            map.put("attachmentPath",attachmentList.getJSONObject(j).getString("attachmentPath"));
                            map.put("attachmentContent",attachmentList.getJSONObject(j).getString("attachmentContent"));
                            map.put("attachmentType",attachmentList.getJSONObject(j).getString("attachmentType"));

                            listFile.add(map);
                        }
                        oneItem.setAttachmentList(listFile);
                    }

                    pageList.add(oneItem);
                }
                list.addAll(pageList);

                // A non-null adapter means this page was asked for by load-more.
                if (myWorkDynamicsAdapter != null) {
                    page++;
                }
                // The first page after onCreate or init builds the adapter on list; later pages
                // only notify it, since it already holds that list object.
                if(myWorkDynamicsAdapter==null){
                    myWorkDynamicsAdapter=new MyWorkDynamicsAdapter(PersonalWorkListActivity.this, list,1);
                    listView.setAdapter(myWorkDynamicsAdapter);
                }else {myWorkDynamicsAdapter.notifyDataSetChanged();}

                // These click listeners are set again after every non-empty page, and each looks
                // up its row by position at click time, so rows added later are found too.
                myWorkDynamicsAdapter.setOnPositionListener(new MyWorkDynamicsAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Flag 0 opens the building map page by URL, flag 1 opens the GPS map
                        // screen, and flag 2 rows do nothing.
                        if(workDynamicsList.getFlag()==0){
                            Map<String,String> map=new LinkedHashMap<>();
                            map.put("staffName",Uri.encode(workDynamicsList.getName()));
                            map.put("locationCodeId",workDynamicsList.getBgLocationInfo().get("locationCodeId"));
                            map.put("floorCodeId",workDynamicsList.getBgLocationInfo().get("floorCodeId"));
                            map.put("mapId",workDynamicsList.getBgLocationInfo().get("mapId"));
                            map.put("x",workDynamicsList.getBgLocationInfo().get("x"));
                            map.put("y",workDynamicsList.getBgLocationInfo().get("y"));
                            // The LinkedHashMap keeps insertion order, so toString gives
                            // "{staffName=A, locationCodeId=B, floorCodeId=C, mapId=D, x=E, y=F}".
                            // Stripping the braces and turning ", " into "&" gives
                            // "staffName=A&locationCodeId=B&...&y=F". The name is URL-encoded;
                            // the other values go into the query as stored.
                            String param=map.toString().substring(1,map.toString().length()-1).replace(", ","&");

                            String locationUrl=workDynamicsList.getBgLocationInfo().get("locationMapUrl")+"?"+param;
                            Log.d(TAG,"当前位置链接："+locationUrl);

                            //跳转
                            Intent intent=new Intent(PersonalWorkListActivity.this,FDLocationActivity.class);
                            intent.putExtra("locationUrl",locationUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                        }else if(workDynamicsList.getFlag()==1){
                            Intent intent=new Intent(PersonalWorkListActivity.this, WorkDynamicsMapActivity.class);
                            intent.putExtra("longitude",workDynamicsList.getGpsLocationInfo().get("longitude"));
                            intent.putExtra("latitude",workDynamicsList.getGpsLocationInfo().get("latitude"));
                            intent.putExtra("locationName",workDynamicsList.getGpsLocationInfo().get("locationName"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnUpdateListener(new MyWorkDynamicsAdapter.OnUpdateListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent=new Intent(PersonalWorkListActivity.this, AddWorkDynamicsActivity.class);

                        // Sends the row's stored values, with updateFlag 1, to the add screen.
                        intent.putExtra("updateFlag",1);
                        intent.putExtra("staffId",workDynamicsList.getStaffId());
                        intent.putExtra("staffName",workDynamicsList.getName());
                        intent.putExtra("workAssignment",workDynamicsList.getWorkAssignment());
                        intent.putExtra("staffPicPath",workDynamicsList.getStaffPicPath());
                        intent.putExtra("workStoryStime",workDynamicsList.getWorkStoryStime());
                        intent.putExtra("workStoryEtime",workDynamicsList.getWorkStoryEtime());
                        intent.putExtra("workStoryContent",workDynamicsList.getWorkStoryContent());
                        intent.putExtra("workStoryTrackCode",workDynamicsList.getWorkStoryTrackCode());
                        intent.putExtra("workStoryFlag",workDynamicsList.getWorkStoryFlag());
                        intent.putExtra("workStoryType",workDynamicsList.getWorkStoryType());
                        intent.putExtra("fDate", workDynamicsList.getfDate());

                        // Only attachment paths are passed on; their types and contents are not.
                        ArrayList<String> listFile=new ArrayList<>();
                        if(workDynamicsList.getAttachmentList().size()!=0){
                            for(int i=0;i<workDynamicsList.getAttachmentList().size();i++){
                                listFile.add(workDynamicsList.getAttachmentList().get(i).get("attachmentPath"));
                            }
                        }
                        intent.putStringArrayListExtra("attachmentList",listFile);

                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                    }
                });

                myWorkDynamicsAdapter.setOnWhoListener(new MyWorkDynamicsAdapter.OnWhoListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent=new Intent(PersonalWorkListActivity.this, AddWorkWhoMemberActivity.class);
                        intent.putExtra("workStoryCode",workDynamicsList.getWorkStoryCode());
                        intent.putExtra("flag",1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                    }
                });

                myWorkDynamicsAdapter.setOnHistoryListener(new MyWorkDynamicsAdapter.OnHistoryListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent=new Intent(PersonalWorkListActivity.this, HistoryWorkListActivity.class);
                        intent.putExtra("workStoryTrackCode",workDynamicsList.getWorkStoryTrackCode());
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                    }
                });

                // The three attachment listeners differ only in the index they read, 0, 1 or 2.
                // Type "1" opens the image viewer, type "2" opens the PDF screen, and any other
                // type does nothing. The row must have at least that many attachments, each with a
                // type.
                myWorkDynamicsAdapter.setOnAttach1Listener(new MyWorkDynamicsAdapter.OnAttach1Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentInfo = workDynamicsList.getAttachmentList().get(0);
                        if(attachmentInfo.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList, attachmentInfo.get("attachmentPath"));
                        }else if(attachmentInfo.get("attachmentType").equals("2")){
                            Intent intent=new Intent(PersonalWorkListActivity.this,PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentInfo.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach2Listener(new MyWorkDynamicsAdapter.OnAttach2Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentInfo = workDynamicsList.getAttachmentList().get(1);
                        if(attachmentInfo.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList, attachmentInfo.get("attachmentPath"));
                        }else if(attachmentInfo.get("attachmentType").equals("2")){
                            Intent intent=new Intent(PersonalWorkListActivity.this,PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentInfo.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                        }
                    }
                });

                myWorkDynamicsAdapter.setOnAttach3Listener(new MyWorkDynamicsAdapter.OnAttach3Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attachmentInfo = workDynamicsList.getAttachmentList().get(2);
                        if(attachmentInfo.get("attachmentType").equals("1")){
                            showPicture(workDynamicsList, attachmentInfo.get("attachmentPath"));
                        }else if(attachmentInfo.get("attachmentType").equals("2")){
                            Intent intent=new Intent(PersonalWorkListActivity.this,PDFReadActivity.class);
                            intent.putExtra("attachmentPath",attachmentInfo.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
                        }
                    }
                });

                // Example: if the server reports count 25 and returns 10 rows per page, list holds
                // 10, then 20, then 25, and only the third page stops paging; before that,
                // loadComplete lets the next scroll load again.
                if(list.size()==jsonObject.getInt("count")){
                    setNoData();
                }else {
                    loadComplete();
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            loadComplete();
        }
    }

    /**
     * Builds the viewer's list from the row's image attachments only and opens it at the tapped
     * image; entries lacking a path or a type are skipped.
     */
    private void showPicture(WorkDynamicsList workDynamicsList,String attachmentPath) {
        List<String> list=new ArrayList<>();
        int startPositon=0;
        if(workDynamicsList.getAttachmentList()!=null){
            for(int i=0;i<workDynamicsList.getAttachmentList().size();i++){
                Map<String, String> map = workDynamicsList.getAttachmentList().get(i);
                if(map!=null&&map.get("attachmentPath")!=null&&map.get("attachmentType")!=null){
                    if(map.get("attachmentType").equals("1")){
                        list.add(map.get("attachmentPath"));
                        // The tapped path is compared as plain text, and the last match
                        // wins. The start position counts image attachments only. Example: for
                        // [pdf, imgA, imgB], tapping imgB gives list [imgA, imgB] and position 1.
                        if(attachmentPath!=null && map.get("attachmentPath").equals(attachmentPath)){
                            startPositon=list.size()-1;
                        }
                    }
                }
            }
        }

        // A new overlay replaces the field on each call, so the download button and the permission
        // callback act on the most recently opened viewer.
        overlayView = new ImageOverlayView(this);
         new ImageViewer.Builder<>(this, list)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(startPositon)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        // list here is the local list of image paths, not the field of rows; the
                        // overlay keeps the URL of the image now shown.
                        overlayView.setDownloadUrl(list.get(position));
                    }
                }).show();

        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // From Android 6.0 storage write permission is granted at run time; without it the
                // request goes out and the download waits for onRequestPermissionsResult. Below
                // that version, or once granted, the image is saved at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},flagConstants.DownLoadPicture);
                }else {
                    DonwloadSaveImg.donwloadImg(PersonalWorkListActivity.this,overlayView.getDownloadUrl());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the download request code is handled. The first grant result decides whether the
        // pending download runs with the overlay's current URL; an empty result array counts as
        // denied.
        switch (requestCode){
            case flagConstants.DownLoadPicture:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG,"已获得授权！");
                    DonwloadSaveImg.donwloadImg(this,overlayView.getDownloadUrl());
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }

    }

    @Override
    public String getAcdId() {
        // Returns the acdId extra of the launching intent, or null when the intent has none.
        Intent intent=getIntent();
        return intent.getStringExtra("acdId");
    }

    @Override
    public void setWorkDynamicsFilter(Map<String, String> map) {
        // Handles a new date filter: paging and the adapter are reset first so the response is
        // treated as page 1, then the presenter gets the map and page before it loads.
        Log.d(TAG,"-----------setWorkDynamicsFilter()-----------");
        init();
        mPresenter.setMap(map);
        mPresenter.setPage(page);
        mPresenter.startLoading();
    }

    /**
     * Set the presenter of this view
     */
    @Override
    public void setPresenter(PersonalWorkListActivity_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        // Only stores the reference; onCreate calls this before making any request.
        mPresenter=presenter;

    }

    /**
     * 上拉加载
     */
    ListViewForLoad.ILoadListener iLoadListener=new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {

            Log.d(TAG, "-----------上拉加载-----------");

            // The page number advances only once the asked page has arrived, so a failed page is
            // asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * Installs the scroll listener that drives load-more and keeps pull-to-refresh enabled only at
     * the very top of the list.
     */
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling comes to rest with the last row visible; the
                // isLoading check stops a second request until loadComplete runs, and after
                // setNoData no more requests start until then.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: if the first row is at position 0 but scrolled up by a few pixels, its
                // top is negative and refresh stays disabled until the list is back at the very
                // top. With no child views, refresh stays enabled.
                mTotalItemCount = totalItemCount;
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
     * Ends the list view's loading state and allows the next load-more.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * Ends paging: the list view shows its no-more-data state and isLoading stays true, so the
     * scroll listener asks for nothing more until loadComplete runs.
     */
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }

    /**
     * Resets to a first-page state; the null adapter stops the next response from advancing page
     * and makes it build a new adapter on the new list. isLoading is left as it is.
     */
    private void init(){
        Log.d(TAG,"-----------init()-----------");
        page =1;
        list=new ArrayList<>();
        myWorkDynamicsAdapter=null;
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden right away rather than when data arrives, and the old rows stay on
        // screen until the new first page replaces the adapter.
        Log.d(TAG,"-----------onRefresh()-----------");

        init();
        mPresenter.setPage(page);
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }
}
