/*
 * Room entity for one ProductCategory row, keyed by id.
 */
package app.db.dao;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "ProductCategory")
public class ProductCategory {
    public int needsAddress;

    @PrimaryKey
    public int id;
    /**
     * Not a stored column, so getAll leaves it null.
     */
    @Ignore
    public String label;
    public String name;
    public String photo;
    public int position;
}
