package app.model;

/**
 * An agenda category (table AgendaCategories) as used by the category filter; checked is the
 * stored "filter" state, true when the category is shown.
 */
public class FilterItem {
    public int id;

    public int position;

    public String name;

    public String color;

    public String textColor;

    public boolean checked = true;

    public String status;
}
