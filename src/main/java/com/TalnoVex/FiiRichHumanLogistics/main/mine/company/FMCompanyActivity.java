/*
 * Shows the installed version name and runs a version check through the presenter. onCreate fills
 * the version label and then calls start(). The presenter later calls setVersion with the
 * comparison result. A true result shows a tappable status label that re-runs the check. A false
 * result shows a layout that hands off to VersionUtil.GetVersion(). The flag field links a tap to
 * the next result, so the confirmation dialog appears only for checks the user started.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.company;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.VersionUtil;

public class FMCompanyActivity extends MainApplication implements FMCompanyActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMCompanyActivity.class.getSimpleName();
    private FMCompanyActivity_Contract.Presenter mPresenter;
    /**
     * Set by a tap on the status label and never cleared, so the automatic check from onCreate
     * shows no dialog, but every true result after the first tap does.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_company);
        setPresenter(new FMCompanyActivity_Presenter(this, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //获取版本号
        TextView textView = (TextView) findViewById(R.id.mine_company_version_text);
        // A versionName of 2.1.0 becomes the label V2.1.0. If the package lookup throws, the label
        // keeps its layout text and the check below still runs.
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            Log.d(TAG, "version: " + version);
            textView.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //检查版本更新
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like the back button and consumes the event. Every other
        // item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMCompanyActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setVersion(boolean newVersion, String myVersion) {
        TextView textView1 = (TextView) findViewById(R.id.mine_company_version_status1);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mine_company_version_status2);

        // The presenter passes true whenever compareVersion returns anything other than 1.
        if (newVersion) {
            textView1.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);

            //点击后重新检查版本，已是最新版本时弹框提示
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag = true;
                    mPresenter.start();
                }
            });
            // The dialog can't be dismissed by touching outside it, only by its single button.
            if (flag) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.company_version_info))
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                alertDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            // On the false path the status label is hidden. The layout's click builds a new
            // VersionUtil on this activity and calls GetVersion().
            textView1.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new VersionUtil(FMCompanyActivity.this).GetVersion();
                }
            });
        }
    }
}
