package app.model;

import java.io.Serializable;

/**
 * A news category (table ArticleCategory). Flags are stored as 1 or 0 and the vote times are in
 * seconds.
 */
public class ArticleCategory implements Serializable {
    public int id;

    public String name;

    public String descriptionCategory;

    public int position;

    public int showPublishedDate;

    public int voteable;

    public int voteMax;

    public int voteStartsAt;

    public int voteEndsAt;

    public String groupIds;

    public String status;
}
