/*
 * Declares one DAO operation: deleting any number of Event rows.
 */
package app.data.db;

import app.model.Event;

public interface EventDao {
    void deleteEvents(Event... events);
}
