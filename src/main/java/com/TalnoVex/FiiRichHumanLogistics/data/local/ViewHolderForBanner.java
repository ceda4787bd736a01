package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zhpan.viewpager.holder.ViewHolder;

/**
 * One page of the efficiency tab's banner: a picture loaded from the ad's adPicPath.
 */
public class ViewHolderForBanner implements ViewHolder<String> {
    private static final String TAG = "[FMP]" + ViewHolderForBanner.class.getSimpleName();

    private ImageView mImageView;

    @Override
    public View createView(ViewGroup parent, Context context, int position) {
        mImageView = new ImageView(context);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, String data, int position, int size) {
        Log.d(TAG, "广告图片 " + (position + 1) + "/" + size + "：" + data);
        // An empty path leaves the page blank; Picasso refuses an empty path.
        if (data != null && !data.isEmpty()) {
            Picasso.with(context).load(data).into(mImageView);
        }
    }
}
