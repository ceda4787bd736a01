/*
 * Builds the efficiency tab: a grid of entry tiles, a looping advertisement banner and a list of
 * information rows, and turns each tap into a screen launch. onCreate creates the presenter before
 * onCreateView calls start() on it. onCreateView reads isManager, staffId and the stored entrance
 * list before initMenu builds the tiles, so the tile set depends on those values. The presenter's
 * reply reaches getAdvertisementInfo, which fills the banner container and the list found in
 * onCreateView. loaddata asks the presenter for that data again. mBanner keeps the current banner
 * so that each new reply replaces it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyEfficiencyAdArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyEfficiencyAutoPageAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.GridViewForEfficiencyAutoPage;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewHolderForBanner;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FEHumanFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.FEFootprintActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsTrackActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.FEOnOffActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.FEPeopleActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.FEStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature.TemperatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.view.CircleViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment_Efficiency extends MainFraApplication implements  MainFragment_Efficiency_Contract.View{

    /**
     * Prefix for every log line written by this fragment.
     */
    private static final String TAG = "[FMP]"+MainFragment_Efficiency.class.getSimpleName();
    /**
     * Assigned through setPresenter from onCreate. It is null-checked in onCreateView and
     * loaddata, so both calls do nothing without a presenter.
     */
    MainFragment_Efficiency_Contract.Presenter mPresenter;
    /**
     * Container that receives the banner built in getAdvertisementInfo.
     */
    private RelativeLayout layout;
    private SharedPreferences sp;
    private ListView mListView;
    /**
     * Read from preferences in onCreateView. The value 2 adds three extra tiles and chooses
     * FEFootprintActivity for entry 1007. Any other value leaves those tiles out.
     */
    private int isManager;
    /**
     * Sent as the "staffId" extra to whichever footprint screen entry 1007 opens.
     */
    private String staffId;
    /**
     * Banner currently attached to layout, or null before the first reply. A new reply removes it
     * first, so banners do not pile up.
     */
    private CircleViewPager mBanner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getContext().getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);
        setPresenter(new MainFragment_Efficiency_Presenter(getContext(),this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_efficiency,container,false);

        // These values are read again on each view creation and must be set before initMenu, which
        // branches on isManager.
        isManager = PreferencesUtil.getManager(getContext());
        staffId = PreferencesUtil.getStaffId(getContext());
        JSONArray entranceInfo = PreferencesUtil.getEntranceInfo(getContext());

        ImageView search = view.findViewById(R.id.efficiency_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FESearchActivity.class);
                // Opens the search screen with a searchFlag extra of 1.
                intent.putExtra("searchFlag", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        layout = view.findViewById(R.id.efficiency_advertisement);

        GridViewForEfficiencyAutoPage mAutoPage = view.findViewById(R.id.efficiency_automatic);
        // The tiles depend on isManager, so this call must stay below the preference reads above.
        initMenu(mAutoPage, entranceInfo);

        mListView = view.findViewById(R.id.efficiency_listview);
        // Taps on information rows open the tapped row's page through itemListener.
        mListView.setOnItemClickListener(itemListener);

        // Called last, once layout and mListView exist, because the reply handled by
        // getAdvertisementInfo writes into both.
        if(mPresenter!=null){
            mPresenter.start();
        }
        return view;
    }

    /**
     * Builds one map per tile with the keys entranceId, entranceName, entrancePicPath, isWebFlag
     * and webUrl. Built-in tiles come first in fixed order, then server tiles in array order. With
     * isManager 2 the built-in tiles are 1000 to 1007, eight in all. Otherwise they are 1001,
     * 1003, 1004, 1005 and 1007, five in all.
     */
    private void initMenu(GridViewForEfficiencyAutoPage mAutoPage, JSONArray entranceInfo) {
        List<Map<String, Object>> list = new ArrayList<>();
        //人员管理
        Map<String, Object> humanList = new HashMap<String, Object>();
        if (isManager == 2) {
            humanList.put("entranceId", 1000);
            humanList.put("entranceName", getString(R.string.efficiency_people));
            // Built-in tiles store a Drawable under entrancePicPath, while server tiles store a
            // String, so the adapter receives both types under this key.
            humanList.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_human));
            // A flag of "0" sends taps on this tile to the switch in itemCallBack. The empty
            // webUrl is never read on that path.
            humanList.put("isWebFlag", "0");
            humanList.put("webUrl", "");
            list.add(humanList);
        }
        //考勤管理
        Map<String, Object> checkonWorkList = new HashMap<String, Object>();
        checkonWorkList.put("entranceId", 1001);
        checkonWorkList.put("entranceName", getString(R.string.efficiency_attendance));
        checkonWorkList.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_checkonwork));
        checkonWorkList.put("isWebFlag", "0");
        checkonWorkList.put("webUrl", "");
        list.add(checkonWorkList);
        //上下线
        if (isManager == 2) {
            Map<String, Object> onOffList = new HashMap<String, Object>();
            onOffList.put("entranceId", 1002);
            onOffList.put("entranceName", getString(R.string.efficiency_onoff));
            onOffList.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_onoff));
            onOffList.put("isWebFlag", "0");
            onOffList.put("webUrl", "");
            list.add(onOffList);
        }

        //外勤打卡
        Map<String, Object> outworkList = new HashMap<String, Object>();
        outworkList.put("entranceId", 1003);
        outworkList.put("entranceName", getString(R.string.list_outwork));
        outworkList.put("entrancePicPath", getResources().getDrawable(R.drawable.application_field));
        outworkList.put("isWebFlag", "0");
        outworkList.put("webUrl", "");
        list.add(outworkList);

        //我的团队
        Map<String, Object> myTeam = new HashMap<String, Object>();
        myTeam.put("entranceId", 1004);
        myTeam.put("entranceName", getString(R.string.efficiency_organization));
        myTeam.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_team));
        myTeam.put("isWebFlag", "0");
        myTeam.put("webUrl", "");
        list.add(myTeam);
        //工作动态
        Map<String, Object> workdynamics = new HashMap<String, Object>();
        workdynamics.put("entranceId", 1005);
        workdynamics.put("entranceName", getString(R.string.workdynamics));
        workdynamics.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_workdynamics));
        workdynamics.put("isWebFlag", "0");
        workdynamics.put("webUrl", "");
        list.add(workdynamics);

        if(isManager==2){
            //考勤统计
            Map<String, Object> checkStatistics = new HashMap<String, Object>();
            checkStatistics.put("entranceId", 1006);
            checkStatistics.put("entranceName", getString(R.string.attendance_statistics));
            checkStatistics.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_statistics));
            checkStatistics.put("isWebFlag", "0");
            checkStatistics.put("webUrl", "");
            list.add(checkStatistics);
        }
        //工作轨迹
        Map<String, Object> workTrack = new HashMap<String, Object>();
        workTrack.put("entranceId", 1007);
        workTrack.put("entranceName", getString(R.string.efficiency_footprint));
        workTrack.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_footprint));
        workTrack.put("isWebFlag", "0");
        workTrack.put("webUrl", "");
        list.add(workTrack);

        // entranceInfo must be non-null because length() is called on it. Server tiles are
        // appended after all built-in ones.
        for (int i = 0; i < entranceInfo.length(); i++) {
            try {
                JSONObject jsonObject = entranceInfo.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // The id arrives as a string and is stored as an Integer. A non-numeric id or any
                // missing key throws, and the catch below then skips only that entry.
                map.put("entranceId", Integer.parseInt(jsonObject.getString("entranceId")));
                map.put("entranceName", jsonObject.getString("entranceName"));
                map.put("entrancePicPath", jsonObject.getString("entrancePicPath"));
                map.put("isWebFlag", jsonObject.getString("isWebFlag"));
                map.put("webUrl", jsonObject.getString("webUrl"));
                list.add(map);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        MyEfficiencyAutoPageAdapter adapter= new MyEfficiencyAutoPageAdapter(getContext(), list);
        mAutoPage.setAdapter(adapter);
        // itemCallBack receives the tile's map and routes the tap by its isWebFlag value.
        adapter.setOnItemClickListener(itemCallBack);
    }

    /**
     * Reads the title and url from the tapped row's own TextViews, not from the adapter's data.
     * The row layout must therefore contain efficiency_title and efficiency_url.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView title = view.findViewById(R.id.efficiency_title);
            TextView url = view.findViewById(R.id.efficiency_url);
            // FMOnDutyDetailActivity receives this list as "urlInfo", with the title at index 0
            // and the url at index 1.
            ArrayList<String> urlInfo = new ArrayList<>();
            urlInfo.add(title.getText().toString());
            urlInfo.add(url.getText().toString());
            Log.d(TAG, "跳转url " + urlInfo.get(1));
            Intent intent = new Intent(MainFragment_Efficiency.this.getActivity(), FMOnDutyDetailActivity.class);
            intent.putStringArrayListExtra("urlInfo", urlInfo);
            startActivity(intent);
            MainFragment_Efficiency.this.getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * The tile's map must contain isWebFlag, or toString() throws on null; every map built by
     * initMenu has it. "1" opens a web page, "0" goes to the switch, and any other value does
     * nothing.
     */
    private GridViewForEfficiencyAutoPage.OnItemClickCallBack itemCallBack = new GridViewForEfficiencyAutoPage.OnItemClickCallBack() {
        @Override
        public void OnItemClicked(int position, Object data, Map<String, Object> effInfo) {
            if(effInfo.get("isWebFlag").toString().equals("1")){
                // Each literal "{token}" in the stored URL is replaced with the token saved in
                // preferences. A URL without that text is used unchanged.
                String url = effInfo.get("webUrl").toString().replace("{token}", PreferencesUtil.getToken(getContext()));
                ArrayList<String> urlInfo = new ArrayList<>();
                urlInfo.add(effInfo.get("entranceName").toString());
                urlInfo.add(url);
                Log.d(TAG, "跳转url " + urlInfo.get(1));
                Intent intent = new Intent(MainFragment_Efficiency.this.getActivity(), FMOnDutyDetailActivity.class);
                intent.putStringArrayListExtra("urlInfo", urlInfo);
                startActivity(intent);
                MainFragment_Efficiency.this.getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (effInfo.get("isWebFlag").toString().equals("0")) {
                // built-in entries are dispatched by their entranceId
                switch (position) {
                    // No built-in tile uses 21, 7, 8 or 23. A value with no matching case falls
                    // out of the switch and nothing opens.
                    case 21:
                        toActivity(FEHumanFaceActivity.class);
                        break;
                    case 1000:
                        toActivity(FEPeopleActivity.class);
                        break;
                    case 1001:
                        // Entries 1001 and 1003 open the same pager screen. They differ only in
                        // the title and the page extra, 1 here and 2 for outwork.
                        Intent intent = new Intent(getActivity(), FEAttendancePagerActivity.class);
                        intent.putExtra("title", getString(R.string.efficiency_attendance));
                        intent.putExtra("isManager", isManager);
                        intent.putExtra("page", 1);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 1002:
                        toActivity(FEOnOffActivity.class);
                        break;
                    case 1003:
                        intent = new Intent(getActivity(), FEAttendancePagerActivity.class);
                        intent.putExtra("title", getString(R.string.list_outwork));
                        intent.putExtra("isManager", isManager);
                        intent.putExtra("page", 2);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 1004:
                        toActivity(FMTeamListActivity.class);
                        break;
                    case 1005:
                        toActivity(WorkDynamicsActivity.class);
                        break;
                    case 1006:
                        toActivity(FEStatisticsActivity.class);
                        break;
                    case 1007:
                        // Entry 1007 opens FEFootprintActivity when isManager is 2 and
                        // FootprintDetailActivity otherwise. Both receive the same staffId extra.
                        if (isManager == 2) {
                            intent = new Intent(getActivity(), FEFootprintActivity.class);
                        } else {
                            intent = new Intent(getContext(), FootprintDetailActivity.class);
                        }
                        intent.putExtra("staffId", staffId);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 7:
                        toActivity(GoodsTrackActivity.class);
                        break;
                    case 8:
                        toActivity(VisitorActivity.class);
                        break;
                    case 23:
                        // Below Android M, runtime permission checks do not apply, so the screen
                        // opens directly. From M on, both camera and storage must already be
                        // granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((getContext().checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED)
                                    || (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) {
                                // The grant result arrives in onRequestPermissionsResult under
                                // this request code. After a grant, that method opens
                                // CameraScanningActivity. TemperatureActivity opens only when both
                                // permissions were already held.
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.Scanner_Temperature_Search);
                            } else {
                                intent = new Intent(getActivity(), TemperatureActivity.class);
                                // toScan is sent as true on both paths that open
                                // TemperatureActivity.
                                intent.putExtra("toScan", true);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        } else {
                            intent = new Intent(getActivity(), TemperatureActivity.class);
                            intent.putExtra("toScan", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void setPresenter(MainFragment_Efficiency_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void getAdvertisementInfo(JSONObject body) {
        Log.d(TAG, "-----------getAdvertisementInfo()-----------");
        // A reply for a page that has left its screen (the screen was recreated) is dropped:
        // the banner needs the page's context.
        if (!isAdded()) {
            return;
        }
        try {
            List<String> urls = new ArrayList<>();
            final JSONArray adArray = body.getJSONArray("adInfo");
            for (int i = 0; i < adArray.length(); i++) {
                // Only the picture path goes to the banner. adArray is kept for the click handler,
                // and its indexes match urls because both follow the same order.
                urls.add(adArray.getJSONObject(i).getString("adPicPath"));
            }

            // A fresh banner is built for each reply, not reused.
            CircleViewPager mViewPager = new CircleViewPager<>(getContext());
            mViewPager.setCanLoop(true);
            mViewPager.setIndicatorRadius(3);
            mViewPager.setIndicatorGravity(0);
            // With auto-play on, the banner advances every 3000 ms, that is 3 seconds, and loops
            // past the last page back to the first.
            mViewPager.setInterval(3000);
            mViewPager.setAutoPlay(true);
            // requireNonNull throws if the context is gone. The isAdded check above returns before
            // this line in that case.
            mViewPager.setIndicatorColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.white), Objects.requireNonNull(getContext()).getResources().getColor(R.color.colorTextSelected));
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Removes the banner from the previous reply so that repeated replies leave only one
            // banner in layout.
            if (mBanner != null) {
                layout.removeView(mBanner);
            }
            mBanner = mViewPager;
            layout.addView(mViewPager);
            mViewPager.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(int position) {
                    try {
                        // The page position indexes adArray directly. An ad with an empty adUrl
                        // ignores taps, and a missing key is logged by the catch below.
                        if (!adArray.getJSONObject(position).getString("adUrl").isEmpty()) {
                            ArrayList<String> urlInfo = new ArrayList<>();
                            urlInfo.add(adArray.getJSONObject(position).getString("adTitle"));
                            urlInfo.add(adArray.getJSONObject(position).getString("adUrl"));
                            Log.d(TAG, "跳转url " + urlInfo.get(1));
                            Intent intent = new Intent(MainFragment_Efficiency.this.getActivity(), FMOnDutyDetailActivity.class);
                            intent.putStringArrayListExtra("urlInfo", urlInfo);
                            startActivity(intent);
                            MainFragment_Efficiency.this.getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each page shows one picture path from urls, rendered by a new ViewHolderForBanner.
            mViewPager.setPages(urls, new HolderCreator<ViewHolder>() {
                @Override
                public ViewHolder createViewHolder() {
                    return new ViewHolderForBanner();
                }
            });

            JSONArray informationArray = body.getJSONArray("informationInfo");
            List<Map<String, String>> infoList = new ArrayList<>();
            Map<String, String> item;
            // Parsing with "yyyy-MM-dd" reads only the leading date and ignores any trailing text,
            // such as a time part. Formatting it back with the same pattern then keeps just the
            // date. A value that cannot be parsed throws ParseException and ends the loop.
            SimpleDateFormat sdfTmp = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            for (int i = 0; i < informationArray.length(); i++) {
                JSONObject tmp = informationArray.getJSONObject(i);
                item = new HashMap<>();
                item.put("title", tmp.getString("informationTitle"));
                item.put("url", tmp.getString("informationUrl"));
                item.put("image", tmp.getString("informationPicPath"));
                item.put("time", sdfTmp.format(sdfTmp.parse(tmp.getString("informationTime"))));
                item.put("source", tmp.getString("informationSource"));
                infoList.add(item);
            }
            // The list's adapter is replaced on every reply.
            MyEfficiencyAdArrayAdapter adapter = new MyEfficiencyAdArrayAdapter(getActivity(), infoList);
            mListView.setAdapter(adapter);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the ad data again. The result comes back through getAdvertisementInfo, and nothing
     * happens if no presenter was set.
     */
    public void loaddata() {
        Log.d(TAG, "-----------loaddata()-----------");
        if(mPresenter!=null){
            mPresenter.setAdvertisement();
        }
    }

    /**
     * Starts the given screen with no extras and plays the slide-in animation. requireNonNull
     * throws if the fragment is no longer attached to an activity.
     */
    private void toActivity(Class avitivity) {
        startActivity(new Intent(getActivity(), avitivity));
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.Scanner_Temperature_Search) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！" );
                Intent intent = new Intent(getActivity(), CameraScanningActivity.class);
                // Sends the same request-code constant as the scannerType extra to
                // CameraScanningActivity.
                intent.putExtra("scannerType", flagConstants.Scanner_Temperature_Search);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                Toast.makeText(getActivity(),getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        }
    }

}
