package com.TalnoVex.FiiRichHumanLogistics.main.mine.device;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void batteryOfTheWearableIsShownWithItsTip() throws Exception {
        FMDeviceActivity activity = Robolectric.buildActivity(FMDeviceActivity.class).setup().get();
        TextView power = activity.findViewById(R.id.device_tv_power);
        waitFor(() -> power.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("45%", power.getText().toString());
        assertEquals("提示：电量一般，请留意充电",
                ((TextView) activity.findViewById(R.id.device_tip)).getText().toString());
    }

    @Test
    public void staffWithoutAWearableIsToldSo() throws Exception {
        StubServer.store().list("wearables").clear();
        FMDeviceActivity activity = Robolectric.buildActivity(FMDeviceActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("获取数据失败：未绑定手环", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.device_tv_power)).getText().toString());
    }
}
