// Stand-in for the Getui push SDK's GTNotificationMessage: a notification-type message passed to
// GTIntentService.onNotificationMessageArrived/Clicked. Here it is a plain holder of the fields
// the app logs.
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private String appid;
    private String taskId;
    private String messageId;
    private String pkgName;
    private String clientId;
    private String title;
    private String content;

    public GTNotificationMessage() {
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
