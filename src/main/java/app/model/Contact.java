package app.model;

/**
 * A contact person of the organiser (table Contact). type 1 has a photo, name, phone and e-mail;
 * other types only show the description.
 */
public class Contact {
    public int id;

    public int position;

    public int type;

    public String name;

    public String description;

    public String additionalDescription;

    public String email;

    public String phone;

    public String photo;

    public String groupIds;

    public String status;
}
