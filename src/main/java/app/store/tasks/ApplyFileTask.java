/*
 * Holds two files, a text and a callback captured at construction, so that posting an entry can
 * run later on an executor. When run() executes, all four are passed in the same order to the
 * repository's postEntry.
 */
package app.store.tasks;

import app.network.auth.ResultCallback;

import java.io.File;

public final class ApplyFileTask implements Runnable {
    public final WallRepository owner;
    public final File firstFile;
    public final File secondFile;
    public final String text;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.postEntry(this.firstFile, this.secondFile, this.text, this.callback);
    }

    public ApplyFileTask(WallRepository request, File file, File file2, String str, ResultCallback resultCallback) {
        this.owner = request;
        this.firstFile = file;
        this.secondFile = file2;
        this.text = str;
        this.callback = resultCallback;
    }
}
