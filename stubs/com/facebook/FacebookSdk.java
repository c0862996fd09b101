// Stand-in for com.facebook.FacebookSdk (the social SDK, facebook-core, is not served by any
// registry here): only getApplicationContext, which the loyalty barcode screen uses for a toast.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * The running application's context, asked of the framework's current application (the real
     * SDK keeps the one it was initialised with). Null if no application is running.
     */
    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? ((Context) app).getApplicationContext() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
