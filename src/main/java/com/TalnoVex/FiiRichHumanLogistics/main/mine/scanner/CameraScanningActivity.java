/*
 * Runs a QR scanner screen that reads codes from the live camera or from a gallery image and
 * routes the decoded text by the "scannerType" intent extra. Camera frames reach handleResult
 * through the ZXingScannerView callback, while a picked image is decoded on a worker thread and
 * then passed to the same handleResult on the UI thread. Most scanner types hand the text straight
 * back to the caller with setResult and close the screen. The organization types parse an id into
 * the info field and ask the presenter for details, whose answers come back through
 * setQRInfoSuccess (a confirm dialog) and setAddInfoSuccess (the add outcome). mFlash is saved
 * across recreation and reapplied on every camera start.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForScanner;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature.TemperatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner.ZXingScannerView;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner.core.RGBLuminanceSource;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraScanningActivity extends MainApplication implements CameraScanningActivity_Contract.View, ZXingScannerView.ResultHandler {
    private final static String TAG = "[FMP]" + CameraScanningActivity.class.getSimpleName();
    private ZXingScannerView mScannerView;
    private CameraScanningActivity_Contract.Presenter mPresenter;
    /**
     * Torch state. It is restored from FLASH_STATE in onCreate, saved in onSaveInstanceState,
     * reapplied in onResume and flipped by toggleFlash.
     */
    private boolean mFlash;
    private static final String FLASH_STATE = "FLASH_STATE";
    public Button flash;
    public String message;
    public TextView photo;
    private ProgressDialog mProgress;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private final int SCAN_PICTURE=0;
    /**
     * Id parsed from the last scanned text in handleResult's fallback branch. setQRInfoSuccess
     * reads it when the presenter answers.
     */
    private String info;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // state is null on first launch, so the flash then starts off.
        if (state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
        }
        setContentView(R.layout.activity_camera_scanner);
        // setPresenter stores it in mPresenter, which every presenter call below still checks for
        // null before use.
        setPresenter(new CameraScanningActivity_Presenter(this, this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.camera_content_frame);
        // The scanner view is built in code and added to the frame. The camera itself is started
        // in onResume, not here.
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
        flash = (Button) findViewById(R.id.camera_content_flash);
        photo = (TextView) findViewById(R.id.camera_content_picture);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external images. The chosen image comes back to onActivityResult
                // under SCAN_PICTURE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                final Uri uriExternal2Internal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                intent.setDataAndType(uriExternal2Internal, "image/*");
                Log.d(TAG, "------url-----" + uriExternal2Internal);
                startActivityForResult(intent, SCAN_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled, and a cancelled pick (result not RESULT_OK) does
        // nothing.
        switch (requestCode) {
            case SCAN_PICTURE:
                if (resultCode == RESULT_OK) {
                    handleAlbumPic(data);
                }
                break;
        }

    }

    /**
     * Shows a non-cancellable progress dialog and decodes the image on a new thread. It then posts
     * back with runOnUiThread, because the toast, dialog and handleResult work must run on the UI
     * thread. A found code takes exactly the same path as a camera scan.
     */
    private void handleAlbumPic(Intent data) {
        final Uri uri = data.getData();
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("正在扫描...");
        mProgress.setCancelable(false);
        mProgress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = scanningImage(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A screen destroyed during the decode (e.g. rotated) has no dialog left to dismiss.
                        if (isDestroyed()) return;
                        mProgress.dismiss();
                        // A null result means either no uri or no QR code found in the image.
                        if (result != null) {
                            handleResult(result);
                        } else {
                            Toast.makeText(CameraScanningActivity.this,R.string.camerascan_noqrcode, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the image through BitmapUtil.decodeUri with 500 and 500 as size arguments. It then
     * binarizes it with HybridBinarizer and reads it with QRCodeReader, so only QR codes are
     * recognised, using a UTF8 character-set hint. It returns null for a null uri or any decode
     * failure.
     */
    public Result scanningImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码
        Bitmap scanBitmap = BitmapUtil.decodeUri(this, uri, 500, 500);
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // Not-found, checksum and format failures are all printed and turned into the null return
        // below.
        try {
            return reader.decode(binaryBitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so that decoded frames reach
        // handleResult.
        mScannerView.setResultHandler(this);
        // 重要的一点，摄像头的配制
        mScannerView.setAspectTolerance(0.2f);
        mScannerView.startCamera();
        // The saved torch state is reapplied each time the camera starts, passing the flash button
        // along.
        mScannerView.setFlash(mFlash, flash);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped whenever the screen leaves the foreground; onResume restarts it.
        mScannerView.removeAllViews();
        mScannerView.stopCamera();
    }
    @Override
    protected void onStop () {
        super.onStop();
        mScannerView.removeAllViews();
        mScannerView.stopCamera();
    }
    @Override
    public void setPresenter(CameraScanningActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setQRInfoSuccess(int type,JSONObject jsonObject) {
        final String scannedInfo = info;
        try {
            // This check runs before the type checks. With editFlag absent or 0 and an orgInfo
            // whose orgType is 1, only a notice is shown, whatever the type.
            if(getIntent().getIntExtra("editFlag",0)==0&&!jsonObject.isNull("orgInfo") &&jsonObject.getJSONObject("orgInfo").getInt("orgType") == 1){//特殊团队
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.scanner_dialog_specialteam))
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                            }
                        })
                        .show();
            }else if(type==1){//个人
                // From here on, jsonObject is the staffInfo sub-object, and the dialog fields are
                // read from it.
                jsonObject=jsonObject.getJSONObject("staffInfo");
                DialogForScanner.Builder builder = new DialogForScanner.Builder(this);
                builder.setTitle(getString(R.string.scanner_dialog_message2))
                        .setIcon(jsonObject.getString("staffPicPath"))
                        .setName(jsonObject.getString("staffName"))
                        .setStaffId(jsonObject.getString("staffId"))
                        .setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is the one captured when this dialog was built. Sent as
                                // [orgCode, list text]. For example, info
                                // "1024" gives a second element of "[1024]".
                                ArrayList<String> arrayList = new ArrayList<String>();
                                List<String> staffList = new ArrayList<>();
                                staffList.add(scannedInfo);
                                arrayList.add(getIntent().getStringExtra("orgCode"));
                                arrayList.add(staffList.toString());
                                if (mPresenter != null) {
                                    mPresenter.setStaff(arrayList);
                                }
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }else if(type==2){//团队
                jsonObject=jsonObject.getJSONObject("orgInfo");
                DialogForScanner.Builder builder = new DialogForScanner.Builder(this);
                builder.setTitle(getString(R.string.scanner_dialog_message1))
                        .setIcon()
                        .setName(jsonObject.getString("orgName"))
                        .setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The organization path sends [orgCode, id] as two plain strings,
                                // whereas the staff path wraps the id in list text.
                                if (mPresenter != null ){
                                    ArrayList<String> arrayList = new ArrayList<String>();
                                    arrayList.add(getIntent().getStringExtra("orgCode"));
                                    arrayList.add(scannedInfo);
                                    mPresenter.setOrganization(arrayList);
                                }
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }else if(type==0){//团队人
                jsonObject=jsonObject.getJSONObject("orgInfo");
                DialogForScanner.Builder builder = new DialogForScanner.Builder(this);
                builder.setTitle(getString(R.string.scanner_dialog_message3))
                        .setIcon()
                        .setName(jsonObject.getString("orgName"))
                        .setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPresenter != null) {
                                    // Only the scanned id is sent here; the orgCode extra is not
                                    // used.
                                    mPresenter.setOrgStaff(scannedInfo);
                                }
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAddInfoSuccess(int type, JSONObject jsonObject) {
        try {
            if (type == 1) {//成功，有数据
                String userList ="";
                JSONArray userArray = jsonObject.getJSONArray("addResultInfo");
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userObject = userArray.getJSONObject(i);
                    int addStatus = userObject.getInt("addStatus");
                    if(addStatus!=0){//添加失败
                        // Failures are concatenated with no separator between entries.
                        userList=userList+getString(R.string.scanner_username)+userObject.getString("staffInfo")+userObject.getString("addMsg");

                    }
                }
                Toast.makeText(this, getString(R.string.fesearchactivity_addsuccess)+userList, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("addPeopleList", jsonObject.toString());
                // The result is set but the screen stays open; the caller receives it once the
                // user leaves.
                this.setResult(RESULT_OK, intent);
            }else if(type==2){//成功，无数据
                Toast.makeText(this, jsonObject.getString("reason"), Toast.LENGTH_LONG).show();
            }else if(type==0){//失败システムエラー
                Toast.makeText(this, jsonObject.getString("reason"), Toast.LENGTH_LONG).show();
                this.setResult(RESULT_OK,new Intent());
                onBackPressed();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's up arrow behaves exactly like the back key.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
            // The back navigation runs first, and then the scanner's views and camera are
            // released.
            super.onBackPressed();
        mScannerView.removeAllViews();
            mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d(TAG, "-----------handleResult()-----------");
        message = rawResult.getText();
        Log.d(TAG, "扫描信息：" + message);
        // The literal text "null" is treated like empty. Neither is routed, but the preview is
        // still resumed.
        if (!message.isEmpty() && !message.equals("null")) {
            // A missing extra gives 200, which is then compared against the flag constants like
            // any other value.
            int type=getIntent().getIntExtra("scannerType",200);
                if(type== flagConstants.ADDWorkDynamics_Apply_Scanner){
                    Intent intent = new Intent();
                    intent.putExtra("addWorkDynamicsScanner", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else  if(type== flagConstants.GoodsTrack_Bind_Scanner_GoodsCode){
                    Intent intent = new Intent();
                    intent.putExtra("bindGoodsScanner", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else  if(type== flagConstants.GoodsTrack_Bind_Scanner_EtagCode){
                    Intent intent = new Intent();
                    intent.putExtra("bindGoodsScanner", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else  if(type== flagConstants.Scanner_Visitor_Search_ApplicationCode){
                    Intent intent = new Intent();
                    intent.putExtra("ApplicationCodeScanner", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else if(type==flagConstants.Scanner_Visitor_Search_ETagCode) {
                    Intent intent = new Intent();
                    intent.putExtra("ETagCodeScanner", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else  if(type== flagConstants.Scanner_Temperature_Search){
                    // Temperature search opens TemperatureActivity with the text and closes this
                    // screen instead of returning a result.
                    Intent intent = new Intent(this, TemperatureActivity.class);
                    intent.putExtra("message", message);
                    startActivity(intent);
                    onBackPressed();
                } else  if(type== flagConstants.Scanner_Temperature_Search_Left){
                    Intent intent = new Intent();
                    intent.putExtra("message", message);
                    this.setResult(RESULT_OK, intent);
                    onBackPressed();
                }else{
                    // The text must split into exactly two comma-separated parts. For example,
                    // "3,id = 1024" gives parts "3" and "id = 1024", and info becomes "1024" once
                    // every "id", "=" and space is removed. The first part then picks staff
                    // (contains "3") or organization (contains "2").
                    String[] info_prix=message.split(",");
                   if(info_prix.length==2){//判断类型
                       info  = info_prix[1].replace("id","").replace("=","").replace(" ","");
                    // A two-part text under any scanner type not listed below still sets info but
                    // triggers no lookup or message.
                    if(type==flagConstants.Scanner_Organization_Add_Staff){//群组成员管理页面
                            if(info_prix[0].contains("3")){
                                if(mPresenter!=null){
                                    mPresenter.getStaffInfo(info);
                                }
                            }else{
                                Toast.makeText(this, R.string.scanner_dialog_message2_hint, Toast.LENGTH_SHORT).show();
                            }
                    }else if(type==flagConstants.Scanner_Organization_Add_Organization){//增加团队成员
                            if(info_prix[0].contains("2")){
                                if(mPresenter!=null){
                                    // Both organization scanner types call the same lookup and
                                    // pass the scanner type along, so the two requests differ only
                                    // in that value.
                                    mPresenter.getOrganizationInfo(type,info);
                                }
                            }else{
                                Toast.makeText(this, R.string.team_create_organization_hint, Toast.LENGTH_SHORT).show();
                            }
                    }else if(type==flagConstants.Scanner_Staff_In_Organization){//创建团队
                            if(info_prix[0].contains("2")){
                                if(mPresenter!=null){
                                    mPresenter.getOrganizationInfo(type,info);
                                }
                            }else{
                                Toast.makeText(this, R.string.team_create_organization_hint, Toast.LENGTH_SHORT).show();
                            }
                    }
                   }else{
                       Toast.makeText(this,R.string.scanner_dialog_message_hint, Toast.LENGTH_SHORT).show();
                   }
                }
        }

        // This runs after every result, including the branches that have already called
        // onBackPressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(CameraScanningActivity.this);
            }
        }, 2000);
    }

    /**
     * Flips mFlash and applies it to the camera. v must be a Button, since it is cast to one, and
     * the new state survives recreation through onSaveInstanceState.
     */
    public void toggleFlash(View v) {
        Log.d(TAG, "-----------toggleFlash()-----------");
        mFlash = !mFlash;
        mScannerView.setFlash(mFlash, (Button) v);
    }
}
