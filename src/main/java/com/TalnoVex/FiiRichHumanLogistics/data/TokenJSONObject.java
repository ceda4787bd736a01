/*
 * Builds a JSONObject of shared identification fields: the token, device id and local app version
 * from PreferencesUtil, an osType of 1, and, when stored, the latitude, longitude and area name
 * from the app's location content provider. The constructor only keeps the Context. Each call to
 * getTokenVersionObject builds a fresh object and queries the provider again.
 */
package com.TalnoVex.FiiRichHumanLogistics.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenJSONObject {
    private Context mContext;

    public TokenJSONObject(Context context) {
        mContext = context;
    }


    /**
     * @return token 和 版本 信息
     */
    public JSONObject getTokenVersionObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", PreferencesUtil.getToken(mContext));
            jsonObject.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            jsonObject.put("osType", 1);
            jsonObject.put("appVersionNo", PreferencesUtil.getLocalVersion(mContext));
            String  lat = "",lon = "",areaName = "";

            Uri uri = Uri.parse("content://com.TalnoVex.FiiRichHumanLogistics.provider/location/1");
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // If the cursor holds several rows, each row overwrites the previous values, so
                // the last row wins.
                while (cursor.moveToNext()) {
                    lat = cursor.getString(cursor.getColumnIndex("lat"));
                    lon = cursor.getString(cursor.getColumnIndex("lon"));
                    areaName = cursor.getString(cursor.getColumnIndex("areaName"));
                }
                cursor.close();
            }
            //如果能够获取到地址信息则就藏进去，不能拿到就不上传
            if (!lat.isEmpty()) {
                jsonObject.put("lat", Double.valueOf(lat));
                jsonObject.put("lon", Double.valueOf(lon));
                jsonObject.put("areaName", areaName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
