package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/* ****************************************************************
* 代码说明：-二维码-
*      需要传入信息（"qrCodeInfo"）：标题，二维码内容，其后各项为二维码下方的说明（可无）
*      例：团队二维码（标题，邀请码）；物品二维码（标题，网址，提示）；
*          访客二维码（标题，二维码，申请码，开始时间，公司，地点）。
* ***************************************************************/
public class POQRCodeActivity extends MainApplication {
    private static final String TAG = "[FMP]" + POQRCodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_organization_qrcode);

        ArrayList<String> list = getIntent().getStringArrayListExtra("qrCodeInfo");
        Log.d(TAG, "上页传输信息：" + list);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(list.get(0));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ImageView image = findViewById(R.id.organization_qrcode_image);
        TextView text = findViewById(R.id.organization_qrcode_text);

        // Two thirds of the screen's width, in pixels.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        Bitmap bitmap = createQRCode(list.get(1), size);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }

        if (list.size() > 2) {
            text.setText(TextUtils.join("\n", list.subList(2, list.size())));
        } else {
            text.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A black on white QR code of the content, size x size pixels; null when zxing cannot encode it.
     */
    private Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "生成二维码失败 " + e);
            return null;
        }
    }
}
