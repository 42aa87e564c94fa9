package app.model;

/**
 * A role a speaker can have in an agenda item (table SpeakerRole).
 */
public class SpeakerRole {
    public int id;
    public String name;
    public String status;

    public SpeakerRole(int id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
