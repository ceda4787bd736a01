/*
 * Shows one field-card application to a signer and sends back their agree or refuse decision.
 * onCreate binds the views, sets up a static map preview and calls the presenter's start once
 * everything is bound. The detail JSON arrives through setFieldCardDetail, which fills the text
 * fields, the signature history, the first clock-in record with its map point, up to three
 * attachment thumbnails and the manager grid. Tapping a thumbnail opens a full-screen viewer whose
 * overlay can save the shown image, asking for storage permission first on newer systems. A
 * submitted decision goes to the presenter, and setUpdateSucess then returns RESULT_OK and closes
 * the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedManagerGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFieldcard_Detail_Activity extends MainApplication implements SignFieldcard_Detail_Activity_Contract.View {
    private static final String TAG = "[FMP]" + SignFieldcard_Detail_Activity.class.getSimpleName();  //DEBUG TAG
    /**
     * Assigned through setPresenter during onCreate; every call site checks it for null before
     * use.
     */
    private SignFieldcard_Detail_Activity_Contract.Presenter mPresenter;
    private TextView applicationCode,locationName,applicationStime,applicationEtime,applicationContent;
    private LinearLayout punchLayout, attachlayout;
    private GridView managerGridView;
    private ListViewForScroll listView;
    private TextView punchtime, punchlocation;
    private MapView mMapView;
    private BaiduMap baiduMap;
    private ImageView picture1;
    private ImageView picture2;
    private ImageView picture3;
    /**
     * Filled by setFieldCardDetail only when the clock list is non-empty. pictureListener and
     * showPicture both index into it, so it stays null until then.
     */
    private JSONArray attachmentList;
    /**
     * Rows for the signature status list. setFieldCardDetail appends to it and nothing here clears
     * it, so a second call would add rows after the earlier ones.
     */
    private   List<Map<String,String>> list=new ArrayList<>();
    /**
     * A new overlay is made on each showPicture call. The download listener and
     * onRequestPermissionsResult read the URL of whichever overlay was made last.
     */
    private   ImageOverlayView overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before the layout holding the MapView is inflated.
        // Coordinates passed to the map later are read as BD09LL latitude and longitude.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        setContentView(R.layout.fragment_message_signature_fieldcard_detail);
        // The presenter gets this activity as both context and view. It is created before the
        // views are found, but start is only called at the end of onCreate.
        setPresenter(new SignFieldcard_Detail_Activity_Presenter(this, this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applicationCode = (TextView) findViewById(R.id.sign_fieldcard_detail_numText);
        locationName = (TextView) findViewById(R.id.sign_fieldcard_detail_positionText);
        applicationStime = (TextView) findViewById(R.id.sign_fieldcard_detail_starttimeText);
        applicationEtime = (TextView) findViewById(R.id.sign_fieldcard_detail_endtimeText);
        applicationContent = (TextView) findViewById(R.id.sign_fieldcard_detail_reasonText);
        punchLayout = (LinearLayout) findViewById(R.id.sign_fieldcard_detail_punch_layout);
        punchtime = (TextView) findViewById(R.id.sign_fieldcard_detail_punchtimeText);
        punchlocation = (TextView) findViewById(R.id.sign_fieldcard_detail_punchlocationText);
        mMapView = (MapView) findViewById(R.id.sign_fieldcard_detail_punchmap);
        mMapView.setFocusable(false);
        attachlayout = (LinearLayout) findViewById(R.id.sign_fieldcard_detail_attach);
        picture1=(ImageView)findViewById(R.id.sign_fieldcard_detail_punchpicture1);
        picture2=(ImageView)findViewById(R.id.sign_fieldcard_detail_punchpicture2);
        picture3=(ImageView)findViewById(R.id.sign_fieldcard_detail_punchpicture3);
        managerGridView = (GridView) findViewById(R.id.sign_fieldcard_detail_managerlist);
        listView = (ListViewForScroll) findViewById(R.id.sign_fieldcard_detail_sign_listview);
        Button refuse = (Button) findViewById(R.id.sign_fieldcard_detail_refuse);
        Button agree = (Button) findViewById(R.id.sign_fieldcard_detail_agree);
        baiduMap = mMapView.getMap();
        // The location layer must be on for the marker set by setMyLocationData in
        // setFieldCardDetail to show. With gestures off, the map acts as a fixed preview.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        refuse.setOnClickListener(listener);
        agree.setOnClickListener(listener);
        TableLayout table = (TableLayout) findViewById(R.id.sign_fieldcard_detail_table);
        // A value of 1 hides the table. Any other value shows it, including the default 0 used
        // when the extra is missing.
        int index = getIntent().getIntExtra("signatureType", 0);
        if (index == 1) {
            table.setVisibility(View.GONE);
        } else {
            table.setVisibility(View.VISIBLE);
        }
        // Called last so that any callback into the view finds every field already bound.
        if (mPresenter != null)
            mPresenter.start();
    }
    /**
     * Each thumbnail opens the attachment at its own index, 0 to 2. A thumbnail gets this listener
     * only when that index had a non-empty path, so the index exists. showPicture then finds the
     * start image by matching its path.
     */
    private View.OnClickListener pictureListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.sign_fieldcard_detail_punchpicture1:
                       showPicture(attachmentList.getJSONObject(0).getString("attachmentPath"));
                        break;
                    case R.id.sign_fieldcard_detail_punchpicture2:
                        showPicture(attachmentList.getJSONObject(1).getString("attachmentPath"));
                        break;
                    case R.id.sign_fieldcard_detail_punchpicture3:
                        showPicture(attachmentList.getJSONObject(2).getString("attachmentPath"));
                        break;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens a full-screen viewer over the type "2" attachments that have a non-empty path. It
     * starts at the last one whose path equals the given path. If none match, or the tapped image
     * is not type "2", the viewer starts at index 0.
     */
    private void showPicture(String position) {
        Log.d(TAG, "-----------showPicture-----------");
        // This local list shadows the list field and holds only the viewer's image URLs.
        final List<String> list = new ArrayList<>();
        int count=0;
        if(attachmentList.length()>0){
            for(int i=0;i<attachmentList.length();i++){
                try {
                    JSONObject job=attachmentList.getJSONObject(i);
                    // An entry without either key throws JSONException. The catch below skips that
                    // entry and the loop goes on with the next one.
                    if(!job.getString("attachmentPath").isEmpty()&&!job.getString("attachmentType").isEmpty()){
                        if (job.getString("attachmentType").equals("2")){
                            list.add(job.getString("attachmentPath"));
                            if (position!=null&&job.getString("attachmentPath").equals(position)){
                                // The start index counts positions in the filtered list, not in
                                // attachmentList. For example, with entries [type "1" A, type "2"
                                // B, type "2" C], tapping C gives list [B, C] and count 1.
                                count=list.size()-1 ;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }
        overlayView=new ImageOverlayView(this);
        ImageViewer.Builder builder = new ImageViewer.Builder<>(this, list)
                .setOverlayView(overlayView)
             .hideStatusBar(false)
             .allowZooming(true)
             .allowSwipeToDismiss(true)
             .setStartPosition(count)
             .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
              // Keeps the overlay's download URL in step with the image being shown, so the save
              // action saves the current page.
              @Override public void onImageChange(int position) {
              overlayView.setDownloadUrl(list.get(position));
              }
             });
        builder.show();
        // The listener is attached after show(). It reads the overlay's URL when clicked, not when
        // it is registered.
        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // From API 23 on, writing to external storage needs a runtime grant. The request
                // code must match the check in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //获取权限
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The download is put off until onRequestPermissionsResult reports a grant
                        // for this same request code.
                        requestPermissions(permissions, flagConstants.DownLoadPicture);
                    }else{
                        DonwloadSaveImg.donwloadImg(SignFieldcard_Detail_Activity.this,overlayView.getDownloadUrl());
                    }
                }else{
                    DonwloadSaveImg.donwloadImg(SignFieldcard_Detail_Activity.this,overlayView.getDownloadUrl());
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the picture-download request is handled here. On a grant, the download that was put
        // off runs with the last overlay's current URL.
        if (requestCode == flagConstants.DownLoadPicture) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                DonwloadSaveImg.donwloadImg(SignFieldcard_Detail_Activity.this,overlayView.getDownloadUrl());
            }else{
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Both buttons open the same comment dialog and build the same map. They differ only in
     * signatureFlag: 2 to refuse, 1 to agree.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sign_fieldcard_detail_refuse:
                    //处理拒绝操作
                    final DialogForSignWaiting.Builder dialog1=new DialogForSignWaiting.Builder(SignFieldcard_Detail_Activity.this);

                    dialog1.setCancelButton(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            //取消时无需额外处理
                        }
                    }).setSubmitButton(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Map<String,String> submitMap=new HashMap<>();
                            List<String> cancelList=new ArrayList<>();
                            // The code is read from the displayed text, so it is whatever
                            // setFieldCardDetail last set, or empty before the detail arrives.
                            cancelList.add(applicationCode.getText().toString());
                            submitMap.put("signatureFlag",String.valueOf(2));
                            // A one-element list prints in brackets, so a code X is sent as "[X]".
                            submitMap.put("applicationCodeArr",cancelList.toString());
                            // The comment is read from the dialog when submit is pressed, not when
                            // the dialog is built.
                            submitMap.put("comment",dialog1.getComment());
                            if (mPresenter != null)
                                mPresenter.setUpdateSignatureStatus(submitMap);}
                    }).create().show();
                    break;
                case R.id.sign_fieldcard_detail_agree:
                    //处理同意操作
                    final DialogForSignWaiting.Builder dialog2=new DialogForSignWaiting.Builder(SignFieldcard_Detail_Activity.this);
                    dialog2.setCancelButton(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            //取消时无需额外处理
                        }
                    }).setSubmitButton(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Map<String,String> submitMap=new HashMap<>();
                            List<String> cancelList=new ArrayList<>();
                            cancelList.add(applicationCode.getText().toString());
                            submitMap.put("signatureFlag",String.valueOf(1));
                            // Same bracketed single-code format as the refuse branch.
                            submitMap.put("applicationCodeArr",cancelList.toString());
                            submitMap.put("comment",dialog2.getComment());
                            if (mPresenter != null)
                                mPresenter.setUpdateSignatureStatus(submitMap);}
                    }).create().show();
                    break;
            }
        }
    };

    @Override
    public void setFieldCardDetail(JSONObject job) {
        Log.d(TAG, "-----------setFieldCardDetail()-----------");
        Log.d(TAG, "外勤详情页面下载信息 " + job.toString());
        // All steps share one try. A missing key or wrong type throws JSONException and stops the
        // remaining steps, while views filled earlier keep their new values.
        try {
            JSONObject detailInfo = job.getJSONObject("applicationDetailInfo");
            applicationCode.setText(detailInfo.getString("applicationCode"));
            locationName.setText(detailInfo.getString("locationName"));
            applicationStime.setText(detailInfo.getString("applicationStime"));
            applicationEtime.setText(detailInfo.getString("applicationEtime"));
            applicationContent.setText(detailInfo.getString("applicationContent"));

            // An empty cancelInfo string means the application was not cancelled, so the signature
            // list is shown. Otherwise the cancel record becomes the only row. A missing
            // cancelInfo key throws and aborts here.
            if(job.get("cancelInfo").toString().isEmpty()){
                JSONArray signList = job.getJSONArray("signatureList");
                if(signList.length()>0) {
                    for (int i = 0; i < signList.length(); i++) {
                        JSONObject signJob = signList.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("staffName", signJob.getString("staffName"));
                        map.put("signatureTime", signJob.getString("signatureTime"));
                        map.put("signatureStatus", signJob.getString("signatureStatus"));
                        map.put("comment", signJob.getString("comment"));
                        list.add(map);
                        // Rows are added up to and including the first entry with status 2 or 3.
                        // For example, statuses [1, 2, 0] give two rows. getInt also accepts
                        // numeric strings.
                        if (signJob.getInt("signatureStatus") == 2 || signJob.getInt("signatureStatus") == 3) {
                            break;
                        }
                    }
                }
            }else{
                JSONObject cancelJob=job.getJSONObject("cancelInfo");
                Map<String,String> map=new HashMap<>();
                map.put("staffName", cancelJob.getString("staffName"));
                map.put("signatureTime", cancelJob.getString("cancelTime"));
                // Stored as a string so that cancel rows have the same shape as signature rows.
                map.put("signatureStatus", String.valueOf(cancelJob.getInt("cancelStatus")));
                map.put("comment", cancelJob.getString("comment"));
                list.add(map);
            }
            MySignFieldcardManagerStatusAdapter adapter = new MySignFieldcardManagerStatusAdapter(this,list);
            listView.setAdapter(adapter);

            // Only the first clock record is shown. Attachments are handled inside this branch, so
            // an empty clock list leaves attachmentList and the thumbnails as they were.
            JSONArray punchList = job.getJSONArray("clockList");
            if (punchList.length() == 0) {
                punchLayout.setVisibility(View.GONE);
            } else {
                punchLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = punchList.getJSONObject(0);
                punchtime.setText(jsonObject.getString("clockTime"));
                punchlocation.setText(jsonObject.getString("locationName"));
                // Coordinates arrive as strings and are parsed here. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude"))));
                baiduMap.setMapStatus(u);
                // Centring and zooming are applied as two separate status updates, centre first.
                MapStatusUpdate zoom=MapStatusUpdateFactory.zoomTo(17.5f);
                baiduMap.setMapStatus(zoom);
                MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
                locationBuilder.latitude(Double.valueOf(jsonObject.getString("latitude")));
                locationBuilder.longitude(Double.valueOf(jsonObject.getString("longitude")));
                MyLocationData locationData = locationBuilder.build();
                // Draws the clock-in point on the location layer enabled in onCreate.
                baiduMap.setMyLocationData(locationData);
                attachmentList=job.getJSONArray("attachmentList");
                if(attachmentList.length()>0){
                    attachlayout.setVisibility(View.VISIBLE);
                    // Slots start INVISIBLE, keeping their space, and only indices with a
                    // non-empty path are shown. Entries after the third fall outside the switch
                    // and are ignored.
                    picture1.setVisibility(View.INVISIBLE);
                    picture2.setVisibility(View.INVISIBLE);
                    picture3.setVisibility(View.INVISIBLE);
                    for(int i=0;i<attachmentList.length();i++){
                       // An empty path leaves its slot invisible and without a click listener, so
                       // pictureListener never reads that index.
                       if(!attachmentList.getJSONObject(i).getString("attachmentPath").isEmpty()){
                           switch (i){
                               case 0:
                                   Picasso.with(this)
                                           .load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                           .placeholder(R.drawable.work_pic_big)
                                           .error(R.drawable.work_pic_big)
                                           .fit()
                                           .centerCrop()
                                           .into(picture1);
                                   picture1.setVisibility(View.VISIBLE);
                                   picture1.setOnClickListener(pictureListener);
                                   break;
                               case 1:
                                   Picasso.with(this)
                                           .load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                           .placeholder(R.drawable.work_pic_big)
                                           .error(R.drawable.work_pic_big)
                                           .fit()
                                           .centerCrop()
                                           .into(picture2);
                                   picture2.setVisibility(View.VISIBLE);
                                   picture2.setOnClickListener(pictureListener);
                                   break;
                               case 2:
                                   Picasso.with(this)
                                           .load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                           .placeholder(R.drawable.work_pic_big)
                                           .error(R.drawable.work_pic_big)
                                           .fit()
                                           .centerCrop()
                                           .into(picture3);
                                   picture3.setVisibility(View.VISIBLE);
                                   picture3.setOnClickListener(pictureListener);
                                   break;
                           }
                       }
                    }
                }else{
                    // With no attachments, the whole section and its slots collapse to GONE.
                    attachlayout.setVisibility(View.GONE);
                    picture1.setVisibility(View.GONE);
                    picture1.setVisibility(View.GONE);
                    picture2.setVisibility(View.GONE);
                    picture3.setVisibility(View.GONE);
                }
            }
            // The grid is only filled and given an adapter when at least one manager is listed.
            JSONArray managerJson = job.getJSONArray("notificationManagerList");
            ArrayList<Map<String, String>> managerList = new ArrayList<>();
            if (managerJson.length() > 0) {
                for (int i = 0; i < managerJson.length(); i++) {
                    JSONObject jsonObject = managerJson.getJSONObject(i);
                    Map<String, String> map = new LinkedHashMap<>();
                    // get().toString() also turns non-string JSON values into text.
                    map.put("acdId", jsonObject.get("acdId").toString());
                    map.put("name", jsonObject.get("staffName").toString());
                    map.put("portrait", jsonObject.get("staffPicPath").toString());
                    managerList.add(map);
                }
                // Lays out the grid for this many items before the adapter is attached.
                GridViewUtil.setGridView(this, managerList, managerGridView, 70);  // 设置GirdView布局
                MyFieldCardAddedManagerGridviewAdapter managerAdapter = new MyFieldCardAddedManagerGridviewAdapter(this, managerList, false); // 设置Adapter
                managerAdapter.setMaxItems(managerJson.length());
                managerGridView.setAdapter(managerAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getApplicationCode() {
        Log.d(TAG, "-----------getApplicationCode()-----------");
        // Returns null if the launching intent has no such extra.
        return getIntent().getStringExtra("applicationCode");
    }

    @Override
    public void setUpdateSucess() {
        Log.d(TAG, "-----------setUpdateSucess()-----------");
        // The result is set before closing so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setPresenter(SignFieldcard_Detail_Activity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's resume, pause and destroy events passed on to it.
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The location layer is switched off after the map view's own teardown, and the view
        // reference is then dropped.
        baiduMap.setMyLocationEnabled(false);
        mMapView = null;
    }

}
