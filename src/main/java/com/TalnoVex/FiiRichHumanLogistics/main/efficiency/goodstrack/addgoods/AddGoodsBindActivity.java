/*
 * Lets a user pair a goods code with an E-Tag code and attach up to five photos before submitting
 * the pairing. Both codes are filled by launching a scanner activity. Photos come from the gallery
 * or the camera, and each chosen file is handed straight to the presenter for upload. Only when
 * the server answers does setAttachmentInfo add the returned path to the grid and the returned id
 * to attachmentIdArr. Submit needs both codes and sends them with the collected ids; the
 * presenter's success callback then closes the screen with RESULT_OK. On Android 6.0 and later,
 * permissions are requested first, and the matching branch of onRequestPermissionsResult resumes
 * the scan or capture that was interrupted.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.addgoods;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedFileGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.MediaStore.ACTION_IMAGE_CAPTURE;

public class AddGoodsBindActivity extends MainApplication implements AddGoodsBindActivity_Contract.View{

    private static final String TAG = "[FMP]" + AddGoodsBindActivity.class.getSimpleName();

    private static final int REQUEST_CODE_PICK_FILE = 3;                     //从相册选取图片
    private static final int REQUEST_CODE_TAKE_PHOTO = 4;                    //拍照
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 101;           //拍照权限请求
    private static final int ORDER_MAX_ADDED_ITEM = 5;                       //最多可添加的图片数
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Must match the authority of the FileProvider declared for this app, otherwise
     * FileProvider.getUriForFile throws and no capture starts.
     */
    private static final String FILE_AUTHORITY_URL = "com.TalnoVex.FiiRichHumanLogistics.fileprovider";

    private AddGoodsBindActivity_Contract.Presenter mPresenter;

    private TextView goodsCode, eTagCode;
    private GridView photolistview;

    /**
     * Absolute path of the file the camera was told to write to; onActivityResult reads the photo
     * from here, because with EXTRA_OUTPUT the camera does not hand the path back.
     */
    private String mCurrentPhotoPath;
    private ArrayList<String> attachmentIdArr = new ArrayList<>();              //用于存储上传成功物品资产图片返回的ID
    /**
     * One map per photo shown in the grid, holding the server path under "portrait"; its order
     * must stay in step with attachmentIdArr, because a grid delete removes the id at the same
     * index.
     */
    private ArrayList<Map<String, String>> photoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else because the activity can be recreated while the camera app
        // is in front, and the capture result would otherwise have no file to read.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fragment_goodstrack_addgoodsbind);
        // The presenter must exist before any click can reach mPresenter, so it is created here
        // rather than lazily.
        setPresenter(new AddGoodsBindActivity_Presenter(this, this));

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ImageView addPhotoView = findViewById(R.id.goodstrack_addgoods_addphoto);           //添加物品图片
        goodsCode = findViewById(R.id.goodstrack_addgoods_goodsCode);                       //物品编号
        eTagCode = findViewById(R.id.goodstrack_addgoods_eTagCode);                         //绑定的E-Tag编号
        TextView submitView = findViewById(R.id.goodstrack_addgoods_submit);                //提交
        photolistview = findViewById(R.id.goodstrack_addgoods_photolist);                   //物品图片列表

        goodsCode.setOnClickListener(listener);
        eTagCode.setOnClickListener(listener);
        addPhotoView.setOnClickListener(listener);
        submitView.setOnClickListener(listener);

    }
    /**
     * Dispatches clicks by view id: the photo button opens a source chooser, the two code fields
     * launch the scanner, and submit validates the codes and sends the binding.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.goodstrack_addgoods_addphoto:

                    // Item 0 opens the gallery picker and item 1 the camera, as handled in
                    // dialogListener; the order of this array must stay in step with that switch.
                    new AlertDialog.Builder(AddGoodsBindActivity.this).setItems(new CharSequence[]{
                            getString(R.string.portrait_portrait_camera), getString(R.string.portrait_portrait_picture)}, dialogListener).show();
                    break;

                case R.id.goodstrack_addgoods_goodsCode:                                                        //物品编号

                    // Without both permissions the scan is not started. The scanner's own request
                    // code is reused as the permission request code, so onRequestPermissionsResult
                    // can relaunch this same scan after a grant.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (AddGoodsBindActivity.this.checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},flagConstants.GoodsTrack_Bind_Scanner_GoodsCode);                //获取权限（如果没有取得权限，就去提示用户开启）
                            return;
                        }
                    }
                    Intent scanner = new Intent(AddGoodsBindActivity.this, CameraScanningActivity.class);       //（调用扫一扫主界面）
                    // scannerType tells the scanner which field is being filled; the same value is
                    // the request code that onActivityResult uses to choose between goodsCode and
                    // eTagCode.
                    scanner.putExtra("scannerType", flagConstants.GoodsTrack_Bind_Scanner_GoodsCode);
                    startActivityForResult(scanner,flagConstants.GoodsTrack_Bind_Scanner_GoodsCode);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.goodstrack_addgoods_eTagCode:                                                         //绑定的E-Tag编号
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (AddGoodsBindActivity.this.checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED || AddGoodsBindActivity.this.checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},flagConstants.GoodsTrack_Bind_Scanner_EtagCode);                    //获取权限（如果没有取得权限，就去提示用户开启）
                            return;
                        }
                    }
                    Intent scanner2 = new Intent(AddGoodsBindActivity.this, CameraScanningActivity.class);       //（调用扫一扫主界面）
                    scanner2.putExtra("scannerType", flagConstants.GoodsTrack_Bind_Scanner_EtagCode);
                    startActivityForResult(scanner2,flagConstants.GoodsTrack_Bind_Scanner_EtagCode);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.goodstrack_addgoods_submit:                                                           //提交

                    // Both codes are mandatory; the first empty one shows its hint toast and ends
                    // the submit without contacting the server.
                    if (goodsCode.getText().toString().isEmpty()) {
                        Toast.makeText(AddGoodsBindActivity.this, getString(R.string.goodstrack_addgoods_goodscode_hint), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (eTagCode.getText().toString().isEmpty()) {
                        Toast.makeText(AddGoodsBindActivity.this, getString(R.string.goodstrack_addgoods_etagcode_hint), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, String> goodsInfo = new HashMap<>();
                    goodsInfo.put("goodsCode", goodsCode.getText().toString());                     //物品编号
                    goodsInfo.put("eTagCode", eTagCode.getText().toString());                       //绑定的E-Tag编号
                    // ArrayList.toString renders ids such as 12 and 15 as "[12, 15]", and an empty
                    // list as "[]"; the presenter parses this string back into a JSONArray.
                    goodsInfo.put("attachmentIdArr", attachmentIdArr.toString() != null ? attachmentIdArr.toString() : "");
                    mPresenter.bindGoodsEtag(goodsInfo);
                    break;
            }
        }
    };

    /**
     * Handles the photo-source chooser: which 0 starts the gallery picker, and which 1 starts a
     * camera capture into a newly created file.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    Log.d(TAG,"------url-----"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                    dialog.dismiss();
                    break;
                case 1:
                    // If either permission is missing, the dialog closes and the capture is
                    // resumed in onRequestPermissionsResult under PERMISSION_CAMERA_REQUEST_CODE.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_CAMERA_REQUEST_CODE);
                            dialog.dismiss();
                            return;
                        }
                    }
                    Intent takePictureIntent = new Intent(ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no installed app can take the photo, and
                    // in that case nothing is started.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = BitmapUtil.createImageFile(AddGoodsBindActivity.this);
                                // Stored before the camera starts, since onActivityResult and a
                                // possible recreation of the activity both depend on it.
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException ex) {
                                Log.e(TAG, "createImageFile failed", ex);
                                Toast.makeText(AddGoodsBindActivity.this, getString(R.string.image_save_fail), Toast.LENGTH_SHORT).show();
                            }
                            // If the file could not be created, no capture starts and the user is
                            // told so.
                            if (photoFile != null) {
                                // The camera app is given a content URI from the FileProvider
                                // instead of a raw file path.
                                Uri photoURI = FileProvider.getUriForFile(AddGoodsBindActivity.this, FILE_AUTHORITY_URL, photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                            }
                        }
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void createSuccess() {
        Log.d(TAG, "-----------createSuccess()-----------");
        Toast.makeText(AddGoodsBindActivity.this, getString(R.string.goodstrack_add_bindsucess), Toast.LENGTH_LONG).show();                   //Toast提示
        // RESULT_OK tells the launching screen that a binding was created before this screen
        // closes.
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending capture survives recreation.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Stays null unless the picker or the camera produced a file, so cancelled or unrelated
        // results upload nothing.
        File attache = null;

        // The scanner is expected to always return the "bindGoodsScanner" extra on success.
        if ((requestCode == flagConstants.GoodsTrack_Bind_Scanner_GoodsCode && resultCode == RESULT_OK)) {
            if (!intent.getStringExtra("bindGoodsScanner").isEmpty()) {
                goodsCode.setText(intent.getStringExtra("bindGoodsScanner"));
            }

        }else if((requestCode == flagConstants.GoodsTrack_Bind_Scanner_EtagCode && resultCode == RESULT_OK)){
            if (!intent.getStringExtra("bindGoodsScanner").isEmpty()) {
                eTagCode.setText(intent.getStringExtra("bindGoodsScanner"));
            }

        }else {
            // Every result that is not a successful scan lands here, including cancelled scans,
            // which match no case and leave attache null.
            switch (requestCode) {
                case REQUEST_CODE_PICK_FILE:
                    if (resultCode == RESULT_OK)
                        attache = BitmapUtil.getPictureByPhoto(AddGoodsBindActivity.this, intent);
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    if (resultCode == RESULT_OK) {
                        attache = BitmapUtil.getPictureByCamera(AddGoodsBindActivity.this, mCurrentPhotoPath);
                    }
                    break;
            }
            // The limit counts photos already confirmed by the server. A file chosen while five
            // are shown is not uploaded; a dialog explains the limit instead.
            if (photoList.size() < ORDER_MAX_ADDED_ITEM) {
                if (attache != null) {
                    Log.d(TAG, "Added File URI: " + attache.getPath());
                    Log.d(TAG, "Added File 大小: " + attache.length() / 1024);
                    mPresenter.uploadAttachment(attache);
                }
            } else if (attache != null) {
                new AlertDialog.Builder(AddGoodsBindActivity.this).setMessage(R.string.goodstrack_add_attach_limit).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch needs two results, CAMERA then WRITE_EXTERNAL_STORAGE in the order they were
        // requested, and both must be granted; otherwise a permission-denied toast is shown and
        // nothing is launched.
        if (requestCode == flagConstants.GoodsTrack_Bind_Scanner_EtagCode) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                // Relaunches the E-Tag scan exactly as the click handler would have.
                Intent scanner = new Intent(AddGoodsBindActivity.this, CameraScanningActivity.class);
                scanner.putExtra("scannerType", flagConstants.GoodsTrack_Bind_Scanner_EtagCode);
                startActivityForResult(scanner, flagConstants.GoodsTrack_Bind_Scanner_EtagCode);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                Toast.makeText(this, getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == flagConstants.GoodsTrack_Bind_Scanner_GoodsCode) {
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Log.d(TAG, "已获得授权！");
                Intent scanner = new Intent(AddGoodsBindActivity.this, CameraScanningActivity.class);
                scanner.putExtra("scannerType", flagConstants.GoodsTrack_Bind_Scanner_GoodsCode);
                startActivityForResult(scanner,flagConstants.GoodsTrack_Bind_Scanner_GoodsCode);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }else{
                Toast.makeText(this, getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Log.d(TAG, "已获得授权！");
                // Repeats the capture setup from dialogListener, since the chooser dialog was
                // already dismissed when the permissions were requested.
                Intent takePictureIntent = new Intent(ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = BitmapUtil.createImageFile(AddGoodsBindActivity.this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        Log.e(TAG, "createImageFile failed", ex);
                        Toast.makeText(AddGoodsBindActivity.this, getString(R.string.image_save_fail), Toast.LENGTH_SHORT).show();
                    }
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(AddGoodsBindActivity.this, FILE_AUTHORITY_URL, photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                    }
                }

            }else{
                Toast.makeText(this, getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by the presenter on the main thread after a successful upload. The object needs
     * attachmentInfo with attachmentPath and attachmentId; if a key is missing, the JSONException
     * is only printed.
     */
    @Override
    public void setAttachmentInfo(JSONObject object) {              //自定义返回数据
        Log.d(TAG, "-----------setAttachmentInfo()-----------");
        try {
            JSONObject objectAttachmentInfo = object.getJSONObject("attachmentInfo");

            Map<String, String> map = new LinkedHashMap<>();
            map.put("portrait", objectAttachmentInfo.getString("attachmentPath"));                //用于URL

            // Checked again because several uploads can be started while fewer than five photos
            // are shown; a response that arrives once five are present is dropped and its id is
            // not recorded.
            if (photoList.size() >= ORDER_MAX_ADDED_ITEM) {
                Toast.makeText(AddGoodsBindActivity.this,getResources().getString(R.string.goodstrack_add_attach_limit),Toast.LENGTH_SHORT).show();
                return;
            } else {
                photoList.add(map);                                                                     //加入最新一张
            }

            //初始化ItemDetails（物品图片附件）
            MyFieldCardAddedFileGridviewAdapter adapterPhoto = new MyFieldCardAddedFileGridviewAdapter(AddGoodsBindActivity.this, photoList);
            adapterPhoto.setMaxItems(ORDER_MAX_ADDED_ITEM);                                             //设置gridView最大的Item数
            // The grid is resized to the current photo count before the new adapter is attached.
            GridViewUtil.setGridView(this, photoList, photolistview, 70);
            photolistview.setAdapter(adapterPhoto);                                                 //刷新gridview图片列表

            adapterPhoto.setOnDeleteListener(new MyFieldCardAddedFileGridviewAdapter.OnDeleteListener(){         //接口回调，执行onDeleteClick方法

                @Override
                public void OnDeleteClick(int position) {
                    // The grid position lines up with attachmentIdArr because every accepted
                    // upload appends to photoList and to attachmentIdArr in this same method.
                    attachmentIdArr.remove(position);                                                           //按下标从集合中删除已上传的附件id
                    Log.d(TAG, "上传的附件参数：" + attachmentIdArr);
                }
            });

            //把每次上传附件成功的id放进一个ArrayList<String>中用来（附件图片）
            attachmentIdArr.add(objectAttachmentInfo.getString("attachmentId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AddGoodsBindActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        // onCreate calls this with a new presenter before any click listener is attached.
        mPresenter = presenter;
    }
}
