// Stand-in for firebase-dynamic-links, which no registry here serves: the data of a long dynamic
// link is read from the link itself, its deep link from the query parameter link and the minimum
// app version from amv.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks {
    private FirebaseDynamicLinks() {
    }

    /** Fails as the real one does when FirebaseApp is not initialized. */
    public static FirebaseDynamicLinks getInstance() {
        FirebaseApp.getInstance();
        return new FirebaseDynamicLinks();
    }

    /** The task's result is null when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.call(Runnable::run, () -> {
            Uri uri = intent.getData();
            String deepLink = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter("link");
            if (deepLink == null) {
                return null;
            }
            String minimumAppVersion = uri.getQueryParameter("amv");
            return new PendingDynamicLinkData(Uri.parse(deepLink), System.currentTimeMillis(),
                    minimumAppVersion == null ? 0 : Integer.parseInt(minimumAppVersion));
        });
    }
}
