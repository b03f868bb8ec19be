/*
 * Registers a subscriber on the default EventBus only once; repeat calls do nothing, since
 * registering twice makes EventBus throw.
 */
package com.sk.weichat.util;

import de.greenrobot.event.EventBus;

public class EventBusHelper {

    /** 还没订阅时订阅 */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }
}
