package app.db.dao;

public class ProductCategory {
    public int needsAddress;

    public int id;
    /**
     * label has no column in CategoryDaoImpl's insert statement, so that insert does not write it.
     */
    public String label;
    public String name;
    public String photo;
    public int position;
}
