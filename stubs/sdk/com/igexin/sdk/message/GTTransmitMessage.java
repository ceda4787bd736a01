// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message. Here it only
// carries the payload bytes handed to GTIntentService.onReceiveMessageData.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;

    public GTTransmitMessage() {
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
