/*
 * Visitor hub screen. Six buttons open visitor-related screens, and a scan button opens the camera
 * scanner after checking camera and storage permissions. A scanned application code comes back
 * through onActivityResult and is sent to the presenter with filter type 1. The presenter then
 * calls refreshView on success, which opens VisitorConfirmActivity with the detail JSON. The
 * presenter is created in onCreate and stored by setPresenter. The same request code serves the
 * permission request and the scanner result.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist.VisitorApplicationListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.VisitorManagementActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.ReplacementActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist.VisitorListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;

import java.util.Objects;

import org.json.JSONObject;

public class VisitorActivity extends GetVisitorApplication implements View.OnClickListener {
    private static final String TAG = "[FMP]" + VisitorActivity.class.getSimpleName();
    private GetVisitorApplication_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_visitor);

        initView();

        // The activity is passed as both context and view; setPresenter here only stores the
        // reference that onActivityResult later uses.
        setPresenter(new GetVisitorApplication_Presenter(this,this));
    }

    private void initView() {

        initToolbar();

        // Every button routes to onClick, which switches on the view id.
        findViewById(R.id.imgbtn_visitor_approval).setOnClickListener(this);

        findViewById(R.id.imgbtn_visitor_management).setOnClickListener(this);

        findViewById(R.id.imgbtn_visitor_replacement).setOnClickListener(this);

        findViewById(R.id.imgbtn_visitor_visitorlist).setOnClickListener(this);

        findViewById(R.id.imgbtn_visitor_application).setOnClickListener(this);

        findViewById(R.id.imgbtn_visitor_applicationlist).setOnClickListener(this);

        findViewById(R.id.visitor_scan).setOnClickListener(this);
    }

    private void initToolbar() {
        // Expects a Toolbar with id activity_toolbar in fragment_visitor; the title is blanked and
        // the up arrow enabled.
        Toolbar toolbar =findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgbtn_visitor_approval:
                // Approval reuses the signature screen, passing id 0 and pageId 1 as extras.
                Intent intent1 = new Intent(this,FMSignatureActivity.class);
                intent1.putExtra("id",0);
                intent1.putExtra("pageId",1);
                startActivity(intent1);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.imgbtn_visitor_management:
                //参观管理
                toActivity(VisitorManagementActivity.class);
                break;
            case R.id.imgbtn_visitor_replacement:
                //参观人置换
                toActivity(ReplacementActivity.class);
                break;
            case R.id.imgbtn_visitor_visitorlist:
                //访客清单
                toActivity(VisitorListActivity.class);
                break;
            case R.id.imgbtn_visitor_application:
                //参观申请
                toActivity(VisitorApplicationActivity.class);
                break;
            case R.id.imgbtn_visitor_applicationlist:
                //申请清单
                toActivity(VisitorApplicationListActivity.class);
                break;
            case R.id.visitor_scan:
                //扫一扫
                //1、判断是否由权限，否则申请权限
                //在Android 6.0 之前，只要在AndroidManifest.xml文件中添加权限就可以使用对应需要权限的功能了。但是到了Android 6.0 开始，除了在AndroidManifest中添加权限，还另外需要进行动态的申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    //申请摄像头和存储权限
                    //若App还没有被赋予改权限，返回PackageManager.PERMISSION_DENIED，也就是-1，0为已被赋予
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.Scanner_Visitor_Search_ApplicationCode);
                }else {
                    Intent intent = new Intent(this, CameraScanningActivity.class);
                    //传入申请码27
                    intent.putExtra("scannerType", flagConstants.Scanner_Visitor_Search_ApplicationCode);
                    // Started for a result so the scanned code returns to onActivityResult under
                    // the same request code.
                    startActivityForResult(intent, flagConstants.Scanner_Visitor_Search_ApplicationCode);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
                break;
                default: break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for the scanner request code with RESULT_OK and a non-empty
        // ApplicationCodeScanner extra.
        if (requestCode == flagConstants.Scanner_Visitor_Search_ApplicationCode && resultCode == RESULT_OK && !data.getStringExtra("ApplicationCodeScanner").isEmpty()){
            // Scanned codes always use filter type 1; the presenter checks the code for emptiness
            // again before showing its loading indicator.
            mPresenter.getData(data.getStringExtra("ApplicationCodeScanner"),1);
        }
    }


    @Override
    public void refreshView(JSONObject JsonObject) {
        // Reached only from the presenter's success branch on the main thread. The whole response
        // travels as a string under VisitorApplicationDetail, together with VisitorFlag 1.
        Intent intent = new Intent(this,VisitorConfirmActivity.class);
        intent.putExtra("VisitorApplicationDetail", JsonObject.toString());
        intent.putExtra("VisitorFlag",1);
        startActivity(intent);
    }

    @Override
    public void setPresenter(GetVisitorApplication_Contract.Presenter presenter) {
        // Replaces the base version, which only logs, so that onActivityResult has a presenter to
        // call.
        mPresenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the scanner's permission request is handled here; other codes get just the
        // superclass call.
        if (requestCode == flagConstants.Scanner_Visitor_Search_ApplicationCode) {
            //grantResults成功则为0，失败为-1；请求被取消时为空
            if (grantResults.length > 1 && grantResults[0] == 0 &&grantResults[1] == 0) {
                Log.d(TAG, "已获得授权！");
                // Same launch as the direct path in onClick, now that both permissions are
                // granted.
                Intent intent = new Intent(this, CameraScanningActivity.class);
                intent.putExtra("scannerType", flagConstants.Scanner_Visitor_Search_ApplicationCode);
                startActivityForResult(intent, flagConstants.Scanner_Visitor_Search_ApplicationCode);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in initToolbar behaves like the back button.
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"-----------onResume()-----------");
        super.onResume();
    }
    /**
     * Shared launcher for the plain navigation buttons: it starts cls with no extras and applies
     * the slide-in-from-right transition.
     */
    private void toActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        Objects.requireNonNull(this).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

}
