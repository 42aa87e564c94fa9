/*
 * Holds one loadStaticPage call as a Runnable. The page code, extras flag, groups array and
 * callback are captured at construction, and each run calls loadStaticPage again with them. The
 * groups JSONArray is kept by reference, not copied.
 */
package app.conference;

import app.network.auth.ResultCallback;

import org.json.JSONArray;

/**
 * Replays loadStaticPage with the page code, extras flag, groups and callback captured here.
 */
public final class StaticPageRetry implements Runnable {
    public final ConferenceSync owner;

    public final int code;

    public final boolean extras;

    public final JSONArray groups;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.loadStaticPage(this.code, this.extras, this.groups, this.callback);
    }

    public StaticPageRetry(ConferenceSync owner, int code, boolean extras, JSONArray groups, ResultCallback callback) {
        this.owner = owner;
        this.code = code;
        this.extras = extras;
        this.groups = groups;
        this.callback = callback;
    }
}
