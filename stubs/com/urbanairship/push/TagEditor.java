// Stand-in for Urban Airship's TagEditor, not the vendor's code: tag changes applied to the
// channel's tags on this device.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final PushManager pushManager;
    private final Set<String> toAdd = new HashSet<String>();
    private final Set<String> toRemove = new HashSet<String>();

    TagEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagEditor addTag(String tag) {
        toRemove.remove(tag);
        toAdd.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        toAdd.remove(tag);
        toRemove.add(tag);
        return this;
    }

    public void apply() {
        Set<String> tags = pushManager.getTags();
        tags.removeAll(toRemove);
        tags.addAll(toAdd);
        pushManager.setTags(tags);
    }
}
