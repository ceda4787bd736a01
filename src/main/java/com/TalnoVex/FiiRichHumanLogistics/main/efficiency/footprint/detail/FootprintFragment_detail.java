/*
 * Shows one staff member's footprint for a day: a profile header, a map with the visited points
 * joined by a line, and a list of address and time entries. The fragment is the view and the
 * presenter fetches the data. Each load calls the presenter's getPlaceList, and the presenter
 * calls setPlaceList with the server JSON, which redraws the map and list. A load starts in
 * onCreateView or in loadData, depending on fraChangeFlag. A date picker reloads for a chosen day,
 * and a finished punch reloads for today. The map view's lifecycle is forwarded from the fragment
 * callbacks.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.punch.FootprintPunchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootprintFragment_detail extends MainFraApplication implements  FootprintFragment_detail_Contract.View {


    private static final String TAG = "[FMP]" + FootprintFragment_detail.class.getSimpleName();
    private FootprintFragment_detail_Contract.Presenter mPresenter;
    private TextView name;
    private TextView staffId;
    private TextView group;
    private TextView  job;
    private TextView date;
    private TextView nodata;
    private ImageView portrait;
    private MapView mapView;
    private BaiduMap baiduMap;
    private ListView listView;
    /**
     * Set once onCreateView or loadData starts a fetch, so loadData requests the list at most
     * once. The date picker and the punch result fetch again without checking this flag.
     */
    private boolean flagLoadData = false;
    /**
     * Stays 3 when the fragment has no arguments. At 3, onCreateView fetches at once and binds
     * footprint_detail_punch; any other value binds footprint_punch and leaves the first fetch to
     * loadData.
     */
    private int fraChangeFlag = 3;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter is created here, before onCreateView, so the immediate fetch there finds
        // it non-null.
        setPresenter(new FootprintFragment_detail_Presenter(getContext(), this));
        if(getArguments()!= null) {
            // getInt returns 0 for a missing key, which counts as a value other than 3.
            fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("fraChangeFlag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialization runs before inflation because the inflated layout contains the MapView.
        SDKInitializer.initialize(getContext());
        // With this setting, the LatLng values built from the server's lat and lng are read as
        // BD09LL coordinates.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        View view = inflater.inflate(R.layout.fragment_footprint_fra_detail, container, false);

        portrait = view.findViewById(R.id.footprint_detail_portrait);
        name = view.findViewById(R.id.footprint_detail_name);
        staffId = view.findViewById(R.id.footprint_detail_staffId);
        group = view.findViewById(R.id.footprint_detail_group);
        job = view.findViewById(R.id.footprint_detail_job);
        nodata = view.findViewById(R.id.footprint_detail_noData);
        mapView = view.findViewById(R.id.footprint_detail_map);
        baiduMap = mapView.getMap();
        date = view.findViewById(R.id.footprint_detail_date);
        date.setOnClickListener(listener);
        listView = view.findViewById(R.id.footprint_detail_listview);

        // Starts the label at today in yyyy-MM-dd, the same day and format the presenter sends
        // when it gets a null date.
        SimpleDateFormat sdf    = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        Date dt = new Date(System.currentTimeMillis());
        date.setText(sdf.format(dt));

        // The punch button is looked up in the host activity, not in this fragment's view, so that
        // activity must already hold the view with the chosen id, or setOnClickListener below
        // throws.
        TextView punch;
        Log.d(TAG,"-----getActivity---- "+ getActivity());
        //打卡按钮入口
        if(fraChangeFlag == 3) {
            punch = getActivity().findViewById(R.id.footprint_detail_punch);
        }else {
             punch = getActivity().findViewById(R.id.footprint_punch);
        }
          punch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FootprintPunchActivity.class);
                // The Footprint_Punch request code lets onActivityResult recognise the return from
                // the punch screen and reload today's list.
                startActivityForResult(intent,flagConstants.Footprint_Punch);
               getActivity().overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
            }
        });

        // Only the flag-3 mode loads here; in the other mode the first fetch waits for loadData.
        if(mPresenter != null && fraChangeFlag == 3){
            mPresenter.getPlaceList(null);

            flagLoadData = true;
        }

        return view;
    }

    /**
     * Triggers the first fetch for today when onCreateView did not already do so. Later calls do
     * nothing because flagLoadData stays true.
     */
    public void loadData() {
        if(mPresenter != null && !flagLoadData){
            mPresenter.getPlaceList(null);
            flagLoadData = true;
        }
    }

    @Override
    public void setPlaceList(JSONObject result) {
        Log.d(TAG,"-----------getAttendanceInfo()-----------");

        Log.d(TAG,"员工足迹页面下载信息 "+result.toString());
        //清除
        baiduMap.clear();
        // The map overlays were just cleared, and both views are reset here, so nothing from the
        // previous result remains; the branches below choose which view shows.
        nodata.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        try {
            JSONObject staff = result.getJSONObject("staffInfo");
            // An empty path or the literal text "null" uses the default portrait. Otherwise
            // Picasso loads the image, with the same drawable shown while loading and on error.
            if(staff.getString("staffPicPath").isEmpty() || staff.getString("staffPicPath").equals("null")){
                portrait.setImageResource(R.drawable.people_bu_list_portrait);
            }else {
                Picasso.with(getContext())
                        .load(staff.getString("staffPicPath"))
                        .placeholder(R.drawable.people_bu_list_portrait)
                        .error(R.drawable.people_bu_list_portrait)
                        .into(portrait);
            }

            name.setText(staff.getString("staffName"));
            staffId.setText("("+staff.getString("staffId")+")");
            group.setText(staff.getString("orgName"));
            job.setText(staff.getString("workAssignment"));
            //坐标集合
            JSONArray placeList = result.getJSONArray("placeList");
            // A non-empty list draws the route and fills the list. An empty list shows the no-data
            // label and centres the map on a saved or fallback position.
            if(placeList.length() > 0){
                List<Map<String,String>> listItem = new ArrayList<>();
                List<LatLng> lngs = new ArrayList<>();
                for (int i = 0; i < placeList.length(); i++){
                    // The "date" and "address" keys must match the from-array of the SimpleAdapter
                    // below.
                    Map<String, String> map = new LinkedHashMap<>();

                    JSONObject info = placeList.getJSONObject(i);
                    // getDouble throws if lat or lng is missing or not numeric. The catch below
                    // then ends the loop before the adapter and polyline are set.
                    LatLng latLng = new LatLng(info.getDouble("lat"), info.getDouble("lng"));

                    map.put("address",info.getString("address"));
                    map.put("date",info.getString("date"));
                    lngs.add(latLng);
                    listItem.add(map);

                    // The map is centred on the first entry in the server's order, not on the
                    // latest point.
                    if(i == 0){
                        //初始化地图
                        initMap(info.getDouble("lat"), info.getDouble("lng"));
                    }

                    // With exactly one place, the same point is added twice, so the polyline's
                    // list holds two points and still draws.
                    if(placeList.length() == 1){
                        lngs.add(latLng);
                    }

                }
                // Binds each map's "date" and "address" values to the item's date and location
                // TextViews, in that order.
                SimpleAdapter adapter = new SimpleAdapter(getContext(),listItem,R.layout.fragment_footprint_fra_detail_listitem,new String[]{"date","address"},new int[]{R.id.footprint_detail_listview_item_date,R.id.footprint_detail_listview_item_location});
                listView.setAdapter(adapter);

                //添加功能线路
                PolylineOptions polyline = new PolylineOptions().width(5).color(0xFF5BBB63).points(lngs);
                // The line joins the points in array order with a width of 5.
                baiduMap.addOverlay(polyline);

            }else {
                nodata.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                // Uses the saved latitude and longitude when a latitude is stored. The longitude
                // is parsed without its own emptiness check.
                if(PreferencesUtil.getLat(getContext()).isEmpty()){
                    //默认显示北京
                    initMap(39.910924, 116.413387);
                }else {
                    initMap(Double.valueOf(PreferencesUtil.getLat(getContext())),Double.valueOf(PreferencesUtil.getLon(getContext())));
                }
                // The guide prompt appears only when the footprint being viewed belongs to the
                // logged-in staff member.
                if (PreferencesUtil.getStaffId(getContext()).equals(getStaffId())) {
                    // Tapping outside does not close this dialog, so the user must choose yes or
                    // no.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.footprint_detail_tip))
                            .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The receiving activity reads the urlInfo extra as a list
                                    // with the page title first and the page address second.
                                    ArrayList<String> urlInfo = new ArrayList<>();
                                    urlInfo.add(getString(R.string.people_question));
                                    urlInfo.add("https://staffapp.example/Staff_management_app/index.php/Home/Footprint/guide.html");
                                    Intent intent = new Intent(
                                            getActivity(),
                                            FMOnDutyDetailActivity.class
                                    );
                                    intent.putStringArrayListExtra("urlInfo", urlInfo);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                }
                            })
                            .setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show().setCanceledOnTouchOutside(false);
                }
            }
        } catch (JSONException e) {
            // A parse error is only printed, so the views keep whatever was set before the failing
            // key.
            e.printStackTrace();
        }


    }

    /**
     * 初始化地图
     */
    public void initMap(double mlat, double mLng) {
        // Centres the map on the given point at zoom 17.5. The my-location layer stays disabled,
        // even though location data is supplied. Both branches of setPlaceList call this method.
        Log.d(TAG, "-------------initMap()-----------");

        mapView.setFocusable(false);
        baiduMap.setMyLocationEnabled(false);
        //地图的移动
        MapStatusUpdate myCent = MapStatusUpdateFactory.newLatLng(new LatLng(mlat, mLng));
        // The centre and the zoom are applied as two separate status updates, the move first and
        // then the zoom.
        baiduMap.setMapStatus(myCent);
        //地图的放大映射
        MapStatusUpdate mapZoom = MapStatusUpdateFactory.zoomTo(17.5f);
        baiduMap.setMapStatus(mapZoom);
        //我现在的位置
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.latitude(mlat);
        builder.longitude(mLng);

        MyLocationData myLocationData = builder.build();
        baiduMap.setMyLocationData(myLocationData);
    }

    @Override
    public String getStaffId() {
        // Reads the staffId extra from the host activity's intent. The presenter sends this value,
        // and setPlaceList compares it with the stored login id; it is null if the extra is
        // absent.
        return getActivity().getIntent().getStringExtra("staffId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is only assigned in onCreateView, so the lifecycle forwards check for null.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            // The map view is destroyed together with the fragment's view. A later onCreateView
            // inflates a new one.
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setPresenter(FootprintFragment_detail_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // The picker always opens on today's date, not on the date in the label.
           if(v.getId() == R.id.footprint_detail_date){
               final Calendar ca = Calendar.getInstance();
               DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(getContext()), new DatePickerDialog.OnDateSetListener() {
                   @Override
                   public void onDateSet(DatePicker view, int yearSet, int monthOfYear, int dayOfMonth) {
                       // DatePicker months are zero-based. For example, month 2 with day 7 becomes
                       // "03" and "07" after the padding below.
                       monthOfYear = monthOfYear + 1;
                       String monthString = String.valueOf(monthOfYear);
                       String day = String.valueOf(dayOfMonth);
                       if (monthOfYear < 10){
                           monthString = "0" + monthString;
                       }
                       if (dayOfMonth < 10){
                           day = "0" + day;
                       }
                       // Builds yyyy-MM-dd, the format the contract expects for a non-null date.
                       String s = yearSet + "-" + monthString + "-" + day;
                       mPresenter.getPlaceList(s);
                       date.setText(s);
                   }
               }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));

               // Setting the maximum to now prevents choosing a future day.
               dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
               dialog.show();
           }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"-----------onActivityResult()-----------");
        // After a successful punch, both the label and the list are reset to today, even if
        // another day was shown.
        if(requestCode == flagConstants.Footprint_Punch && resultCode == Activity.RESULT_OK){
            SimpleDateFormat sdf    = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
            Date dt = new Date(System.currentTimeMillis());
            date.setText(sdf.format(dt));
            mPresenter.getPlaceList(null);
        }
    }
}
