/*
 * Maps the Product table to and from app.model.Product objects through a RoomDatabase. The
 * constructor builds an insert-or-replace adapter that binds all 26 columns and a delete adapter
 * keyed on id; both are public fields, so callers run writes through them. Each of the three read
 * methods builds a pooled RoomSQLiteQuery and passes it to the private query helper. That helper
 * checks the thread and walks the cursor into new Product objects. In a finally block it closes
 * the cursor and releases the statement. Reads must be made off the main thread.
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
import app.model.Product;

public final class ProductDaoImpl implements ProductDao {
    /**
     * Shared by both adapters and by query; each adapter is tied to it when constructed.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Product> productInsertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Product> productDeletionAdapter;

    public ProductDaoImpl(RoomDatabase database) {
        this.database = database;
        this.productInsertionAdapter = new EntityInsertionAdapter<Product>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of failing.
                // Placeholders 1 to 26 follow this exact column list, so adding or reordering a
                // column needs matching changes here, in bind and in query.
                return "INSERT OR REPLACE INTO `Product` (`id`,`categoryId`,`name`,`description`,`position`,`photo`,`video`,`currency`,`attributes`,`price`,`start`,`end`,`canRegister`,`amountLimit`,`usedCounter`,`registered`,`attrId`,`auctionable`,`auctionStartsAt`,`auctionEndsAt`,`auctionStartingPrice`,`auctionStep`,`auctionFinished`,`auctionCurrentBid`,`bid`,`bidValue`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Product product) {
                statement.bindLong(1, product.id);
                statement.bindLong(2, product.categoryId);
                // Nullable text fields get an explicit bindNull, so a missing value is stored as
                // SQL NULL rather than passed to bindString; description, photo, video, currency
                // and attributes follow the same pattern.
                if (product.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, product.name);
                }
                if (product.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, product.description);
                }
                statement.bindLong(5, product.position);
                if (product.photo == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, product.photo);
                }
                if (product.video == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, product.video);
                }
                if (product.currency == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, product.currency);
                }
                if (product.attributes == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, product.attributes);
                }
                // Price and the auction amounts are bound as doubles; the other numeric fields are
                // bound as longs.
                statement.bindDouble(10, product.price);
                statement.bindLong(11, product.start);
                statement.bindLong(12, product.end);
                // Booleans are stored as 1 or 0; query turns any nonzero value back into true, so
                // a stored 2 would also read as true.
                statement.bindLong(13, product.canRegister ? 1 : 0);
                statement.bindLong(14, product.amountLimit);
                statement.bindLong(15, product.usedCounter);
                statement.bindLong(16, product.registered);
                statement.bindLong(17, product.attrId);
                statement.bindLong(18, product.auctionable ? 1 : 0);
                statement.bindLong(19, product.auctionStartsAt);
                statement.bindLong(20, product.auctionEndsAt);
                statement.bindDouble(21, product.auctionStartingPrice);
                statement.bindDouble(22, product.auctionStep);
                statement.bindLong(23, product.auctionFinished ? 1 : 0);
                statement.bindDouble(24, product.auctionCurrentBid);
                statement.bindLong(25, product.bid);
                statement.bindDouble(26, product.bidValue);
            }
        };
        this.productDeletionAdapter = new EntityDeletionOrUpdateAdapter<Product>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Product` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Product product) {
                // Only the id is bound, so deletion removes the row with that id whatever the
                // other fields of the passed Product hold.
                statement.bindLong(1, product.id);
            }
        };
    }
    @Override
    public List<Product> getAll() {
        // The query has no arguments, so it is acquired with zero bind slots; rows come back in
        // ascending position order.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM Product ORDER BY position", 0));
    }

    @Override
    public List<Product> getAll(int categoryId) {
        // One bind slot is reserved for the category id and filled at index 1 before running. A
        // category with no products yields an empty list, not null.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE categoryId = ? ORDER BY position", 1);
        statement.bindLong(1, categoryId);
        return query(statement);
    }

    @Override
    public Product getProduct(int id) {
        // Goes through query, which builds a full list, and keeps only its first element. Returns
        // null when no row has this id, so callers must check for null.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE id = ?", 1);
        statement.bindLong(1, id);
        List<Product> products = query(statement);
        return products.isEmpty() ? null : products.get(0);
    }

    /**
     * The statement must already be fully bound when passed in. From here on this method owns it
     * and releases it when done, so callers must not reuse it afterwards.
     */
    private List<Product> query(RoomSQLiteQuery statement) {
        // Throws on the main thread unless the database was configured to allow main-thread
        // queries.
        database.assertNotMainThread();
        // No cancellation signal is passed, so the read cannot be cancelled once it starts.
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Presizes the list to the row count; for example, 12 matching rows give an initial
            // capacity of 12.
            List<Product> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Product product = new Product();
                // Column indices are looked up by name for every row; getColumnIndexOrThrow throws
                // if the result set lacks a column, so each mapped column must exist in the table.
                product.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                product.categoryId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "categoryId"));
                product.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
                product.description = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description"));
                product.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
                product.photo = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "photo"));
                product.video = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video"));
                product.currency = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "currency"));
                product.attributes = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "attributes"));
                product.price = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "price"));
                product.start = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "start"));
                product.end = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "end"));
                // Nonzero reads as true, matching the 1 or 0 written by bind.
                product.canRegister = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "canRegister")) != 0;
                product.amountLimit = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "amountLimit"));
                product.usedCounter = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "usedCounter"));
                product.registered = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "registered"));
                product.attrId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "attrId"));
                product.auctionable = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "auctionable")) != 0;
                product.auctionStartsAt = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "auctionStartsAt"));
                product.auctionEndsAt = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "auctionEndsAt"));
                product.auctionStartingPrice = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "auctionStartingPrice"));
                product.auctionStep = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "auctionStep"));
                product.auctionFinished = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "auctionFinished")) != 0;
                product.auctionCurrentBid = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "auctionCurrentBid"));
                product.bid = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bid"));
                product.bidValue = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "bidValue"));
                result.add(product);
            }
            return result;
        } finally {
            // Runs after success and after exceptions from mapping alike: the cursor is closed
            // first, then the pooled statement is returned for reuse.
            cursor.close();
            statement.release();
        }
    }
}
