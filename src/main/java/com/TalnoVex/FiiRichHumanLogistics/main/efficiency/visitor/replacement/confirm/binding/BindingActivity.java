/*
 * Shows one visitor's details and e-tag binding state, and lets the user scan an e-tag to bind it
 * or to unbind the current one. onCreate builds the views, attaches a BindingActivity_Presenter
 * and asks it to load the visitor named by the two strings in the "VisitorInfo" extra. The
 * presenter answers through refreshView, which fills the fields, sets isBanding and reveals the
 * confirm button. The confirm button leads, through a permission check, to CameraScanningActivity.
 * onActivityResult asks the user to confirm the scanned code and sends the edit; bandSuccess then
 * reports the outcome and reloads the same visitor, so the screen shows the new state.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.binding;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogVisitorBanding;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the contract's View: the presenter calls back refreshView after a load and bandSuccess
 * after an edit.
 */
public class BindingActivity extends MainApplication implements BindingActivity_Contract.View, View.OnClickListener {

    private static final String TAG = "[FMP]" + BindingActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CAMERA = 102;
    private BindingActivity_Contract.Presenter mPresenter;
    private ImageView head, scan;
    private TextView name, IDcard, code, status;
    private Button confirm;
    /**
     * The two strings from the "VisitorInfo" extra. Index 0 is sent as the application code and
     * index 1 as the ID card number, both on the first load and on every later reload or edit.
     */
    private ArrayList<String> list;
    /**
     * Set only in refreshView: false when the server's binding status is "0", true otherwise. It
     * picks the dialog texts, whether a scanned code must match the shown code, and the editType
     * that is sent.
     */
    private Boolean isBanding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_banding);
        initView();
        // setPresenter has to run before initData, which calls mPresenter right away.
        setPresenter(new BindingActivity_Presenter(this, this));
        initData();
    }

    private void initData() {
        list = getIntent().getStringArrayListExtra("VisitorInfo");
        // A load starts only when exactly two values arrive. Otherwise nothing is requested and
        // the confirm button stays hidden.
        if (list != null && list.size() == 2) {
            mPresenter.getData(list.get(0), list.get(1));
        }
    }

    private void initView() {
        initToolbar();
        head = (ImageView) findViewById(R.id.img_visitor_band_head);
        name = (TextView) findViewById(R.id.tv_visitor_band_name);
        IDcard = (TextView) findViewById(R.id.tv_visitor_band_IDcard);
        code = (TextView) findViewById(R.id.tv_visitor_band_code);
        status = (TextView) findViewById(R.id.tv_visitor_band_status);
        scan = (ImageView) findViewById(R.id.img_visitor_band_scan);
        confirm = (Button) findViewById(R.id.btn_visitor_band_confirm);
        scan.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // Kept hidden until refreshView has run, so a scan cannot be started before isBanding has
        // been set from server data.
        confirm.setVisibility(View.GONE);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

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
     * isBanding still holds the state from before the edit here, so a tag that was bound gets the
     * unbind-success text. The reload that follows updates isBanding.
     */
    @Override
    public void bandSuccess() {
        if (isBanding) {
            new DialogVisitorBanding.Builder(this).setTitles(getResources().getString(R.string.visitor_nuband_success)).create().show();
        } else {
            new DialogVisitorBanding.Builder(this).setTitles(getResources().getString(R.string.visitor_band_success)).create().show();
        }
        mPresenter.getData(list.get(0), list.get(1));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_visitor_band_confirm:
                // Below Android M, permissions are granted at install time, so the scanner opens
                // directly. From M on, both permissions are requested at runtime if either is
                // missing, and the scanner request code is reused as the permission request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.Scanner_Visitor_Search_ETagCode);
                    } else {
                        Intent intent = new Intent(this, CameraScanningActivity.class);
                        intent.putExtra("scannerType", flagConstants.Scanner_Visitor_Search_ETagCode);
                        startActivityForResult(intent, flagConstants.Scanner_Visitor_Search_ETagCode);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                } else {
                    Intent intent = new Intent(this, CameraScanningActivity.class);
                    intent.putExtra("scannerType", flagConstants.Scanner_Visitor_Search_ETagCode);
                    startActivityForResult(intent, flagConstants.Scanner_Visitor_Search_ETagCode);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case flagConstants.Scanner_Visitor_Search_ETagCode:
                // Both entries must be granted, in the order they were requested (camera, then
                // storage). The length check also covers the empty array that Android returns when
                // the request is cancelled.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "已获得授权！");
                    Intent intent = new Intent(this, CameraScanningActivity.class);
                    intent.putExtra("scannerType", flagConstants.Scanner_Visitor_Search_ETagCode);
                    startActivityForResult(intent, flagConstants.Scanner_Visitor_Search_ETagCode);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case flagConstants.Scanner_Visitor_Search_ETagCode:
                if (resultCode == RESULT_OK) {
                    // An empty scan result is ignored without any dialog.
                    if (!data.getStringExtra("ETagCodeScanner").isEmpty()) {
                        if (isBanding) {
                            // When a tag is bound, only the same code can unbind it. For example,
                            // with "A1" on screen, a scan of "B2" shows the mismatch dialog, and
                            // the break skips the confirmation dialog.
                            if (!data.getStringExtra("ETagCodeScanner").equals(code.getText().toString())) {
                                new AlertDialog.Builder(this)
                                        .setMessage(getString(R.string.visitor_band_unequal))
                                        .setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).show().setCanceledOnTouchOutside(false);
                                break;
                            }
                        }

                        // Confirmation step: nothing is sent unless the user taps YES. The dialog
                        // text follows the current state.
                        new AlertDialog.Builder(this)
                                .setMessage(getString(isBanding ? R.string.visitor_uband_etag : R.string.visitor_band_etag))
                                .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // editType 1 is sent when the visitor currently has no
                                        // tag, and 2 when a tag is bound.
                                        if (!isBanding) {
                                            mPresenter.editVisitorEtagBind(list.get(0), list.get(1), data.getStringExtra("ETagCodeScanner"), 1);
                                        } else {
                                            mPresenter.editVisitorEtagBind(list.get(0), list.get(1), data.getStringExtra("ETagCodeScanner"), 2);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show().setCanceledOnTouchOutside(false);
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public void refreshView(JSONObject object) {
        try {
            // If "visitorInfo" or "eTagBindInfo" is missing, getJSONObject throws before the button
            // is made visible.
            JSONObject visitor = object.getJSONObject("visitorInfo");

            name.setText(visitor.optString("visitorName"));
            IDcard.setText(visitor.optString("identificationCardNumber"));
            // Gender "0" gets the girl icon. Any other value, including a missing field (optString
            // gives ""), gets the boy icon.
            if ("0".equals(visitor.optString("visitorGender"))) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.visitor_girl), null);
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.visitor_boy), null);
            }

            JSONObject eTagBindInfo = object.getJSONObject("eTagBindInfo");
            // Only the exact status "0" counts as unbound. A missing status reads as "", which
            // takes the bound branch and shows an empty code.
            if ("0".equals(eTagBindInfo.optString("status"))) {
                status.setText(getResources().getString(R.string.visitor_confirm_noband));
                status.setTextColor(getResources().getColor(R.color.colorBack));
                code.setText("");
                confirm.setText(getResources().getString(R.string.goodstrack_addgoods_submit));
                confirm.setBackgroundResource(R.drawable.visitor_band_green_btn);
                isBanding = false;
            } else {
                isBanding = true;
                status.setText(getResources().getString(R.string.visitor_band_code));
                status.setTextColor(getResources().getColor(R.color.black));
                code.setText(eTagBindInfo.optString("eTagCode"));
                confirm.setText(getResources().getString(R.string.visitor_band_unbind));
                confirm.setBackgroundResource(R.drawable.visitor_band_orange_btn);
            }
            // Reached only when both JSON objects were read, so the button appears only once
            // isBanding holds a value.
            confirm.setVisibility(View.VISIBLE);

            // The picture is requested only for a non-empty path. While it loads, and if it fails,
            // the default header drawable is shown.
            if (!visitor.optString("visitorPicPath").isEmpty()) {
                Picasso.with(this)
                        .load(Uri.parse(visitor.optString("visitorPicPath")))
                        .placeholder(R.drawable.frame_fra_message_onduty_header)
                        .error(R.drawable.frame_fra_message_onduty_header)
                        .into(head);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK, whether or not a binding changed.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void setPresenter(BindingActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }
}
