/*
 * Self-rescheduling Handler. Once running is true, sending message 1 starts a cycle in which each
 * delivery calls the callback on the looper's thread and posts the next message interval ms later.
 */
package com.elsavia.service.detect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Periodic timer: while running, message 1 calls back every interval ms.
 */
public class TimerHandler extends Handler {

    public interface TimerCallback {
        void onTimer();
    }

    static final long DEFAULT_INTERVAL = 60000L;

    public volatile boolean running = false;
    public long interval = DEFAULT_INTERVAL;
    private final TimerCallback callback;

    public TimerHandler(Looper looper, TimerCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // running must be set before the first message is sent, or that message is dropped.
        if (msg.what != 1 || !running) {
            return;
        }
        callback.onTimer();
        // running is checked again after the callback, so a cancel made inside the callback stops
        // the cycle. interval is read at each reschedule.
        if (running) {
            sendEmptyMessageDelayed(1, interval);
        }
    }

    public void cancel() {
        running = false;
        removeMessages(1);
    }
}
