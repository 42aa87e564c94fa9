package app.db.dao;

/**
 * Declares no methods; CategoryDaoImpl exposes its adapters as public fields.
 */
public interface CategoryDao {
}
