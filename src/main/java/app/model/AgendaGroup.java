package app.model;

/**
 * A user group that agenda items can be limited to.
 */
public class AgendaGroup {
    public int id;

    public String name;

    public boolean checked;
}
