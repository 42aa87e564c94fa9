package app.data.db;

public interface EventDao {

}
