/*
 * Shows the error_session_logout string resource as a toast, using the context held by the given
 * UserApi when run.
 */
package app.network.auth;

import android.content.Context;

import app.utils.AppUtils;

import pl.mkonferencja.mowievents.R;

public final class ShowLogoutErrorRunnable implements Runnable {
    public final UserApi client;

    public ShowLogoutErrorRunnable(UserApi client) {
        this.client = client;
    }

    @Override
    public final void run() {
        Context context = client.context;
        AppUtils.showToast(context, context.getString(R.string.error_session_logout));
    }
}
