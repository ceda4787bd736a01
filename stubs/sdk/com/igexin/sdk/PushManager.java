// Stand-in for the Getui push SDK's PushManager. Here it only remembers the push service class
// and the intent service class the app registers, and can hand a pass-through message to a new
// instance of the registered intent service (that is how tests push a message).
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and the push service class; nothing is started. */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = appContextOf(context);
        this.pushServiceClass = userServiceClass;
    }

    /** Keeps the class that later receives messages through {@link #dispatchTransmitMessage}. */
    public synchronized void registerPushIntentService(Context context,
            Class<? extends GTIntentService> userIntentServiceClass) {
        if (this.context == null) {
            this.context = appContextOf(context);
        }
        this.intentServiceClass = userIntentServiceClass;
    }

    /**
     * Not part of the app's calls: hands a pass-through message to the registered intent service.
     * A new instance of that service is created, attached to the given context (or, when it is
     * null, to the context kept at initialize/register time), and its onReceiveMessageData is
     * called on the calling thread with that context.
     *
     * @return false when no intent service has been registered, true once it has been called
     */
    public boolean dispatchTransmitMessage(Context context, GTTransmitMessage message) {
        Class<? extends GTIntentService> serviceClass;
        Context target;
        synchronized (this) {
            serviceClass = intentServiceClass;
            target = context != null ? context : this.context;
        }
        if (serviceClass == null) {
            return false;
        }
        if (target == null) {
            throw new IllegalStateException("no context to attach " + serviceClass.getName() + " to");
        }
        GTIntentService service;
        try {
            java.lang.reflect.Constructor<? extends GTIntentService> constructor =
                    serviceClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            service = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
        service.attachContext(target);
        service.onReceiveMessageData(target, message);
        return true;
    }

    private static Context appContextOf(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
