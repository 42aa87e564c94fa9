package app.model;

/**
 * A push notification tag (table NotificationTag); subscribed tells whether the user chose to
 * receive it.
 */
public class ConferenceItem {
    public int id;
    public String name;
    public String description;
    public String slug;
    public boolean subscribed;
    public String status;

    public ConferenceItem(int id, String name, String description, String slug, boolean subscribed, String status) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.slug = slug;
        this.subscribed = subscribed;
        this.status = status;
    }
}
