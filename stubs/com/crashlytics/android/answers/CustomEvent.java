// Stand-in for Answers' CustomEvent (Crashlytics), not the vendor's code.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    String getName() {
        return name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }
}
