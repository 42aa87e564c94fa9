/*
 * Applies a sync batch of chat rooms through the message DAO: the first list is inserted, the
 * second is deleted, and then the sync versions are stored. The two DAO calls are separate here,
 * with no shared transaction opened by this code.
 */
package app.store.tasks;

import app.model.ChatRoom;
import app.model.SyncVersions;
import app.data.store.db.WallMessageDao;

import java.util.ArrayList;

public final class ApplyBatchTask implements Runnable {
    public final WallRepository owner;
    public final ArrayList inserts;
    public final ArrayList deletes;
    public final SyncVersions callback;

    @Override // java.lang.Runnable
    public final void run() {
        WallRepository wallRepository = this.owner;
        ArrayList arrayList = this.inserts;
        ArrayList arrayList2 = this.deletes;
        SyncVersions syncVersions = this.callback;
        ((WallMessageDao) wallRepository.wallDatabase.messageDao()).insert((ChatRoom[]) arrayList.toArray(new ChatRoom[0]));
        ((WallMessageDao) wallRepository.wallDatabase.messageDao()).delete((ChatRoom[]) arrayList2.toArray(new ChatRoom[0]));
        // If the insert or the delete throws, this call is skipped, so versions advance only after
        // both calls return.
        wallRepository.storeVersion(syncVersions);
    }

    public ApplyBatchTask(WallRepository wallRepository, ArrayList arrayList, ArrayList arrayList2, SyncVersions syncVersions) {
        this.owner = wallRepository;
        this.inserts = arrayList;
        this.deletes = arrayList2;
        this.callback = syncVersions;
    }
}
