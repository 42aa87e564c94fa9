package app.model;

/**
 * One possible answer of a survey question (table Answer).
 */
public class Answer {
    public int id;

    public int questionId;

    public String answer;

    public int position;

    public String status;
}
