/*
 * Screen that shows the user's own face record and lets them replace the face picture with a
 * camera shot or a gallery image. On create it restores any pending camera file path, attaches a
 * presenter and starts it. The presenter later calls setFaceInfo, which fills the labels, loads
 * the portrait and face picture with Picasso, and uses applicationStatus to pick the status badge
 * and whether the capture controls show. Either picture source ends as a File passed to
 * uploadFacePic; setFacePicSuccess then stores the new path and fetches the record again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the contract's View and as the click listener for the two capture controls.
 */
public class FMFaceActivity extends MainApplication implements FMFaceActivity_Contract.View, View.OnClickListener {

    private static final String TAG = "[FMP]" + FMFaceActivity.class.getSimpleName();
    private TextView name, staffId, group, classInfo, picture, status, cameraTV;
    private LinearLayout camera;
    private ImageView photo;
    private ImageViewForRoundByXfermode portrait;

    /**
     * Absolute path of the file the camera writes into. It is set before the camera is launched
     * and read when the result returns. It is saved in instance state because the activity can be
     * recreated while the camera app is in front.
     */
    private String mCurrentPhotoPath;

    private FMFaceActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the presenter starts, so a camera result delivered after recreation
        // still finds its file.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        setContentView(R.layout.fragment_mine_face);

        // The activity passes itself as both context and view, and registers the presenter through
        // setPresenter.
        setPresenter(new FMFaceActivity_Presenter(this, this));

        initView();

        // start() runs after initView, so any view the presenter updates already has its fields
        // bound.
        if (mPresenter != null) mPresenter.start();
    }

    private void initView() {
        initToolbar();

        name = findViewById(R.id.face_name);
        staffId = findViewById(R.id.face_staffId);
        group = findViewById(R.id.face_group);
        classInfo = findViewById(R.id.face_class);
        picture = findViewById(R.id.face_picture);
        photo = findViewById(R.id.face_photo);
        portrait = findViewById(R.id.face_portrait);
        camera = findViewById(R.id.face_camera);
        cameraTV = findViewById(R.id.face_camera_tv);
        status = findViewById(R.id.face_status);

        // Only these two views get this listener, which matches the two ids handled in onClick.
        camera.setOnClickListener(this);
        picture.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title is blanked and the up arrow is shown; the arrow arrives as
            // android.R.id.home below.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like the back key instead of navigating to a parent activity.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMFaceActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setFaceInfo(JSONObject jsonObject) {
        // Any missing key throws and jumps to the catch, leaving the fields already set unchanged
        // and skipping the status logic.
        try {
            name.setText(jsonObject.getString("staffName"));

            // A blank value or the literal text "null" falls back to the default portrait, which
            // is also used as placeholder and on load error.
            if (!jsonObject.getString("staffPicPath").isEmpty() && !(jsonObject.getString("staffPicPath").equals("null"))) {
                Picasso.with(this).load(jsonObject.getString("staffPicPath")).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
            } else {
                Picasso.with(this).load(R.drawable.mine_portrait).into(portrait);
            }

            group.setText(jsonObject.getString("groupInfo"));
            staffId.setText("(" + jsonObject.getString("staffId") + ")");
            classInfo.setText(jsonObject.getString("classInfo"));

            // The status code decides the badge and controls. "0": signing badge, controls hidden.
            // "1": no badge, controls shown. "2": refuse badge, controls shown with the second
            // labels. "3": no badge, controls shown. "4": processing badge, controls hidden. Any
            // other value leaves the status area and face photo as they were.
            switch (jsonObject.getString("applicationStatus")) {
                case "0":
                    if (!jsonObject.getString("facePath").isEmpty()) {
                        // fit().centerCrop() scales the picture to the photo view's bounds. An
                        // empty facePath shows the default face drawable instead.
                        Picasso.with(this).load(jsonObject.getString("facePath")).fit().centerCrop().placeholder(R.drawable.face_default_photo).error(R.drawable.face_default_photo).into(photo);
                    } else {
                        Picasso.with(this).load(R.drawable.face_default_photo).into(photo);
                    }
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.field_status_signing);
                    status.setTextColor(Color.parseColor("#FF3C7CE7"));
                    status.setBackgroundResource(R.drawable.face_myface_status_signing);

                    camera.setVisibility(View.GONE);
                    picture.setVisibility(View.GONE);

                    break;
                case "1":
                    if (!jsonObject.getString("facePath").isEmpty()) {
                        Picasso.with(this).load(jsonObject.getString("facePath")).fit().centerCrop().placeholder(R.drawable.face_default_photo).error(R.drawable.face_default_photo).into(photo);

                        // When a face already exists, the controls switch to the second labels, as
                        // in case "2".
                        cameraTV.setText(getString(R.string.face_camera2));
                        picture.setText(getString(R.string.face_picture2));
                    } else {
                        status.setVisibility(View.GONE);

                        Picasso.with(this).load(R.drawable.face_default_photo).into(photo);
                    }
                    status.setVisibility(View.GONE);

                    camera.setVisibility(View.VISIBLE);
                    picture.setVisibility(View.VISIBLE);

                    break;
                case "2":
                    if (!jsonObject.getString("facePath").isEmpty()) {
                        Picasso.with(this).load(jsonObject.getString("facePath")).fit().centerCrop().placeholder(R.drawable.face_default_photo).error(R.drawable.face_default_photo).into(photo);
                    } else {
                        Picasso.with(this).load(R.drawable.face_default_photo).into(photo);
                    }
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.field_status_refuse);
                    status.setTextColor(Color.parseColor("#FFED7A28"));
                    status.setBackgroundResource(R.drawable.face_myface_status_refuse);

                    camera.setVisibility(View.VISIBLE);
                    picture.setVisibility(View.VISIBLE);

                    cameraTV.setText(getString(R.string.face_camera2));
                    picture.setText(getString(R.string.face_picture2));

                    break;
                case "3":
                    if (!jsonObject.getString("facePath").isEmpty()) {
                        Picasso.with(this).load(jsonObject.getString("facePath")).fit().centerCrop().placeholder(R.drawable.face_default_photo).error(R.drawable.face_default_photo).into(photo);
                    } else {
                        Picasso.with(this).load(R.drawable.face_default_photo).into(photo);
                    }
                    status.setVisibility(View.GONE);

                    camera.setVisibility(View.VISIBLE);
                    picture.setVisibility(View.VISIBLE);

                    break;
                case "4":
                    if (!jsonObject.getString("facePath").isEmpty()) {
                        Picasso.with(this).load(jsonObject.getString("facePath")).fit().centerCrop()
                                .placeholder(R.drawable.face_default_photo)
                                .error(R.drawable.face_default_photo)
                                .into(photo);
                    } else {
                        Picasso.with(this).load(R.drawable.face_default_photo).into(photo);
                    }
                    status.setVisibility(View.VISIBLE);
                    status.setText(getString(R.string.field_status_proccessing));
                    status.setTextColor(Color.parseColor("#FF2B9841"));
                    status.setBackgroundResource(R.drawable.face_myface_status_processing);

                    camera.setVisibility(View.GONE);
                    picture.setVisibility(View.GONE);

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFacePicSuccess(JSONObject jsonObject) {
        try {
            // The new path sits at facePicInfo.facePicPath and is saved to preferences before
            // getFaceInfo is called again. If the key is missing, the refetch is skipped.
            PreferencesUtil.setFacePicPath(this, jsonObject.getJSONObject("facePicInfo").getString("facePicPath"));

            // The record is fetched again so setFaceInfo redraws the photo and status for the new
            // upload.
            mPresenter.getFaceInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face_camera:
                // From Android M on, both camera and storage permissions are checked at runtime.
                // If either is missing, both are requested, and the capture resumes in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);
                    } else {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    // The output file is created before the camera starts, and its
                                    // path is kept so onActivityResult can read the captured image
                                    // back.
                                    photoFile = BitmapUtil.createImageFile(this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException e) {
                                    Log.e(TAG, "createImageFile failed", e);
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // The authority must match a FileProvider declared in the
                                    // manifest, or getUriForFile throws. A content URI is needed
                                    // to share the file with the camera app.
                                    Uri photoURI = FileProvider.getUriForFile(this,
                                            "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                            photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    takePictureIntent.putExtra("camerasensortype", 2);
                                    startActivityForResult(takePictureIntent, flagConstants.ADD_CAMERA_PICTURE);
                                }
                            }
                        }
                    }
                } else {
                    // Below M, permissions are granted at install time, so the camera launches
                    // directly through the same file-and-URI steps.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = BitmapUtil.createImageFile(this);
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException e) {
                                Log.e(TAG, "createImageFile failed", e);
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                Uri photoURI = FileProvider.getUriForFile(this,
                                        "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                        photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                takePictureIntent.putExtra("camerasensortype", 2);
                                startActivityForResult(takePictureIntent, flagConstants.ADD_CAMERA_PICTURE);
                            }
                        }
                    }
                }
                break;
            case R.id.face_picture:
                // Opens a picker over external images. The chosen item comes back as the result
                // Intent's data, which getPictureByPhoto reads.
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, flagConstants.ADD_FILE_PICTURE);
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the pending capture path survives recreation.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File picFile = null;

        // Each request code turns a RESULT_OK result into a File. A cancelled or failed result
        // leaves picFile null, so nothing is uploaded.
        switch (requestCode) {
            case flagConstants.ADD_CAMERA_PICTURE:
                // The result Intent is not read here, because EXTRA_OUTPUT told the camera to
                // write into the file at mCurrentPhotoPath.
                if (resultCode == RESULT_OK) picFile = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                break;
            case flagConstants.ADD_FILE_PICTURE:
                if (resultCode == RESULT_OK) picFile = BitmapUtil.getPictureByPhoto(this, data);
                break;
        }

        // Single upload point for both sources; the presenter reports back through
        // setFacePicSuccess.
        if (picFile != null) mPresenter.uploadFacePic(picFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE) {
            // Both grants must be present, in the order requested: camera first, then storage. The
            // length check guards the indexing, and an empty result array falls through to the
            // denied toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                //调用相机
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Repeats the capture launch from onClick now that both permissions are granted.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = BitmapUtil.createImageFile(this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException e) {
                        Log.e(TAG, "createImageFile failed", e);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, flagConstants.ADD_CAMERA_PICTURE);
                    }
                }
            } else {
                //没有获得授权
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
            // Once the capture request has been handled, the method returns here.
            return;
        }
    }
}
