/*
 * Gives access to the ProductCategory table through a RoomDatabase. The constructor builds an
 * insert-or-replace adapter that binds all five columns and a delete adapter keyed on id; both are
 * public fields, so callers run writes through them. getAll runs a fixed SELECT sorted by position
 * and turns each cursor row into a new ProductCategory. The adapters and the query all use the
 * same database instance, and getAll must be called off the main thread.
 */
package app.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CategoryDaoImpl implements CategoryDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<ProductCategory> categoryInsertionAdapter;
    public final EntityDeletionOrUpdateAdapter<ProductCategory> categoryDeletionAdapter;

    public CategoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.categoryInsertionAdapter = new EntityInsertionAdapter<ProductCategory>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row with an existing id is overwritten, not rejected.
                // Placeholders 1 to 5 follow this column order, so bind must change whenever the
                // column list does.
                return "INSERT OR REPLACE INTO `ProductCategory` (`id`,`name`,`position`,`photo`,`needsAddress`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ProductCategory category) {
                statement.bindLong(1, category.id);
                // Text columns that may be null get an explicit bindNull, so a missing name or
                // photo is stored as SQL NULL and never passed to bindString.
                if (category.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, category.name);
                }
                statement.bindLong(3, category.position);
                if (category.photo == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, category.photo);
                }
                statement.bindLong(5, category.needsAddress);
            }
        };
        this.categoryDeletionAdapter = new EntityDeletionOrUpdateAdapter<ProductCategory>(database) {
            @Override
            public String createQuery() {
                // Only the id identifies the row, so the other fields of the passed category do
                // not affect what is deleted.
                return "DELETE FROM `ProductCategory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ProductCategory category) {
                statement.bindLong(1, category.id);
            }
        };
    }
    @Override
    public List<ProductCategory> getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ProductCategory ORDER BY position", 0);
        // Throws when called on the main thread unless the database was set up to allow
        // main-thread queries.
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            List<ProductCategory> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ProductCategory category = new ProductCategory();
                // Each column index is looked up by name; getColumnIndexOrThrow throws if the
                // result set lacks that column.
                category.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                category.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
                category.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
                category.photo = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "photo"));
                category.needsAddress = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "needsAddress"));
                result.add(category);
            }
            return result;
        } finally {
            // Runs whether mapping succeeds or throws: the cursor is closed first, then the pooled
            // query is released for reuse.
            cursor.close();
            statement.release();
        }
    }
}
