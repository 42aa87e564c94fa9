package app.db.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import app.model.Product

/**
 * The shop of one conference (database product_<slug>): products and their categories. The DAOs
 * are the app's own implementations over this database.
 */
@Database(entities = [Product::class, ProductCategory::class], version = 1, exportSchema = false)
abstract class ProductDatabase : RoomDatabase() {
    private val products: ProductDaoImpl by lazy { ProductDaoImpl(this) }
    private val categories: CategoryDaoImpl by lazy { CategoryDaoImpl(this) }

    fun productDao(): ProductDao = products

    fun categoryDao(): CategoryDao = categories
}
