package app.data.store.db;

import java.util.List;

import app.model.Comment;

/**
 * Comments of the wall database; CommentDatabaseImpl also exposes its write adapters as public
 * fields.
 */
public interface CommentDatabase {
    /** The comments of one post, oldest first. */
    List<Comment> getByWallId(int wallEntryId);
}
