package app.model;

import java.util.ArrayList;

/**
 * An entry of the drawer menu, or a module switched on in the app config. type is the module
 * type; param and extraParam carry its settings and option its view type.
 */
public class MenuItem2 {
    public int type;
    public String icon;
    public String title;
    public ArrayList<Integer> ids;
    public String param;
    public int position;
    public boolean enabled;
    public int option;
    public String extraParam;
    /** Shown only to logged-in users. */
    public boolean locked;
    public boolean visible = true;
    public boolean selected;

    public MenuItem2(int type, String icon, String title, ArrayList<Integer> ids, String param, int position, boolean enabled, int option, String extraParam, boolean locked) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.ids = ids;
        this.param = param;
        this.position = position;
        this.enabled = enabled;
        this.option = option;
        this.extraParam = extraParam;
        this.locked = locked;
    }

    /** A module entry of the app config. */
    public MenuItem2(int type, boolean enabled, int position) {
        this(type, "", "", new ArrayList<>(), "", position, enabled, 0, "", false);
    }
}
