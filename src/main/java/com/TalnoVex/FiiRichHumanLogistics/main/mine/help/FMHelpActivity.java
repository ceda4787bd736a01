/*
 * Shows the help screen: a toolbar used as the action bar with an empty title and an up arrow,
 * plus a text view filled with the installed app's version name, which is read from the package
 * manager. Pressing the up arrow is sent to the normal back handling.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

public class FMHelpActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FMHelpActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_help);

        // Must come after setContentView, because the toolbar is looked up in the layout inflated
        // there.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView version = (TextView) findViewById(R.id.mine_help_version_text);
        version.setText(getLocalVersion(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //覆写返回actionBar返回按钮
        switch (item.getItemId()) {
            // android.R.id.home is the item id the up arrow sends; returning true after
            // onBackPressed keeps the superclass from handling it as well.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取本地version
     */
    private String getLocalVersion(Context mContext) {//本地版本号
        Log.d(TAG, "-----------getLocalVersion()-----------");
        // Stays empty if the lookup throws, so the version text view then shows nothing rather
        // than failing.
        String localVersion = "";
        try {
            // Flags 0 asks only for basic package info, which already includes versionName.
            PackageInfo packageInfo = mContext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            Log.d(TAG, "version: " + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
