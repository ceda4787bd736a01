package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement;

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
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;

import org.json.JSONObject;

/**
 * Visitor replacement: the receptionist types a visitor application's code, or scans the
 * visitor's QR code, and the application found opens in VisitorConfirmActivity (VisitorFlag 1),
 * where each visitor's tag is bound.
 */
public class ReplacementActivity extends GetVisitorApplication implements View.OnClickListener {

    private static final String TAG = "[FMP]" + ReplacementActivity.class.getSimpleName();

    /** Scanner type, permission request code and activity request code, as on the visitor hub. */
    private static final int SCAN = 27;

    private GetVisitorApplication_Contract.Presenter mPresenter;
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_replacement);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        code = findViewById(R.id.visitor_replacement_code);
        findViewById(R.id.visitor_replacement_confirm).setOnClickListener(this);
        findViewById(R.id.visitor_replacement_scan).setOnClickListener(this);

        setPresenter(new GetVisitorApplication_Presenter(this, this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.visitor_replacement_confirm:
                HidekeyBordUtil.hideKeyBoard(this, code);
                // An empty code is refused by the presenter with the visitor_confirm_notnull toast.
                mPresenter.getData(code.getText().toString().trim(), 1);
                break;
            case R.id.visitor_replacement_scan:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SCAN);
                } else {
                    toScanner();
                }
                break;
            default:
                break;
        }
    }

    private void toScanner() {
        Intent intent = new Intent(this, CameraScanningActivity.class);
        intent.putExtra("scannerType", SCAN);
        startActivityForResult(intent, SCAN);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SCAN) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                toScanner();
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned code is shown in the field and looked up at once.
        if (requestCode == SCAN && resultCode == RESULT_OK && data != null) {
            String scanned = data.getStringExtra("ApplicationCodeScanner");
            Log.d(TAG, "扫码结果：" + scanned);
            if (scanned != null && !scanned.isEmpty()) {
                code.setText(scanned);
                mPresenter.getData(scanned, 1);
            }
        }
    }

    @Override
    public void refreshView(JSONObject jsonObject) {
        Intent intent = new Intent(this, VisitorConfirmActivity.class);
        intent.putExtra("VisitorApplicationDetail", jsonObject.toString());
        intent.putExtra("VisitorFlag", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void setPresenter(GetVisitorApplication_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
