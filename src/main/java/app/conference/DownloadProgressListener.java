/*
 * Receives byte-count progress and completion events for an agenda item's download.
 */
package app.conference;

import app.model.AgendaItem;

public interface DownloadProgressListener {
    void onItemProgress(AgendaItem agendaItem, long bytes, boolean finished);
    void onItemDone(AgendaItem agendaItem);
}
