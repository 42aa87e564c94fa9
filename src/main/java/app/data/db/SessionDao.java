package app.data.db;

public interface SessionDao {

}
