/*
 * Reads stored activities, either all of them or one category's.
 */
package app.data;

import java.util.ArrayList;
import app.model.Activity;

public interface ActivityDao {
    ArrayList<Activity> getActivities();

    ArrayList<Activity> getAllWithCategoryId(int categoryId);
}
