package app.data.store.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.ChatRoom;

/**
 * Wall posts of the wall database. Inserts replace a stored post with the same id.
 */
@Dao
public interface WallMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ChatRoom... messages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsert(ChatRoom message);

    @Delete
    void delete(ChatRoom... messages);

    @Query("SELECT * FROM WallMessage WHERE id = :id")
    ChatRoom getMessage(int id);

    /**
     * Posts whose lower-cased text matches the LIKE pattern, newest first by the chosen order: 0
     * created date, 1 updated date, 2 comment count, 3 likes count.
     */
    @Query("SELECT * FROM WallMessage WHERE lower(ifnull(content, '')) LIKE :query"
            + " ORDER BY CASE :order WHEN 1 THEN updatedAt WHEN 2 THEN commentsCount WHEN 3 THEN likesCount"
            + " ELSE createdAt END DESC, createdAt DESC")
    List<ChatRoom> getMessages(String query, int order);
}
