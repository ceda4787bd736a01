/*
 * Receives callbacks from the push SDK. For each pass-through message it turns the JSON payload
 * into a system notification whose tap opens a back stack of app screens. The payload's "aps"
 * object gives the title and text, and its "extraInfo" object picks the stack: notificationPageId
 * 2 selects a message screen, 1 an efficiency screen, and the group and news ids inside each
 * narrow it further. Each route ends in setNotification, which posts under the tag stored in
 * notificationTag and creates a channel per call on Android O and later. When the SDK supplies a
 * client id, onReceiveClientId stores the context and setNotificationToken posts the id to the
 * server.
 */
package com.TalnoVex.FiiRichHumanLogistics.plug_in.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_Activity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist.VisitorListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.FMAbnormalNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.FMAbnormalStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.care.FMCareActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport.FMFootReportActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.FMOnDutyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail.SignFieldcard_Detail_Activity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeEmployeeActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收个推的消息<br>
 * onReceiveMessageData 处理透传消息并弹出通知<br>
 * onReceiveClientId 接收 cid 并上传<br>
 */


public class DemoIntentService extends GTIntentService {

    /**
     * Context from the most recent callback. onReceiveMessageData and onReceiveClientId assign it
     * before anything reads it, and setNotificationToken depends on that order because it builds
     * its request body from this field.
     */
    private Context mContext;

    /**
     * Tag for the notification being posted, taken from notificationPageId so that message and
     * efficiency notifications with equal ids are kept apart.
     */
    private String notificationTag;

    /**
     * Static, so it is shared by every instance in the process and restarts at 0 with the process.
     * setNotification adds it to the notification id only to form channel ids, and advances it
     * once per posted notification.
     */
    private static int notificationCounter = 0;

    private static final String TAG = "[FMP]" + DemoIntentService.class.getSimpleName();

    /**
     * Only logs the pid; nothing else in the class uses it.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);

    }

    /**
     * Any payload key that a chosen branch needs but cannot find or parse throws JSONException,
     * which jumps to the catch at the end, so no notification is posted. A page id, group id or
     * news id that matches no branch also falls through quietly.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.d(TAG, "----------onReceiveMessageData--------------");

        // Stored before parsing so that every getActivities call and setNotification below work on
        // this callback's context.
        mContext = context;

        byte[] payload = msg.getPayload();
        String payloadString = null;
        // A message without a payload is only logged; nothing is posted.
        if (payload == null) {
            Log.d(TAG, "透传消息 payload = " + "null");
        } else {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            payloadString = new String(payload);
            Log.d(TAG, "透传消息 payload = " + payloadString);
            try {
                JSONObject apsJSONObject = new JSONObject(payloadString).getJSONObject("aps");
                // getString throws if title or content is absent, which stops the message before
                // any routing happens.
                String title = apsJSONObject.getString("title");
                String content = apsJSONObject.getString("content");
                // The same payload string is parsed a second time to reach extraInfo; "aps" and
                // "extraInfo" are sibling keys at the top level.
                JSONObject extraInfo = new JSONObject(payloadString).getJSONObject("extraInfo");
                int id = extraInfo.getInt("notificationPageId");
                // Set before any branch runs and read by setNotification, so it must stay ahead of
                // every setNotification call. For example, page 2 posts with tag "2" and page 1
                // with tag "1", so notify("2", 1) and notify("1", 1) are separate notifications.
                notificationTag = Integer.toString(id);
                Log.d(TAG, "透传消息 id = " + id);
                // Left unassigned on purpose: each branch assigns only the intents it launches.
                Intent pendingIntent, mainIntent, intent;
                Intent[] intents;
                PendingIntent pIntent;

                // Every branch under this page puts MainActivity with extra id 2 and
                // FLAG_ACTIVITY_CLEAR_TOP at the bottom of the stack. Pressing Back from the
                // target screen therefore lands on MainActivity and does not leave the app.
                if (id == 2) { // 消息
                    // Required for page 2. A missing newsGroupId throws before any branch is
                    // chosen.
                    final int newsGroupId = extraInfo.getInt("newsGroupId");

                    if (newsGroupId == 1) {
                        Log.d(TAG, "跳转到出勤率页面");
                        pendingIntent = new Intent(this, FMOnDutyActivity.class);
                        pendingIntent.putExtra("title", "出勤率");

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // getActivities starts the array in order and puts the last element on
                        // top. Here MainActivity sits under FMOnDutyActivity.
                        intents = new Intent[]{mainIntent, pendingIntent};

                        // The system ignores extras when it matches pending intents, so branches
                        // that end on an activity class shared with another notification pass the
                        // notification id as the request code. Otherwise they would share one
                        // PendingIntent and FLAG_UPDATE_CURRENT would overwrite its extras.
                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Posts under notification id 1, the group id. The id passed here also
                        // feeds the channel id in setNotification.
                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 2) {
                        // newsId is read only in groups 2 and 6. Values other than the ones
                        // handled below post nothing.
                        final int newsId = extraInfo.getInt("newsId");

                        if (newsId == 0) {
                            Log.d(TAG, "跳转到脱岗异常通知页面");
                            pendingIntent = new Intent(this, FMAbnormalStatisticsActivity.class);
                            // The mapping is crossed: payload newsId 0 sends extra newsId 1, and
                            // payload newsId 1 sends extra 0 below.
                            pendingIntent.putExtra("newsId", 1);

                            mainIntent = new Intent(this, MainActivity.class);
                            mainIntent.putExtra("id", 2);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intents = new Intent[]{mainIntent, pendingIntent};

                            pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Posts under id 0 with tag "2". Group 6 with newsId 0 posts under the
                            // same tag and id, so whichever arrives later replaces the other in
                            // the tray.
                            setNotification(title, content, mContext, pIntent, newsId);
                        } else if (newsId == 1) {
                            Log.d(TAG, "跳转到未佩戴厂牌异常通知页面");
                            pendingIntent = new Intent(this, FMAbnormalStatisticsActivity.class);
                            pendingIntent.putExtra("newsId", 0);

                            mainIntent = new Intent(this, MainActivity.class);
                            mainIntent.putExtra("id", 2);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intents = new Intent[]{mainIntent, pendingIntent};

                            // Request code 1 gives this route a different code from the newsId 0
                            // route, which opens the same FMAbnormalStatisticsActivity with code
                            // 0.
                            pIntent = PendingIntent.getActivities(mContext, newsId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                            setNotification(title, content, mContext, pIntent, newsId);
                        }
                    } else if (newsGroupId == 3) {
                        Log.d(TAG, "跳转到关怀通知页面");
                        // Care notices carry no extras; the screen receives only the stack below
                        // it.
                        pendingIntent = new Intent(this, FMCareActivity.class);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 4) {
                        Log.d(TAG, "跳转到外勤等待签核通知页面");
                        // Group 4 opens the signature screen with id 1 and pageId 3. Its request
                        // code is 4, the group id.
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 1);
                        pendingIntent.putExtra("pageId", 3);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 5) {
                        Log.d(TAG, "跳转到外勤签核详情页");
                        // Group 5 builds a three-level stack: MainActivity, then the signature
                        // list (id 1, pageId 4), then this detail screen on top. Back therefore
                        // steps from detail to list to MainActivity.
                        intent = new Intent(this, SignFieldcard_Detail_Activity.class);
                        intent.putExtra("signatureType", 1);
                        // extraCode is required only here. Without it the method throws and
                        // nothing is posted.
                        intent.putExtra("applicationCode", extraInfo.getString("extraCode"));

                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 1);
                        pendingIntent.putExtra("pageId", 4);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent, intent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 6) {
                        final int newsId = extraInfo.getInt("newsId");
                        // memberFlag is read before newsId is checked, so group 6 payloads need
                        // both keys even when newsId matches no branch.
                        final int memberFlag = extraInfo.getInt("memberFlag");

                        if (newsId == 0) {
                            Log.d(TAG, "跳转到脱岗异常通知页面");
                            // Unlike group 2, group 6 passes newsId through unchanged as 0, 1 or
                            // 2, together with memberFlag.
                            pendingIntent = new Intent(this, FMAbnormalNoticeActivity.class);
                            pendingIntent.putExtra("newsId", 0);
                            pendingIntent.putExtra("memberFlag", memberFlag);

                            mainIntent = new Intent(this, MainActivity.class);
                            mainIntent.putExtra("id", 2);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intents = new Intent[]{mainIntent, pendingIntent};

                            pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                            setNotification(title, content, mContext, pIntent, newsId);
                        } else if (newsId == 1) {
                            Log.d(TAG, "跳转到闯入禁制区异常通知页面");
                            pendingIntent = new Intent(this, FMAbnormalNoticeActivity.class);
                            pendingIntent.putExtra("newsId", 1);
                            pendingIntent.putExtra("memberFlag", memberFlag);

                            mainIntent = new Intent(this, MainActivity.class);
                            mainIntent.putExtra("id", 2);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intents = new Intent[]{mainIntent, pendingIntent};

                            // Request codes 1 and 2 in the branches for newsId 1 and 2 differ from
                            // the code 0 that the newsId 0 branch uses for the same
                            // FMAbnormalNoticeActivity.
                            pIntent = PendingIntent.getActivities(mContext, newsId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                            setNotification(title, content, mContext, pIntent, newsId);
                        } else if (newsId == 2) {
                            Log.d(TAG, "跳转到超时在勤异常通知页面");
                            pendingIntent = new Intent(this, FMAbnormalNoticeActivity.class);
                            pendingIntent.putExtra("newsId", 2);
                            pendingIntent.putExtra("memberFlag", memberFlag);

                            mainIntent = new Intent(this, MainActivity.class);
                            mainIntent.putExtra("id", 2);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intents = new Intent[]{mainIntent, pendingIntent};

                            pIntent = PendingIntent.getActivities(mContext, newsId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                            setNotification(title, content, mContext, pIntent, newsId);
                        }
                    } else if (newsGroupId == 7) {
                        Log.d(TAG, "跳转到足迹报告页面");
                        // Footprint report: a plain two-level stack with no extras and request
                        // code 0.
                        pendingIntent = new Intent(this, FMFootReportActivity.class);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 8) {
                        Log.d(TAG, "跳转到訪客未签核通知页面");
                        // Groups 8 to 13, 17 and 18 all open FMSignatureActivity with an (id,
                        // pageId) pair: 8→(0,1), 9→(0,2), 10→(2,5), 11→(2,6), 12→(3,7), 13→(3,8),
                        // 17→(4,9), 18→(4,10). Each uses its group id as the request code. Groups
                        // 14 to 16 match no branch.
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 0);
                        pendingIntent.putExtra("pageId", 1);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 9) {
                        Log.d(TAG, "跳转到訪客已签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 0);
                        pendingIntent.putExtra("pageId", 2);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 10) {
                        Log.d(TAG, "跳转到人臉考勤未签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 2);
                        pendingIntent.putExtra("pageId", 5);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 11) {
                        Log.d(TAG, "跳转到人臉考勤已签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 2);
                        pendingIntent.putExtra("pageId", 6);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 12) {
                        Log.d(TAG, "跳转到人臉門禁未签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 3);
                        pendingIntent.putExtra("pageId", 7);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 13) {
                        Log.d(TAG, "跳转到人臉門禁已签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 3);
                        pendingIntent.putExtra("pageId", 8);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 17) {
                        Log.d(TAG, "跳转到人臉圖像未签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 4);
                        pendingIntent.putExtra("pageId", 9);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId == 18) {
                        Log.d(TAG, "跳转到人臉圖像已签核通知页面");
                        pendingIntent = new Intent(this, FMSignatureActivity.class);
                        pendingIntent.putExtra("id", 4);
                        pendingIntent.putExtra("pageId", 10);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, newsGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId);
                    } else if (newsGroupId >= 19 && newsGroupId <= 33) {

                        // Shifted down by 2. Group 19 becomes 17 and group 33 becomes 31. The
                        // shifted value is the newsGroupId extra, the request code and the
                        // notification id, so group 19 posts as notify("2", 17) and replaces a
                        // pending group 17 notification, and group 20 does the same to group 18.
                        final int newsGroupId_ = newsGroupId - 2;
                        Log.d(TAG, "跳转到转到特别通知页面");

                        // Only the value 1 selects the manager screen. Any other value, including
                        // 0, opens the employee screen.
                        int manageFlag = extraInfo.getInt("manageFlag");
                        if (manageFlag == 1) {
                            pendingIntent = new Intent(this, SpecialNoticeActivity.class);
                        } else {
                            pendingIntent = new Intent(this, SpecialNoticeEmployeeActivity.class);
                        }

                        // Both paths send the same String extras, built with "" + int, so the
                        // receiving screens have to read them with getStringExtra. isWebFlag and
                        // webUrl are required in both paths.
                        if (manageFlag == 1) {

                            pendingIntent.putExtra("newsGroupName", "");
                            pendingIntent.putExtra("manageFlag", "" + extraInfo.getInt("manageFlag"));
                            pendingIntent.putExtra("isWebFlag", "" + extraInfo.getInt("isWebFlag"));
                            pendingIntent.putExtra("webUrl", extraInfo.getString("webUrl"));

                            pendingIntent.putExtra("newsGroupId", "" + newsGroupId_);
                            // Only the manager path reads the payload's newsId. The employee path
                            // below sends a fixed "3" and does not need newsId in the payload.
                            pendingIntent.putExtra("newsId", "" + extraInfo.getInt("newsId"));

                        } else {
                            pendingIntent.putExtra("newsGroupName", "");
                            pendingIntent.putExtra("manageFlag", "" + extraInfo.getInt("manageFlag"));
                            pendingIntent.putExtra("isWebFlag", "" + extraInfo.getInt("isWebFlag"));
                            pendingIntent.putExtra("webUrl", extraInfo.getString("webUrl"));

                            pendingIntent.putExtra("newsGroupId", "" + newsGroupId_);
                            pendingIntent.putExtra("newsId", "3");
                        }

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 2);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        // The request code is the shifted group id, so each special-notice group
                        // keeps its own PendingIntent and its extras are not overwritten by
                        // another group's.
                        pIntent = PendingIntent.getActivities(mContext, newsGroupId_, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, newsGroupId_);
                    }
                } else if (id == 1) { // 效率
                    Log.d(TAG, "跳转到效率页面");
                    // Required for page 1. A missing performanceGroupId throws before any route is
                    // chosen.
                    final int performanceGroupId = extraInfo.getInt("performanceGroupId");

                    if (performanceGroupId == 1) {
                        Log.d(TAG, "跳转到外勤打卡页面");
                        pendingIntent = new Intent(this, FieldCard_Content_Activity.class);
                        pendingIntent.putExtra("applicationCode", extraInfo.getString("performanceId"));

                        // Middle layer of a three-level stack: MainActivity, then the attendance
                        // pager (id 2, titled from a string resource), then the field-card detail
                        // on top, whose applicationCode comes from performanceId.
                        intent = new Intent(this, FEAttendancePagerActivity.class);
                        intent.putExtra("id", 2);
                        intent.putExtra("title", getString(R.string.list_outwork));

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, intent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    } else if (performanceGroupId == 2) {

                        Log.d(TAG, "跳转到工作动态页面");
                        // Work dynamics: a two-level stack with no extras and request code 0.
                        pendingIntent = new Intent(this, WorkDynamicsActivity.class);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    } else if (performanceGroupId == 3) {
                        Log.d(TAG, "跳转到来访列表页面");
                        // Visitor list: a two-level stack with no extras and request code 0.
                        pendingIntent = new Intent(this, VisitorListActivity.class);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    } else if (performanceGroupId == 4) {
                        Log.d(TAG, "跳转到人臉考勤列表页面");
                        // Groups 4 and 5 both open FaceApplicationActivity and choose the page
                        // with the notificationPage extra, 0 or 1. Group 5 uses request code 5 so
                        // its extra does not overwrite group 4's under code 0.
                        pendingIntent = new Intent(this, FaceApplicationActivity.class);
                        pendingIntent.putExtra("notificationPage", 0);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    } else if (performanceGroupId == 5) {
                        Log.d(TAG, "跳转到人臉門禁列表页面");
                        pendingIntent = new Intent(this, FaceApplicationActivity.class);
                        pendingIntent.putExtra("notificationPage", 1);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, performanceGroupId, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    } else if (performanceGroupId == 6) {
                        Log.d(TAG, "跳转到人臉圖像資訊页面");
                        // Face image screen: a two-level stack with no extras and request code 0.
                        pendingIntent = new Intent(this, FMFaceActivity.class);

                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("id", 1);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intents = new Intent[]{mainIntent, pendingIntent};

                        pIntent = PendingIntent.getActivities(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    }

                    // This is a separate if, not part of the chain above. Because -1 matches none
                    // of those branches, only this block runs for it.
                    if (performanceGroupId == -1) {
                        Log.d(TAG, "跳转到首页页面");
                        pendingIntent = new Intent(this, MainActivity.class);
                        pendingIntent.putExtra("id", 1);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // A single MainActivity launch through getActivity, so there is no stack
                        // under it. It posts as notify("1", -1). With the counter at 5, the
                        // channel id is Integer.toString(-1 + 5), which is "4".
                        pIntent = PendingIntent.getActivity(mContext, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        setNotification(title, content, mContext, pIntent, performanceGroupId);
                    }
                }
            } catch (JSONException e) {
                // Missing or mistyped fields from any branch end here. The trace is printed,
                // nothing is posted, and the message is dropped.
                e.printStackTrace();
            }
        }

    }

    /**
     * The mContext parameter shadows the field; callers pass the field. id is used both as the
     * notification id and as the base of the channel id.
     */
    private void setNotification(String title, String content, Context mContext, PendingIntent pIntent, int id) {
        Log.d(TAG, "----------setNotification--------------");

        //创建 NotificationManager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the builder constructor that takes no channel. On Android O and later the channel
        // is attached below with setChannelId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext());
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(R.drawable.push_small);
        builder.setWhen(System.currentTimeMillis());
        // The large icon bitmap is decoded again on every notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.push));
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Priority and defaults govern alerting below Android O. From O on, the channel's
        // IMPORTANCE_HIGH governs it instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The pattern starts at once, vibrates 1000 ms, pauses 1000 ms and vibrates 1000 ms again.
        builder.setVibrate(new long[]{0, 1000, 1000, 1000});
        // Tapping the notification fires pIntent and also removes the notification from the tray.
        builder.setAutoCancel(true);

        // The counter is post-incremented, so it moves on after the sum is taken. For example, id
        // 2 with counter 0 gives "2" and leaves the counter at 1, and the next id 2 gives "3".
        // Different pairs can still produce the same string: id 3 with counter 0 also gives "3".
        String channelId = Integer.toString(id + (notificationCounter++));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //添加为适配android o
            // Every channel gets the app name as its user-visible label and high importance, so on
            // Android O and later the channel list grows by one entry for each new channel id.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }

        // The notification id is the value passed in, not the channel id. A later message posted
        // with the same page and id replaces the one still in the tray. For example, news group 1
        // and news group 2 with newsId 1 both post under id 1.
        notificationManager.notify(notificationTag, id, builder.build());
    }

    /**
     * The SDK delivers the client id here. The context has to be stored before
     * setNotificationToken runs, because that method reads mContext.
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d(TAG, "onReceiveClientId -> " + "clientId = " + clientId);
        mContext = context;
        setNotificationToken(clientId);
    }

    /**
     * Online state changes are not handled.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    /**
     * Command results are not handled.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    /**
     * Only logs notifications that the SDK displays itself. Notifications posted by
     * setNotification do not pass through here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    /**
     * Taps on SDK-displayed notifications are only logged. Taps on this class's notifications go
     * straight to their PendingIntent.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    /**
     * Adds the client id under "notificationToken" to the object returned by TokenJSONObject and
     * POSTs it to the server. The outcome is only logged; there is no retry and no status is
     * stored.
     */
    private void setNotificationToken(String notificationToken) {
        Log.d(TAG, "-----------setNotificationToken()-----------");

        // The base request body comes from TokenJSONObject built on mContext. This method adds
        // exactly one key to it.
        JSONObject versionVersionJSONObject = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            // If put throws, the catch only prints the trace and the request below is still sent,
            // without the token.
            versionVersionJSONObject.put("notificationToken", notificationToken);
            Log.d(TAG, "个推上传信息 " + versionVersionJSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is a fixed address held in the code; pointing at another server means
        // changing this constant.
        final String url = "https://api.staffapp.example/Staff_management_app/Home/Notification/setNotificationToken";
        // The server's answer is handled only inside this callback, and both outcomes end in a log
        // line.
        OkHttpUtil.getInstance().doPost(url, versionVersionJSONObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Transport failures are logged and dropped; the id is not queued for a later
                // attempt.
                Log.e(TAG, "获取个推失败 " + e);
            }

            @Override
            public void onResponse(String responseContent) {
                try {
                    JSONObject result = new JSONObject(responseContent);
                    // Only success == 1 counts as accepted; any other value is logged as a
                    // failure. A missing "success" key or a body that is not JSON throws and is
                    // caught below.
                    if (result.getInt("success") == 1) {
                        Log.d(TAG, "获取个推成功 " + responseContent);
                    } else {
                        Log.d(TAG, "获取个推失败 " + result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
