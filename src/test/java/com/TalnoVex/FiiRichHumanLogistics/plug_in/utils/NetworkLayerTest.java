package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import static org.junit.Assert.assertEquals;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.idle;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.post;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void requestWithTheTokenFieldsReachesTheStandInAndItsAnswerComesBack() throws Exception {
        JSONObject reply = new JSONObject(post("/Version/getVersionInfo",
                new TokenJSONObject(app).getTokenVersionObject()));

        assertEquals(1, reply.getInt("success"));
        Map<String, Object> sent = StubServer.lastServed("/Version/getVersionInfo").params;
        assertEquals(PreferencesUtil.getToken(app), sent.get("token"));
        assertEquals("device-1", sent.get("deviceId"));
    }

    @Test
    public void locationThatTheListenerReceivesIsWhatTheNextRequestSends() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        LatLng[] received = {null};
        LocationUtil locationUtil = new LocationUtil(new LocationClient(app), app);
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng desLatLng, String areaName) {
                received[0] = desLatLng;
            }

            @Override
            public void onFail(String message) {
            }
        });

        locationUtil.requestLocation();
        idle();
        post("/Version/getVersionInfo", new TokenJSONObject(app).getTokenVersionObject());

        Map<String, Object> sent = StubServer.lastServed("/Version/getVersionInfo").params;
        assertEquals(received[0].latitude, ((Number) sent.get("lat")).doubleValue(), 1e-9);
        assertEquals(received[0].longitude, ((Number) sent.get("lon")).doubleValue(), 1e-9);
    }
}
