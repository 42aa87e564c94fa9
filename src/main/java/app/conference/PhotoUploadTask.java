/*
 * Runnable that holds every argument of ArticleApi.postArticle (the secure flag, file, title,
 * subtitle, index and listener) from construction and makes the call with them when run, so an
 * upload can be scheduled later.
 */
package app.conference;

import app.network.auth.ResultCallback;
import java.io.File;

public final class PhotoUploadTask implements Runnable {
    public final ArticleApi owner;
    public final boolean secure;
    public final File file;
    public final String title;
    public final String subtitle;
    public final int index;
    public final ResultCallback listener;

    public PhotoUploadTask(ArticleApi post, boolean secure, File file, String title, String subtitle, int index, ResultCallback listener) {
        this.owner = post;
        this.secure = secure;
        this.file = file;
        this.title = title;
        this.subtitle = subtitle;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ArticleApi post = this.owner;
        boolean secure = this.secure;
        File file = this.file;
        String title = this.title;
        String subtitle = this.subtitle;
        int index = this.index;
        ResultCallback listener = this.listener;
        // Nothing is re-read or checked here, so a file removed since construction is still handed
        // to postArticle as is.
        post.postArticle(secure, file, title, subtitle, index, listener);
    }
}
