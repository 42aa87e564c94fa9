/*
 * Applies a sync batch of comments to the local database: the first list is inserted in one
 * transaction, the second is deleted in another, and the repository then stores the given sync
 * versions. The DAO is cast to its implementation so this task can run the thread check and manage
 * each transaction itself.
 */
package app.store.tasks;

import app.model.Comment;
import app.data.store.db.CommentDatabase;
import app.data.store.db.CommentDatabaseImpl;
import app.model.SyncVersions;

import java.util.ArrayList;

public final class ApplyBatchDaoTask implements Runnable {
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
        // Inserts and deletes each run in their own transaction
        CommentDatabase dao = wallRepository.wallDatabase.commentDao();
        // The raw list must hold only Comment objects, or filling the Comment[] throws
        // ArrayStoreException. An empty list gives an empty array, and the transaction still opens
        // and commits with nothing inserted.
        Comment[] commentArr = (Comment[]) arrayList.toArray(new Comment[0]);
        CommentDatabaseImpl impl = (CommentDatabaseImpl) dao;
        // The thread check runs before beginTransaction, so if it fails, no transaction is left
        // open.
        impl.database.assertNotMainThread();
        impl.database.beginTransaction();
        try {
            impl.insertionAdapter.insert(commentArr);
            impl.database.setTransactionSuccessful();
        } finally {
            // endTransaction() runs even when insert throws, while setTransactionSuccessful() is
            // reached only after insert returns normally.
            impl.database.endTransaction();
        }
        // If the insert throws, the exception leaves after endTransaction(), so the deletes and
        // storeVersion are skipped.
        CommentDatabase dao2 = wallRepository.wallDatabase.commentDao();
        Comment[] deletedArr = (Comment[]) arrayList2.toArray(new Comment[0]);
        CommentDatabaseImpl impl2 = (CommentDatabaseImpl) dao2;
        impl2.database.assertNotMainThread();
        impl2.database.beginTransaction();
        try {
            impl2.deletionAdapter.handleMultiple(deletedArr);
            impl2.database.setTransactionSuccessful();
        } finally {
            impl2.database.endTransaction();
        }
        // This line is reached only after both transaction blocks return normally, so versions are
        // stored only for a batch that was applied in full.
        wallRepository.storeVersion(syncVersions);
    }

    public ApplyBatchDaoTask(WallRepository wallRepository, ArrayList arrayList, ArrayList arrayList2, SyncVersions syncVersions) {
        this.owner = wallRepository;
        this.inserts = arrayList;
        this.deletes = arrayList2;
        this.callback = syncVersions;
    }
}
