package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people;

import android.app.Application;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** What the people, on/off-duty and footprint pages' tests share: the login and reading their lists. */
public final class PeopleScreens {

    public static final String TODAY = LocalDate.now().toString();

    private PeopleScreens() {
    }

    /**
     * Starts the stand-in with the day shift (白班) running all day, so the pages ask for it
     * whatever the hour, and logs in, keeping what the login screen keeps: the level and the day.
     */
    public static void login(String account) throws Exception {
        TestServer.start();
        StubServer.store().object("settings").put("classSplitTime", "00:00-23:59:59");
        TestServer.login(account, TestServer.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        int role = PreferencesUtil.getLoginInfo(app).getJSONObject("staffInfo").getInt("role");
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit().putInt("role", role)
                .putInt("roleLevel", role).putString("dateInfo", TODAY).commit();
    }

    /** The text of a view in each row of the list (its section headers left out). */
    public static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Clicks the row at the position (counting section headers) as a finger would. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
