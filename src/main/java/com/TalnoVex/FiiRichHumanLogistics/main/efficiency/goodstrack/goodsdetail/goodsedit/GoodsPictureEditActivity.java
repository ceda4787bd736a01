/*
 * Screen for managing a goods item's pictures: it shows attachments in a grid, lets the user
 * choose some to delete, and adds new ones from the gallery or the camera. onCreate wires the
 * views, attaches a presenter and calls its start(); setGoodsTrackDetail, from the view contract,
 * rebuilds the grid adapter from a reply, and setAttachmentInfo restarts the presenter after a
 * change. Tapping the first grid position opens a two-item chooser whose listener either opens the
 * gallery or, once camera and storage permissions are held, launches the camera into a
 * FileProvider file whose path is kept in mCurrentPhotoPath. onActivityResult turns either result
 * into a File and hands it to the presenter's uploadAttachment while the grid count allows.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackPictureAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.GridViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPictureEditActivity extends MainApplication implements GoodsPictureEditActivity_Contract.View {

    private static final String TAG = "[FMP]" + GoodsPictureEditActivity.class.getSimpleName();

    private GoodsPictureEditActivity_Contract.Presenter mPresenter;
    /**
     * Replaced on each setGoodsTrackDetail; its state map is read by the delete button, and both
     * the delete handler and onActivityResult read this field, so they rely on the grid having
     * been filled first.
     */
    private MyGoodsTrackPictureAdapter myAdapter;
    private GridViewForScroll gridView;
    /**
     * Absolute path of the file the camera writes into; set just before the camera is launched,
     * read back in onActivityResult, and carried across recreation through the saved state bundle.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else because the activity may be recreated while the camera app
        // is in front, and onActivityResult then needs the path to find the photo.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.fragment_goodstrack_detail_pictureedit);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The presenter has to be set before start() runs at the end of onCreate; the constructor
        // gets this activity both as context and as view.
        setPresenter(new GoodsPictureEditActivity_Presenter(this, this));

        TextView delete = findViewById(R.id.goodstrack_picture_edit_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<Integer, Boolean> isSelected = myAdapter.state;
                ArrayList<String> attachmentIds = new ArrayList<>();
                for(int i = 0; i< myAdapter.getCount(); i++){
                    // Any position with an entry in the state map is taken, whatever Boolean it
                    // holds; positions with no entry return null and are skipped.
                    if (isSelected.get(i) != null){
                        // Items built by setGoodsTrackDetail are LinkedHashMaps, a HashMap
                        // subclass, so the cast holds for them, and the server's goodsAttachmentId
                        // is read back under the attachmentId key.
                        attachmentIds.add(
                                (String)((HashMap)myAdapter.getItem(i)).get("attachmentId"));
                    }
                }
                // With nothing chosen, no request is sent and a hint toast shows instead.
                if (attachmentIds.size() != 0){
                    mPresenter.deletePicture(attachmentIds);
                }else{
                    Toast.makeText(GoodsPictureEditActivity.this, getString(R.string.goodstrack_picture_edit_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        gridView =  findViewById(R.id.goodstrack_picture_edit_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first grid position reacts to taps; the chooser's item indices 0 and 1
                // are what dialogListener switches on.
                if(position == 0){
                    new AlertDialog.Builder(GoodsPictureEditActivity.this)
                            .setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera)
                                            ,getString(R.string.portrait_portrait_picture)}
                                    , dialogListener)
                            .show();
                }
            }
        });

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the photo path lets a recreated activity still find the camera output.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setGoodsTrackDetail(JSONObject object) {
        Log.d(TAG, "-----------setGoodsTrackDetail()-----------");
        try {
            // Both goodsTrackDetailInfo and goodsAttachmentList must be present; a missing one
            // throws, the catch only prints it, and the previous adapter stays in place.
            JSONObject object1 = object.getJSONObject("goodsTrackDetailInfo");
            Log.d(TAG, "物品详情信息 " + object1.toString());
            JSONArray array = object.getJSONArray("goodsAttachmentList");
            ArrayList<Map<String, String>> attachinfo = new ArrayList<>();
            // An empty array skips the loop and still installs an adapter over an empty list.
            if (array.length() > 0) {
                Log.d(TAG, "物品详情信息 " + array.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object2 = array.getJSONObject(i);
                    // Each attachment becomes a four-key LinkedHashMap, with goodsAttachmentId
                    // stored as attachmentId; a missing field in any element throws and aborts the
                    // whole list.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("attachmentPath", object2.getString("attachmentPath"));
                    map.put("attachmentContent", object2.getString("attachmentContent"));
                    map.put("attachmentType", object2.getString("attachmentType"));
                    map.put("attachmentId", object2.getString("goodsAttachmentId"));
                    attachinfo.add(map);
                    Log.d(TAG, "物品详情信息 " + map.toString());
                }
            }
            // A new adapter replaces the old one, so the delete handler then reads the state map
            // of this new instance.
            myAdapter = new MyGoodsTrackPictureAdapter(this, attachinfo);
            gridView.setAdapter(myAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getGoodsCode() {
        // Returns null if the starting intent carried no goodsCode extra.
        return getIntent().getStringExtra("goodsCode");
    }

    @Override
    public void setAttachmentInfo() {
        // Re-runs the presenter's start() to reload, and sets RESULT_OK so an activity that
        // started this one for a result gets that code when this one finishes.
        if (mPresenter != null) {
            mPresenter.start();
        }
        setResult(RESULT_OK);
    }

    @Override
    public void setPresenter(GoodsPictureEditActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

// --------------------------------starting change picture----------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // file stays null on a cancelled result or an unknown request code, so nothing is uploaded
        // in those cases.
        File file = null;
        switch (requestCode){
            case flagConstants.ADD_FILE_PICTURE:
                if (resultCode == RESULT_OK){
                    file = BitmapUtil.getPictureByPhoto(this, data);
                }
                break;
            case flagConstants.ADD_CAMERA_PICTURE:
                if (resultCode == RESULT_OK){
                    // The photo is read from mCurrentPhotoPath, the file EXTRA_OUTPUT pointed the
                    // camera at, not from the result intent.
                    file = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                }
                break;
            default:
    }
        // The count less one is compared with 5: with 6 entries it gives 5, not below 5, so the
        // limit dialog shows, while 5 entries give 4 and allow the upload. The branch depends on
        // the count alone, so the dialog can show even when no file came back.
        if (myAdapter.getCount() - 1 < 5) {
            if (file != null) {
                Log.d(TAG, "Added File URI: " + file.getPath());
                Log.d(TAG, "Added File 大小: " + file.length() / 1024);
                mPresenter.uploadAttachment(file);
            }
        }else{
            new AlertDialog.Builder(this)
                    .setMessage(R.string.goodstrack_add_attach_limit)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE){
            // Results follow the request order, camera then write storage, so both indices must be
            // granted; a shorter array, as when the request is interrupted, counts as refused.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Log.d(TAG,"已获得授权！");
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A null from resolveActivity means no app handles image capture; then nothing is
                // launched and no message shows.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // If createImageFile throws, the toast reports it and photoFile stays
                        // null, which skips the launch.
                        photoFile = BitmapUtil.createImageFile(this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        Log.e(TAG, "createImageFile failed", ex);
                        Toast.makeText(this, getString(R.string.image_save_fail), Toast.LENGTH_SHORT).show();
                    }
                    if (photoFile != null) {
                        // The authority string must match the provider declared in the app
                        // manifest, or getUriForFile throws IllegalArgumentException.
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                photoFile);
                        // EXTRA_OUTPUT makes the camera write the full picture into this file
                        // instead of returning it in the result intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, flagConstants.ADD_CAMERA_PICTURE);
                    }
                }
            }else{
                Toast.makeText(this,getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        }
    }

    //-------------------------------AlertDialog Interface---------------------------------
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's index in the chooser built in onCreate.
            switch (which) {
                case 0:
                    //访问系统相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG,"------url-----"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, flagConstants.ADD_FILE_PICTURE);
                    dialog.dismiss();
                    break;
                // Before Android 6.0 the permission check is skipped, since runtime permissions
                // start there; otherwise a missing camera or storage permission sends a request
                // whose answer arrives in onRequestPermissionsResult, which then launches the
                // camera itself.
                case 1:
                    //访问系统相机
                    //检查是否有相机和写权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        // 没有权限，申请权限。
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);
                    } else {
                        // 有权限，进行启动相机。
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = BitmapUtil.createImageFile(GoodsPictureEditActivity.this);
                                    // The path is stored before launch so onActivityResult can
                                    // load the photo; the same steps run in
                                    // onRequestPermissionsResult for the just-granted case.
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException ex) {
                                    Log.e(TAG, "createImageFile failed", ex);
                                    Toast.makeText(GoodsPictureEditActivity.this, getString(R.string.image_save_fail), Toast.LENGTH_SHORT).show();
                                }
                                if (photoFile != null) {
                                    Uri photoURI = FileProvider.getUriForFile(GoodsPictureEditActivity.this,
                                            "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                            photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(takePictureIntent, flagConstants.ADD_CAMERA_PICTURE);
                                }
                            }
                        }
                    }

                    // Dismissed in both branches, including right after a permission request.
                    dialog.dismiss();
                    break;
            }
        }
    };

}
