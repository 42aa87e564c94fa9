package app.db.dao;

/**
 * Declares no methods; ProductDaoImpl exposes its adapters as public fields.
 */
public interface ProductDao {
}
