package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A category of side activities (table ActivityCategory of the activity database).
 */
@Entity(tableName = "ActivityCategory")
public class ActivityCategory {
    @PrimaryKey
    public int id;

    public String name;

    public String photoUrl;

    public int position;

    public String status;
}
