package app.db.dao;

import java.util.List;
import app.model.Product;

/**
 * Reads the products; ProductDaoImpl exposes its write adapters as public fields.
 */
public interface ProductDao {
    List<Product> getAll();

    List<Product> getAll(int categoryId);

    Product getProduct(int id);
}
