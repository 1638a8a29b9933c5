package com.ralnonex.data.lib.util;

import de.greenrobot.event.EventBus;

/**
 * Wrapper class of the event bus used in our code base.
 * <p></p>
 * The EventBus is an alternative to Android's BroadcastIntents with additional
 * specialized features. At its core, The EventBus is a delivery service for Java objects.
 * Cited from {@link https://github.com/greenrobot/EventBus}
 */
public class BusUtils {

    private static EventBus eventBus;

    /**
     * Constructor
     */
    private BusUtils() {
        // utility class
    }

    /**
     * Get the default Event Bus.
     *
     * @return The event bus.
     */
    public static synchronized EventBus getEventBus() {
        // Built on first use and then reused, so every caller posts and subscribes on this one
        // instance, not EventBus.getDefault(). Posting with no subscriber logs nothing and sends
        // no NoSubscriberEvent.
        if (eventBus == null) {
            eventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        }
        return eventBus;
    }

    /**
     * Post the event to the bus.
     *
     * @param event The event to post
     */
    public static void post(Object event) {
        getEventBus().post(event);
    }

    /**
     * Post a sticky event.
     *
     * @param event The event to post
     */
    public static void postSticky(Object event) {
        // A sticky event stays on the bus until removeStickyEvent is called.
        getEventBus().postSticky(event);
    }

    /**
     * Remove a sticky event.
     *
     * @param event The event to remove.
     */
    public static void removeStickyEvent(Object event) {
        getEventBus().removeStickyEvent(event);
    }

    /**
     * Remove the sticky event of the given type.
     *
     * @param eventType The class of the event to remove.
     */
    public static void removeStickyEvent(Class<?> eventType) {
        getEventBus().removeStickyEvent(eventType);
    }
}
