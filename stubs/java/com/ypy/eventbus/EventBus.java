/*
 * Stand-in for the ypy EventBus library (EventBus 2 style), not the real library: a small working
 * replacement written for this app. A subscriber's public one-argument methods whose names start
 * with "onEvent" receive every posted event that is an instance of the argument type.
 * onEventMainThread runs on the main looper (at once when posting there, else posted to it); every
 * other onEvent* method runs on the posting thread. Only the members the app calls.
 */
package com.ypy.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final String METHOD_PREFIX = "onEvent";
    private static final String MAIN_THREAD_METHOD = "onEventMainThread";

    private static volatile EventBus defaultInstance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Registering the same subscriber twice is an error, as in EventBus 2.
     */
    public synchronized void register(Object subscriber) {
        if (isRegistered(subscriber)) {
            // EventBus 2 throws its own EventBusException for a second registration, not
            // IllegalStateException.
            throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
        }
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Every public one-argument method whose name starts with onEvent is taken, even a
            // misspelt one. EventBus 2 accepts only onEvent, onEventMainThread,
            // onEventBackgroundThread and onEventAsync, and throws on any other such name.
            if (method.getName().startsWith(METHOD_PREFIX) && types.length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                subscriptions.add(new Subscription(subscriber, method, types[0],
                        MAIN_THREAD_METHOD.equals(method.getName())));
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        List<Subscription> removed = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscription.active = false;
                removed.add(subscription);
            }
        }
        subscriptions.removeAll(removed);
    }

    public void post(Object event) {
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscription subscription : subscriptions) {
            if (!subscription.eventType.isInstance(event)) {
                continue;
            }
            if (subscription.mainThread && !onMainThread) {
                final Object posted = event;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when unregistered before the main looper got to it.
                        if (subscription.active) {
                            invoke(subscription, posted);
                        }
                    }
                });
            } else {
                invoke(subscription, event);
            }
        }
    }

    private static void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // A subscriber's exception is thrown back to the poster here. EventBus 2 by default
            // logs it instead of throwing.
            throw new RuntimeException("Subscriber " + subscription.subscriber.getClass() + " failed on "
                    + event.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final boolean mainThread;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, Class<?> eventType, boolean mainThread) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = eventType;
            this.mainThread = mainThread;
        }
    }
}
