package app.model;

/**
 * A partner type (table PartnerType); grid is the number of partners per row.
 */
public class PartnerType {
    public int id;

    public String name;

    public int position;

    public int grid;

    public int priority;

    public String status;
}
