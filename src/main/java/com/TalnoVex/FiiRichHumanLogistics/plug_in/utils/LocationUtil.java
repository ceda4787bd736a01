/*
 * Wraps the Baidu location client and map. requestLocation configures and starts the client, and
 * each fix reaches MyLocationListener. The listener stores the fix in the "FiiRichHumanInfo"
 * preferences and in a content provider row, reports it through LocationCallBack and, when a map
 * is attached, recentres the map and draws a circle and marker. initMap() lets the user tap a
 * point within 500 of the last fix; that point is reverse-geocoded, then reported and stored the
 * same way. desLatLng, marker, isFirstlocate and showCircle are the state shared by the listener
 * and the tap handler.
 */
package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * @介绍 此类是对百度定位的封装，调用者传入LocationClient对象和更新UI的回调CallBacklistener即可实现更新UI
 */
public class LocationUtil {
    private static final String TAG = "[FMP]" + LocationUtil.class.getSimpleName();
    private LocationClient mLocationClient;
    private BaiduMap baiduMap;
    private MapView mapView;
    private Context context;
    private LocationCallBack mLocationCallBack;
    /**
     * One descriptor is reused for both the fix marker and the tapped-point marker.
     */
    private BitmapDescriptor punchIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.fieldcard_punch_position);

    private MyLocationListener locationListener;
    private GeoCoder geoCoder;
    private SharedPreferences sp;
    /**
     * Only the first fix after construction, or after setFirstlocate(true), moves the camera;
     * later fixes just move the location dot.
     */
    private boolean isFirstlocate = true;
    /**
     * Read once by initMap() to decide whether taps are handled, and again on every fix to decide
     * whether the circle is drawn.
     */
    private boolean showCircle = true;
    /**
     * Holds the most recent marker so the next tap can remove it; baiduMap.clear() on a fix also
     * removes it from the map.
     */
    private Marker marker;
    /**
     * Both hold the last fix; desLatLng is the centre of the allowed tap range.
     */
    private LatLng desLatLng, currentPt;

    /**
     * Leaves the location client and preferences unset, so requestLocation and the paths that
     * write preferences need one of the other constructors.
     */
    public LocationUtil(MapView mapView , Context context) {
        this.context = context;
        this.mapView = mapView;
        this.baiduMap = this.mapView.getMap();
    }

    public LocationUtil(LocationClient mLocationClient , MapView mapView , Context context) {
        this.mLocationClient = mLocationClient;
        this.mapView = mapView;
        this.context = context;
        this.baiduMap = this.mapView.getMap();
        sp = context.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    /**
     * No map is set, so baiduMap stays null; the listener's mapView check skips all drawing, and
     * fixes only reach preferences, the provider and the callback.
     */
    public LocationUtil(LocationClient mLocationClient , Context context) {
        this.mLocationClient = mLocationClient;
        this.context = context;
        sp = context.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    /**
     * Registers the listener and starts the client, then hands getLastKnownLocation straight to
     * the listener so a cached position is delivered at once. A null result goes down the
     * listener's null branch and is dropped without a callback.
     */
    public void requestLocation() {
        Log.d(TAG, "-------------requestLocation()------------");
        initLocation();
        mLocationClient.start();
        locationListener.onReceiveLocation(mLocationClient.getLastKnownLocation());
    }

    /**
     * Every call creates and registers a new listener instance. The options are set here so that
     * they are in place before requestLocation calls start().
     */
    private void initLocation() {
        Log.d(TAG, "-------------initLocation()-----------");
        locationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setIgnoreKillProcess(true);//设置stop时是否不杀死定位服务进程
        option.setIsNeedAddress(true);//需要地址信息
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationDescribe(true);//需要地址描述
        mLocationClient.setLocOption(option);
    }

    /**
     * 通过经纬度屏幕居中位置
     */
    public void initMap(String lat,String lon){
        // Double.valueOf throws on null or non-numeric text, and that happens after focus and the
        // location layer have already been changed.
        Log.d(TAG, "-------------initMap()-----------");
        mapView.setFocusable(false);
        baiduMap.setMyLocationEnabled(true);
        //定位到指定的经纬度
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLng(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
        baiduMap.setMapStatus(mapStatusUpdate);
        //设置显示比例尺
        mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17.5f);
        // The zoom is a separate update, and it keeps the centre set just above.
        baiduMap.setMapStatus(mapStatusUpdate);
        MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
        locationBuilder.latitude(Double.valueOf(lat));
        locationBuilder.longitude(Double.valueOf(lon));
        MyLocationData locationData = locationBuilder.build();
        // Puts the location dot on the same point the map was centred on, which works because the
        // location layer was enabled above.
        baiduMap.setMyLocationData(locationData);
    }


    /**
     * 设置点击地图的点和监听
     */
    @SuppressWarnings("deprecation")
    public void initMap() {
        Log.d(TAG, "-------------initMap()-----------");
        baiduMap = mapView.getMap();
        // 不显示定位的小图标
        baiduMap.setMyLocationEnabled(false);
        // A new GeoCoder is created on each call; stop() destroys the current one, so stop() must
        // come after initMap().
        geoCoder = GeoCoder.newInstance();

        // The click listener is installed only if showCircle is true at this moment; set to false
        // first, taps do nothing.
        if (showCircle) {
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap counts only if it lies within 500 of desLatLng, the same radius as the
                    // circle drawn around the fix. A tap 320 away places a marker, while one 620
                    // away shows the warning toast.
                    if (DistanceUtil.getDistance(latLng, desLatLng) <= 500) {
                        Log.d(TAG, "-------------OnMapClickListener()------------"
                            + DistanceUtil.getDistance(latLng, currentPt));

                        // Removing the previous marker keeps a single tapped-point marker on the
                        // map.
                        if (marker != null)
                            marker.remove();
                        OverlayOptions option = new MarkerOptions().position(
                            latLng).icon(punchIcon);
                        marker = (Marker) baiduMap.addOverlay(option);
                        // Reverse geocoding is asynchronous; its result arrives in the listener
                        // that latlngToAddress installs.
                        latlngToAddress(latLng);
                    } else {
                        Toast.makeText(context, context.getString(R
                            .string.fieldcard_punch_warning), Toast
                            .LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    // Returning false leaves POI clicks unhandled here.
                    return false;
                }
            });
        }
    }

    private void latlngToAddress(final LatLng latlng) {
        Log.d(TAG, "-------------latlngToAddress()------------");
        // The listener is replaced on each call, so the result is always paired with the latlng
        // captured for this request.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // On a null result or any error, only a toast is shown: onFail is not called and
                // nothing is stored.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult
                        .ERRORNO.NO_ERROR) {
                    Toast.makeText(context, context.getString(R
                            .string.fieldcard_punch_noresult), Toast
                            .LENGTH_LONG).show();
                } else {
                    Log.d(TAG, "-------------onGetReverseGeoCodeResult()------------" +
                            reverseGeoCodeResult.getAddress());
                    // The same three keys that a fix writes are written here, so the tapped point
                    // overwrites the stored fix.
                    if (mLocationCallBack != null) {
                        mLocationCallBack.onSuccess(latlng, reverseGeoCodeResult.getAddress());
                    }
                    sp.edit().putString("lat",String.valueOf(latlng.latitude)).apply();
                    sp.edit().putString("lon",String.valueOf(latlng.longitude)).apply();
                    sp.edit().putString("areaName",reverseGeoCodeResult.getAddress()).apply();
                }
            }
        });
        // The request is sent only after the listener is set, so its result reaches the listener
        // above.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
    }

    // 将地图位置移动到当前位置
    private void navigateTo(LatLng currentPt) {
        Log.d(TAG, "-------------navigateTo()------------");
        // The camera is centred and then zoomed to 17.5, the same level initMap(lat, lon) uses.
        if (isFirstlocate) {
            MapStatusUpdate status = MapStatusUpdateFactory
                    .newLatLng(new LatLng(currentPt.latitude,currentPt.longitude));
            baiduMap.animateMapStatus(status);
            // 设置缩放级别
            status = MapStatusUpdateFactory.zoomTo(17.5f);
            baiduMap.animateMapStatus(status);
            isFirstlocate = false;
        }
        // The location dot is updated on every fix, whether or not the camera moved.
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.latitude(currentPt.latitude);
        builder.longitude(currentPt.longitude);
        MyLocationData locationData = builder.build();
        baiduMap.setMyLocationData(locationData);
    }


    /**
     * Passing true makes the next fix recentre the camera.
     */
    public void setFirstlocate(boolean isFirstlocate) {
        this.isFirstlocate = isFirstlocate;
    }

    /**
     * To change tap handling this must be called before initMap(); it also decides whether later
     * fixes draw the circle.
     */
    public void showCircle(boolean showCircle) {
        this.showCircle = showCircle;
    }

    /**
     * Needs baiduMap from a map constructor and geoCoder from initMap(); it does not call
     * mLocationClient.stop().
     */
    public void stop() {
        baiduMap.setMyLocationEnabled(false);
        geoCoder.destroy();
    }

    public void setLocationCallBack(LocationCallBack mLocationCallBack) {
        this.mLocationCallBack = mLocationCallBack;
    }

    /**
     * onSuccess is called both for fixes from the listener and for reverse-geocoded taps; onFail
     * comes only from the listener, with the location type code appended.
     */
    public interface LocationCallBack {
        void onSuccess(LatLng desLatLng, String areaName);

        void onFail(String message);
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d(TAG, "-------------MyLocationListener-----------");
            // A null location, or a latitude equal to this exact value, counts as no fix. onFail
            // is sent only when the location object exists, so a null from getLastKnownLocation
            // produces no callback.
            if (bdLocation == null || 4.9E-324 == bdLocation.getLatitude()) {
                Log.d(TAG, "-----bdLocation == null || 4.9E-324==bdLocation.getLatitude()-----------");
                if (mLocationCallBack != null && bdLocation != null) {
                    Log.d(TAG, "-----bdLocation != null bdLocation.getLocType()-----------");
                    mLocationCallBack.onFail("定位失败" + bdLocation.getLocType());
                }
                return;
            }
            Log.d(TAG, "-------------MyLocationListener-----------" + bdLocation.getLatitude() + "-----" + bdLocation.getLongitude());
            currentPt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // GPS and network fixes alike come in bd09ll, the map's coordinates, as the option asks.
            desLatLng = currentPt;

            if (desLatLng != null) {
                // The fix is stored as strings under lat, lon and areaName, and the same three
                // values are then written to row 1 of the provider URI through update.
                sp.edit().putString("lat",String.valueOf(desLatLng.latitude)).apply();
                sp.edit().putString("lon",String.valueOf(desLatLng.longitude)).apply();
                sp.edit().putString("areaName",bdLocation.getAddrStr()).apply();
                Uri uri = Uri.parse("content://com.TalnoVex.FiiRichHumanLogistics.provider/location/1");
                ContentValues values = new ContentValues();
                values.put("lat",String.valueOf(desLatLng.latitude));
                values.put("lon",String.valueOf(desLatLng.longitude));
                values.put("areaName",bdLocation.getAddrStr());
                context.getContentResolver().update(uri,values,null,null);
            }
            if (mLocationCallBack != null && desLatLng != null) {
                mLocationCallBack.onSuccess(desLatLng, bdLocation.getAddrStr());
            }
            // Map work runs only with a map attached and only for GPS or network fix types; other
            // types still reach the callback but leave the map unchanged.
            if (mapView != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
                navigateTo(desLatLng);
                // clear() runs after navigateTo and removes every overlay, including a
                // tapped-point marker, so the circle and marker below are redrawn fresh.
                baiduMap.clear();
                if (showCircle) {
                    LatLng cirl = new LatLng(desLatLng.latitude, desLatLng.longitude);
                    // The radius of 500 matches the tap limit checked in initMap().
                    OverlayOptions options = new CircleOptions().fillColor(0x26FF0000).center(cirl)
                        .stroke(new Stroke(5, -R.anim.abc_fade_in)).radius(500);
                    baiduMap.addOverlay(options);
                }
                OverlayOptions option = new MarkerOptions().position(desLatLng).icon(punchIcon);
                // marker now refers to the fix marker, so the next accepted tap removes it.
                marker = (Marker) baiduMap.addOverlay(option);
            }
        }
    }
}
