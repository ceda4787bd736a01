// Stand-in for the Getui push SDK's GTCmdMessage: the result of a command, passed to
// GTIntentService.onReceiveCommandResult. The app reads nothing from it, so here it is empty.
package com.igexin.sdk.message;

public class GTCmdMessage {

    public GTCmdMessage() {
    }
}
