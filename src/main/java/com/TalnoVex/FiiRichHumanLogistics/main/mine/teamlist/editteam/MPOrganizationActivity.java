/*
 * Shows the detail screen of one organization chosen from the team list, and sends each tap to the
 * edit, content, QR-code or scanner screen or to a quit request. onCreate reads the
 * organizationInfo string list from the launching intent and the stored edit flag. It hides the
 * QR-code, scan-to-join and exit entries when that flag is 0 and entry 5 of the list is "1". One
 * shared click listener forwards the list, or parts of it, to the next screen. Quitting goes
 * through the presenter, which calls quitOrganizationSuccess back on success; the scanner opens
 * only once both camera and storage permissions are granted, either already or through
 * onRequestPermissionsResult.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.content.POContentActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.edit.POEditActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;

/* ****************************************************************
* 代码说明：-组织-
*      需要传入信息：组织码，组织名称，负责人，员工人数，邀请码,标识码
*
* ----------------------------------------------------------------
* 逻辑梳理：team_fragment主界面-items-->（负责人/员工）
*       -->此处负责人，员工显示不同界面，功能不一样（是否可以扫码等）
* ***************************************************************/
public class MPOrganizationActivity extends MainApplication implements MPOrganizationActivity_Contract.View {
    private final static String TAG = "[FMP]" + MPOrganizationActivity.class.getSimpleName();

    /**
     * Set by setPresenter in onCreate; the exit dialog's YES button uses it to send the quit
     * request.
     */
    private MPOrganizationActivity_Contract.Presenter mPresenter;
    /**
     * Fields follow the order in the header comment. The code reads index 0 as the org code for
     * the scanner and the quit request, indexes 1 and 2 for the two text views, index 4 for the QR
     * screen and index 5 for the flag test. The click listener may overwrite index 5.
     */
    private ArrayList <String> list;//接收信息列表
    /**
     * Read once in onCreate from PreferencesUtil; it is passed on to the scanner and, with list
     * entry 5, decides which entries are hidden.
     */
    private int editFlag;//标识码

    /**************************************************************************
    * 作用：onCreate()
    * 描述：仅打开界面时操作
    **************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_listitem_detail);

        //----------先关联啊----------
        getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // Registered before any listener is attached, so mPresenter is already set when the exit
        // dialog can be reached.
        setPresenter(new MPOrganizationActivity_Presenter(this, this));

        //----------实例化----------
        Intent intent = getIntent();
        // Null if the extra is absent, and then the get calls below throw. The list needs at least
        // three entries, and six when editFlag is 0, because get(5) is only evaluated in that case
        // through the short-circuit &&.
        list = intent.getStringArrayListExtra("organizationInfo");
        Log.d(TAG, "上页传输信息：" + list);

        // The toolbar becomes the action bar with an empty title and an up arrow; a tap on that
        // arrow reaches onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout rl_edit = (RelativeLayout) findViewById(R.id.portrait_listitem_edit);
        TextView tv_org = (TextView) findViewById(R.id.portrait_listitem_orgnization);
        TextView tv_manager = (TextView) findViewById(R.id.portrait_listitem_manager);
        TextView tv_qrcode = (TextView) findViewById(R.id.portrait_listitem_qrcode);
        TextView tv_content = (TextView) findViewById(R.id.portrait_listitem_content);
        RelativeLayout rl_addorg = (RelativeLayout) findViewById(R.id.portrait_listitem_addorg);
        TextView tv_exit = (TextView) findViewById(R.id.portrait_listitem_exit);

        //----------用户分级----------(标识码)
        editFlag = PreferencesUtil.getEditFlag(this);
        //标识码为1时隐藏二维码、扫码加入与退出
        if (editFlag == 0 && list.get(5).equals("1")) {
            // Example: editFlag 0 with entry 5 "1" hides these three, leaving only edit and
            // content clickable; editFlag 1, or entry 5 "2", leaves all of them shown.
            tv_qrcode.setVisibility(View.GONE);
            rl_addorg.setVisibility(View.GONE);
            tv_exit.setVisibility(View.GONE);
        }

        //----------监听器----------
        rl_edit.setOnClickListener(listener);
        // Organization name and manager come straight from entries 1 and 2.
        tv_org.setText(list.get(1));
        tv_manager.setText(list.get(2));
        tv_qrcode.setOnClickListener(listener);
        tv_content.setOnClickListener(listener);
        rl_addorg.setOnClickListener(listener);
        tv_exit.setOnClickListener(listener);
    }

    /**************************************************************************
    * 作用：响应 toolbar 左箭头的监听器 【自带】
    **************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**************************************************************************
    * 作用：设置Presenter
    **************************************************************************/
    @Override
    public void setPresenter(MPOrganizationActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**************************************************************************
    * 作用：接口- View-退出团队返回成功
    **************************************************************************/
    @Override
    public void quitOrganizationSuccess() {
        // The result is set before leaving, so a caller that started this screen for a result gets
        // RESULT_OK when the back press finishes it.
        setResult(RESULT_OK, new Intent());
        onBackPressed();//直接退出
    }

    /**************************************************************************
    * 作用：请求权限回调函数
    **************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_QRCODE_SCANNER) {//外参数-请求码
            // Both camera and storage must be granted. An empty or one-element result, as when the
            // request is interrupted, falls through to the denial toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//内参数-相机与存储的授权状态
                Log.d(TAG, "已获得授权！");
                // Builds the same scanner intent as the addorg branch of the click listener; the
                // extras of both must stay in step.
                Intent openCameraIntent = new Intent(MPOrganizationActivity.this, CameraScanningActivity.class);
                openCameraIntent.putExtra("scannerType", flagConstants.Scanner_Organization_Add_Organization);
                openCameraIntent.putExtra("orgCode", list.get(0));
                openCameraIntent.putExtra("editFlag", editFlag);
                startActivity(openCameraIntent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                Toast.makeText(MPOrganizationActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**************************************************************************
    * 作用：组件-监听器
    **************************************************************************/
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On a click with editFlag 0 and entry 5 "1", entry 5 becomes "2" before the list is
            // forwarded, so the edit and content screens receive "2". Later clicks see "2" and
            // skip this step. In that state only edit and content can be clicked, since the other
            // entries are hidden.
            if (editFlag == 0 && list.get(5).equals("1")) {
                list.set(5, "2");
            }
            switch (v.getId()) {
                case R.id.portrait_listitem_edit:
                    // The whole list is passed on, changed only by the rewrite above.
                    Intent intentEdit = new Intent(MPOrganizationActivity.this, POEditActivity.class);
                    intentEdit.putStringArrayListExtra("organizationInfo", list);
                    startActivity(intentEdit);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.portrait_listitem_qrcode:
                    Intent intentQR = new Intent(MPOrganizationActivity.this, POQRCodeActivity.class);
                    // The QR screen gets a two-entry list: the QR title string and list entry 4.
                    ArrayList <String> listQR = new ArrayList <>();
                    listQR.add(getString(R.string.portrait_listitem_qrcode));
                    listQR.add(list.get(4));
                    intentQR.putStringArrayListExtra("qrCodeInfo", listQR);
                    startActivity(intentQR);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.portrait_listitem_content:
                    Intent intentContent = new Intent(MPOrganizationActivity.this, POContentActivity.class);
                    intentContent.putStringArrayListExtra("organizationInfo", list);
                    startActivity(intentContent);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.portrait_listitem_addorg:
                    //调用摄像头前，需要检查权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android 6.0 and later, a missing camera or storage permission
                        // triggers a request for both and stops here; the scanner then opens from
                        // onRequestPermissionsResult. Older versions open it directly.
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_QRCODE_SCANNER);//第二个参数：请求码
                            break;
                        }
                    }
                    // The scanner receives the scan purpose, the org code from entry 0 and the
                    // edit flag.
                    Intent intentScan = new Intent(MPOrganizationActivity.this, CameraScanningActivity.class);
                    intentScan.putExtra("scannerType", flagConstants.Scanner_Organization_Add_Organization);
                    intentScan.putExtra("orgCode", list.get(0));
                    intentScan.putExtra("editFlag", editFlag);
                    startActivity(intentScan);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.portrait_listitem_exit:
                    // Quitting needs confirmation. YES sends entry 0 to the presenter, which calls
                    // quitOrganizationSuccess only when the server reports success.
                    // setCanceledOnTouchOutside is applied to the shown dialog, so a tap outside
                    // it does not dismiss it.
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MPOrganizationActivity.this);
                    dialogBuilder.setMessage(R.string.portrait_listitem_exit_msg)
                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.quitOrganization(list.get(0));
                                }
                            })
                            .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show()
                            .setCanceledOnTouchOutside(false);
                    break;
            }
        }
    };
}
