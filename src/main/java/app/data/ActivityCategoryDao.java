/*
 * Read access to stored activity categories, returned as a mutable ArrayList.
 */
package app.data;

import java.util.ArrayList;
import app.model.ActivityCategory;

public interface ActivityCategoryDao {
    ArrayList<ActivityCategory> getActivityCategories();
}
