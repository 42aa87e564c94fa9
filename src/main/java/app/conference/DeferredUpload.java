/*
 * Captures every argument of ArticleApi.uploadPhoto and repeats that upload each time run is
 * called. Because uploadPhoto checks file.exists when it runs, a file deleted in the meantime
 * makes the repeat send the form without a photo.
 */
package app.conference;

import java.io.File;

import app.network.auth.ResultCallback;

public final class DeferredUpload implements Runnable {
    public final ArticleApi owner;

    public final int type;

    public final File file;

    public final String title;

    public final String link;

    public final int albumId;

    public final ResultCallback callback;

    @java.lang.Override
	public final void run() {
		this.owner.uploadPhoto(this.type, this.file, this.title, this.link, this.albumId, this.callback);
    }

    public DeferredUpload(ArticleApi owner, int type, File file, String title, String link, int albumId, ResultCallback callback) {
        this.owner = owner;
        this.type = type;
        this.file = file;
        this.title = title;
        this.link = link;
    	this.albumId = albumId;
        this.callback = callback;
    }
}
