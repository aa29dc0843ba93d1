/*
 * Inner classes for a simple observer: a dispatcher holds listeners in the order they were added
 * and wraps each dispatched value in an event. Because the classes are not static, each one needs
 * an EventPool instance to be created.
 */
package com.mimevan.handring.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands page events (a title, a URL) to the listeners added to a dispatcher.
 */
public class EventPool {

    public class OperateEvent {
        private final Object para;

        OperateEvent(Object para) {
            this.para = para;
        }

        public Object getPara() {
            return para;
        }
    }

    /**
     * A page-event listener; it does nothing until onOperate is overridden.
     */
    public class OperateListener {
        public void onOperate(OperateEvent event) {
        }
    }

    public class EventDispatcher {
        /**
         * Duplicates are kept, so a listener added twice hears each event twice; nothing here
         * removes one.
         */
        private final List<OperateListener> listeners = new ArrayList<OperateListener>();

        public void addListener(OperateListener listener) {
            listeners.add(listener);
        }

        /**
         * Every listener gets the event; a null one is skipped.
         */
        public void dispatch(Object para) {
            for (OperateListener listener : listeners) {
                if (listener != null) {
                    // Each listener gets its own event object carrying the same para.
                    listener.onOperate(new OperateEvent(para));
                }
            }
        }
    }
}
