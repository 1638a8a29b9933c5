// Stand-in for Answers (Crashlytics), not the vendor's code: events are recorded on this device
// and sent nowhere.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers instance = new Answers();
    private final List<AnswersEvent> events = new ArrayList<AnswersEvent>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        record(event);
    }

    public synchronized void logPurchase(PurchaseEvent event) {
        record(event);
    }

    private void record(AnswersEvent event) {
        events.add(event);
        Log.d("Answers", event.toString());
    }

    public synchronized List<AnswersEvent> getLoggedEvents() {
        return new ArrayList<AnswersEvent>(events);
    }
}
