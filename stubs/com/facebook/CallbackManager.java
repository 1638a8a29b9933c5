// Stand-in for the Facebook SDK's CallbackManager, not the vendor's code: hands an activity
// result for a pending Facebook login back to its callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
