package app.db.dao;

import java.util.List;

/**
 * Reads the categories; CategoryDaoImpl exposes its write adapters as public fields.
 */
public interface CategoryDao {
    List<ProductCategory> getAll();
}
