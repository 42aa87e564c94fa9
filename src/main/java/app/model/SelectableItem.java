package app.model;

/**
 * A participant tag (table Tag). Names carry a leading "#". Tags are listed in the same choice
 * dialogs as groups, so a tag is an AgendaGroup with the tag's own fields added.
 */
public class SelectableItem extends AgendaGroup {
    /** 1 when users may assign the tag to themselves. */
    public int assignable = 1;

    public String status;
}
