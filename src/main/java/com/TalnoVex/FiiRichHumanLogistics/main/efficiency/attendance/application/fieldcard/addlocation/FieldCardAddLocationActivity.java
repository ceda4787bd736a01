/*
 * Lets the user pick a field-card location on a Baidu map in three ways: tapping the map (reverse
 * geocoding fills the address), typing an address (geocoded within the chosen city when the soft
 * keyboard hides), or picking a country and then a province, city and district from pickers built
 * from the presenter's country list. Every path writes longitude, latitude and locationName into
 * the shared objectLocation JSON and redraws the single marker. Save returns that JSON as the
 * "locationObject" result extra. An incoming "locationObject" extra that has a latitude preloads
 * the marker and address. The pickers read countryArray and districtsArray, which getCountryList
 * fills after the presenter starts.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.FieldCardActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.SoftKeyBoardListener;
import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCardAddLocationActivity extends MainApplication implements FieldCardAddLocationActivity_Contract.View {

    private static final String TAG = "[FMP]" + FieldCardAddLocationActivity.class.getSimpleName();

    private TextView country, area;

    private EditText address;

    private MapView mapView;

    private BaiduMap baiduMap;

    private FieldCardAddLocationActivity_Contract.Presenter mPresenter;

    /**
     * Holds longitude, latitude and locationName for the chosen place. It is built in onCreate
     * from the incoming extra or left empty, and save is refused while it has no longitude.
     */
    private JSONObject objectLocation;

    /**
     * City name from the last area pick. Typing an address only triggers a geocode when this is
     * non-empty; otherwise a district hint is shown.
     */
    private String city = "";

    private GeoCoder mSearch = null;

    /**
     * isSearch is armed each time the keyboard shows, so only one geocode runs per keyboard hide.
     * isAnimate makes the next addmarker recenter and zoom and is then reset to false; it starts
     * true so the first marker is centred.
     */
    private boolean isSearch = true, isAnimate = true;

    /**
     * Index of the chosen country in both countryArray and districtsArray. It defaults to 0, which
     * matches getCountryList showing the first country.
     */
    private int selectedIndex;

    /**
     * Last tapped map point. The reverse-geocode callback stores these coordinates rather than any
     * taken from the result.
     */
    private LatLng mlatLng;

    /**
     * Parallel lists: a country name, and at the same index that country's "children" JSON text,
     * which is parsed only when the area picker opens.
     */
    private ArrayList<String> countryArray, districtsArray;

    /**
     * Indexed [province][city][district]. Each map keeps the district's name and center so a
     * district pick can be turned into coordinates.
     */
    private ArrayList<ArrayList<ArrayList<Map<String, String>>>> itemsInfoArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attendance_application_fieldcard_addlocation);
        setPresenter(new FieldCardAddLocationActivity_Presenter(this, this));
        Toolbar myToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView save = findViewById(R.id.fieldcard_addlocation_save);
        mapView = findViewById(R.id.fieldcard_addlocation_map);
        country = findViewById(R.id.fieldcard_addlocation_country);
        area = findViewById(R.id.fieldcard_addlocation_area);
        address = findViewById(R.id.fieldcard_addlocation_address);
        initMap();
        try {
            // A marker and address are preloaded only when the extra carries a non-null latitude.
            // Otherwise an empty object is used, so save stays blocked until a location is chosen.
            if (!new JSONObject(getIntent().getStringExtra("locationObject")).isNull("latitude")) {
                objectLocation = new JSONObject(getIntent().getStringExtra("locationObject"));
                // The extra must also hold longitude and locationName. getDouble or getString
                // throws JSONException if either is missing, which skips the rest of this block.
                addmarker(new LatLng(objectLocation.getDouble("latitude"), objectLocation.getDouble("longitude")));
                address.setText(objectLocation.getString("locationName"));
            } else {
                objectLocation = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save.setOnClickListener(listener);
        country.setOnClickListener(listener);
        area.setOnClickListener(listener);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.d(TAG, "-----------keyBoardShow()----------");
                // Arms a single forward geocode for the next time the keyboard hides.
                isSearch = true;
            }

            @Override
            public void keyBoardHide(int height) {
                // isSearch is cleared even when no city is set, so each keyboard hide produces
                // either one hint or one search.
                if (isSearch) {
                    if (city.isEmpty()) {
                        Toast.makeText(FieldCardAddLocationActivity.this, getString(R.string.application_fieldcard_destricthint), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "-----------keyBoardHide()----city-------" + city);
                        Log.d(TAG, "-----------keyBoardHide()-----------" + address.getText().toString());
                        // The result arrives asynchronously in onGetGeoCodeResult, which moves the
                        // marker and stores the typed text as locationName.
                        mSearch.geocode(new GeoCodeOption()
                                .city(city)
                                .address(address.getText().toString()));
                    }
                    isSearch = false;
                }
            }
        });
        if (mPresenter != null) mPresenter.start();
    }

    private void initMap() {
        // One GeoCoder serves both forward and reverse lookups. The listener registered here
        // handles both, and the coder is released in onDestroy.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(FieldCardAddLocationActivity.this, getString(R.string.fieldcard_punch_noresult), Toast.LENGTH_SHORT).show();
                } else {
                    // Forces the map to recentre on the geocoded point, because the point may be
                    // far from the current view.
                    isAnimate = true;
                    addmarker(result.getLocation());
                    try {
                        objectLocation.put("longitude", result.getLocation().longitude);
                        objectLocation.put("latitude", result.getLocation().latitude);
                        objectLocation.put("locationName", address.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onGetGeoCodeResult = " + objectLocation.toString());
                    Log.d(TAG, "onGetGeoCodeResult = " + result.toString());
                }
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(FieldCardAddLocationActivity.this, getString(R.string.fieldcard_punch_noresult), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Overwrites whatever the user typed with the looked-up address, and stores
                    // the tapped point together with that address.
                    address.setText(result.getAddress());
                    objectLocation.put("longitude", mlatLng.longitude);
                    objectLocation.put("latitude", mlatLng.latitude);
                    objectLocation.put("locationName", result.getAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onGetReverseGeoCodeResult = " + objectLocation.toString());
                Log.d(TAG, "onGetReverseGeoCodeResult = " + result.toString());
            }
        });
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The marker is drawn at once without animation, since isAnimate is not set here
                // and the view stays where the user tapped. The address follows later from the
                // reverse geocode.
                addmarker(latLng);
                mlatLng = latLng;
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng).newVersion(1));
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fieldcard_addlocation_save:
                    // Saving needs both a longitude and non-empty address text. The JSON is sent
                    // back to the caller as a string extra with RESULT_OK, and then the screen
                    // closes.
                    if (objectLocation.isNull("longitude") || address.getText().toString().isEmpty()) {
                        Toast.makeText(FieldCardAddLocationActivity.this, getString(R.string.application_fieldcard_positionhint), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(FieldCardAddLocationActivity.this, FieldCardActivity.class);
                        intent.putExtra("locationObject", objectLocation.toString());
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }
                    break;
                case R.id.fieldcard_addlocation_country:
                    HidekeyBordUtil.hideKeyBoard(FieldCardAddLocationActivity.this, country);
                    // A single-column picker of country names. The chosen index also decides which
                    // districts JSON the area picker parses.
                    OptionsPickerView pvOptions = new OptionsPickerView<>(FieldCardAddLocationActivity.this);
                    pvOptions.setPicker(countryArray);
                    pvOptions.setTitle(getString(R.string.application_fieldcard_countryhint));
                    pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3) {
                            selectedIndex = options1;
                            country.setText(countryArray.get(selectedIndex));
                        }
                    });
                    pvOptions.show();
                    break;
                case R.id.fieldcard_addlocation_area:
                    // The area picker needs a country. getCountryList normally fills this field
                    // with the first country.
                    if (country.getText().toString().isEmpty()) {
                        Toast.makeText(FieldCardAddLocationActivity.this, getString(R.string.application_fieldcard_countryhint), Toast.LENGTH_SHORT).show();
                    } else {
                        final ArrayList<String> provinceArray = new ArrayList<>();
                        final ArrayList<ArrayList<String>> cityArray = new ArrayList<>();
                        final ArrayList<ArrayList<ArrayList<String>>> districtArray = new ArrayList<>();
                        ArrayList<String> cityChild, districtSub;
                        ArrayList<ArrayList<String>> districtChild;
                        // The three picker lists and itemsInfoArray are rebuilt each time the
                        // picker opens, all with the same shape. For example, one province with
                        // two cities, where the first city has three districts and the second has
                        // no "children", gives provinceArray [p], cityArray [[c1,c2]] and
                        // districtArray [[[d1,d2,d3],[]]].
                        itemsInfoArray = new ArrayList<>();
                        JSONArray parse, distinct;
                        JSONObject object;
                        Map<String, String> objectMap;
                        try {
                            JSONArray PCCArray = new JSONArray(districtsArray.get(selectedIndex));
                            for (int i = 0; i < PCCArray.length(); i++) {
                                provinceArray.add(PCCArray.getJSONObject(i).getString("name"));
                                // Each province is read with a required "children" key. A city
                                // without one still gets an empty district list, so the indices
                                // stay aligned across all the lists.
                                parse = new JSONArray(PCCArray.getJSONObject(i).getString("children"));
                                cityChild = new ArrayList<>();
                                districtChild = new ArrayList<>();
                                ArrayList<ArrayList<Map<String, String>>> layer3ItemsInfoArray = new ArrayList<>();
                                for (int j = 0; j < parse.length(); j++) {
                                    cityChild.add(parse.getJSONObject(j).getString("name"));
                                    districtSub = new ArrayList<>();
                                    ArrayList<Map<String, String>> layer4ItemsInfoArray = new ArrayList<>();
                                    if (parse.getJSONObject(j).has("children")) {
                                        distinct = new JSONArray(parse.getJSONObject(j).getString("children"));
                                        for (int k = 0; k < distinct.length(); k++) {
                                            object = distinct.getJSONObject(k);
                                            objectMap = new HashMap<>();
                                            objectMap.put("name", object.getString("name"));
                                            // Each district needs both "name" and "center"; a
                                            // missing key throws and ends parsing, and the picker
                                            // then shows whatever was added so far.
                                            objectMap.put("center", object.getString("center"));
                                            districtSub.add(object.getString("name"));
                                            layer4ItemsInfoArray.add(objectMap);
                                        }
                                    }
                                    districtChild.add(districtSub);
                                    layer3ItemsInfoArray.add(layer4ItemsInfoArray);
                                }
                                districtArray.add(districtChild);
                                cityArray.add(cityChild);
                                itemsInfoArray.add(layer3ItemsInfoArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OptionsPickerView pvOptionss = new OptionsPickerView<>(FieldCardAddLocationActivity.this);
                        pvOptionss.setPicker(provinceArray, cityArray, districtArray, true);
                        pvOptionss.setTitle(getString(R.string.application_fieldcard_destrict));
                        pvOptionss.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3) {
                                // Each level is guarded by a size check, so an empty city or
                                // district column yields an empty string instead of an
                                // IndexOutOfBoundsException.
                                String provinceString = provinceArray.size() > options1 ? provinceArray.get(options1) : "";
                                String cityString = cityArray.size() > options1 && cityArray.get(options1).size() > options2 ? cityArray.get(options1).get(options2) : "";
                                // Stored so that later typed addresses are geocoded within this
                                // city.
                                city = cityString;
                                String districtString = districtArray.size() > options1 && districtArray.get(options1).size() > options2 && districtArray.get(options1).get(options2).size() > options3 ?
                                        districtArray.get(options1).get(options2).get(options3) : "";
                                // The names are joined without separators and written to both the
                                // area label and the editable address, e.g. p + c1 + d2.
                                area.setText(provinceString + cityString + districtString);
                                address.setText(provinceString + cityString + districtString);
                                try {
                                    // Only districts carry a center. Picking a city with no
                                    // districts updates the text fields but leaves the marker and
                                    // objectLocation unchanged.
                                    if (itemsInfoArray.size() > options1 && itemsInfoArray.get(options1).size() > options2 && itemsInfoArray.get(options1).get(options2).size() > options3) {
                                        // The center is read as a JSON array [longitude,
                                        // latitude], so index 1 becomes latitude: "[116.4,39.9]"
                                        // gives LatLng(39.9, 116.4).
                                        JSONArray latLng = new JSONArray(itemsInfoArray.get(options1).get(options2).get(options3).get("center"));
                                        LatLng position = new LatLng(latLng.getDouble(1), latLng.getDouble(0));
                                        isAnimate = true;
                                        addmarker(position);
                                        objectLocation.put("longitude", position.longitude);
                                        objectLocation.put("latitude", position.latitude);
                                        // The stored name is the joined area text, not any later
                                        // edit of the address field.
                                        objectLocation.put("locationName", area.getText().toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        pvOptionss.show();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears every overlay first, so only one marker is ever shown. It pans and then zooms to 17.5
     * only when isAnimate is set, and clears the flag so later calls leave the view alone.
     */
    private void addmarker(LatLng latLng) {
        Log.d(TAG, "-----------addmarker()-----------");
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fieldcard_punch_position)));
        if (isAnimate) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(mapStatusUpdate);
            MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.zoomTo(17.5f);
            baiduMap.animateMapStatus(mapStatusUpdate1);
            isAnimate = false;
        }
    }

    @Override
    public void getCountryList(JSONObject responseBody) {
        Log.d(TAG, "-----------getCountryList()-----------");
        try {
            JSONArray countryList = responseBody.getJSONArray("countryList");
            countryArray = new ArrayList<>();
            districtsArray = new ArrayList<>();
            for (int i = 0; i < countryList.length(); i++) {
                JSONObject object = countryList.getJSONObject(i);
                countryArray.add(object.getString("name"));
                districtsArray.add(object.getJSONArray("children").toString());
            }
            country.setText(countryArray.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to be told about each activity lifecycle step; the same applies in onPause
        // and onDestroy below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder before the map view, after which no more search callbacks are
        // expected.
        mSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(FieldCardAddLocationActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

}
