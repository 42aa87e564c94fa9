/*
 * When run, shows the error_access_denied string as a toast, using the context held by the owning
 * UserApi.
 */
package app.network.auth;

import android.content.Context;

import app.utils.AppUtils;

import pl.mkonferencja.mowievents.R;

public final class AccessDeniedRunnable implements Runnable {
    public final UserApi owner;

    @Override
    public final void run() {
        // The context is read when run executes, not when the object is built.
        Context context = this.owner.context;
        AppUtils.showToast(context, context.getString(R.string.error_access_denied));
    }

    public AccessDeniedRunnable(UserApi client) {
        this.owner = client;
    }
}
