package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

/**
 * The layer drawn over the full-screen image viewer: a save button at the bottom right. It keeps
 * the address of the picture on screen (the caller updates it on each page change) and hands the
 * tap to its listener, which checks the storage permission and then downloads that address.
 */
public class ImageOverlayView extends FrameLayout {
    private static final String TAG = "[FMP]" + ImageOverlayView.class.getSimpleName();

    private String downloadUrl;
    private OnDownLoadListener onDownLoadListener;

    public interface OnDownLoadListener {
        void OnClick();
    }

    public ImageOverlayView(Context context) {
        super(context);
        TextView download = new TextView(context);
        download.setText(R.string.image_overlay_download);
        download.setTextColor(Color.WHITE);
        download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        download.setPadding(padding, padding, padding, padding);
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "download: " + downloadUrl);
                if (onDownLoadListener != null) {
                    onDownLoadListener.OnClick();
                }
            }
        });
        addView(download, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Null until the viewer reports a page, so DonwloadSaveImg must accept null.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
        this.onDownLoadListener = onDownLoadListener;
    }
}
