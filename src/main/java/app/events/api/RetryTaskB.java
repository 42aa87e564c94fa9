package app.events.api;

import app.network.auth.ResultCallback;

/**
 * DownloadCallback passes this as the retry task. It reissues getMeetingToken with the same index
 * and callback.
 */
public final class RetryTaskB implements Runnable {
    public final DownloadCallback owner;
    public final int index;
    public final ResultCallback item;
    public RetryTaskB(DownloadCallback owner, int index, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.client.getMeetingToken(index, item);
    }
}
