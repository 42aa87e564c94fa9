/*
 * Declares the Session table operations: latest lookup, time-filtered query, update, insert and
 * delete.
 */
package app.data.db;

import java.util.List;
import app.model.LogSession;

public interface SessionDao {
    LogSession getLatestSession();

    List<LogSession> getEndedSessionsBefore(int timeAfter);

    void updateSessions(LogSession... session);

    void insertAll(LogSession... sessions);

    void deleteSessions(LogSession... sessions);
}
