package io.yunba.android.manager;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttToken;

/**
 * Stand-in for the YunBa push SDK, which no registry serves. No push server is reached: it reports
 * each subscription to the caller's Paho listener, as a failure
 * when the service was not started first.
 */
public class YunBaManager {
    private static boolean sStarted;

    public static void start(Context context) {
        sStarted = true;
    }

    public static void subscribe(Context context, String[] topics, IMqttActionListener listener) {
        MqttToken token = new MqttToken();
        if (!sStarted) {
            listener.onFailure(token, new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
            return;
        }
        listener.onSuccess(token);
    }
}
