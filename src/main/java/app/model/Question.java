package app.model;

import java.util.ArrayList;

/**
 * A survey question (table Question) or a question asked to an agenda item; the latter uses
 * question, createdAt, date, votes and state.
 */
public class Question {
    public int id;

    public int surveyId;

    public String question;

    public int questionType;

    public int position;

    public int scaleFrom;

    public int scaleTo;

    public int scaleStep;

    public boolean isRequired;

    public int minAnswers;

    public int maxAnswers;

    public ArrayList<Answer> answers;

    public String status;

    /** Creation time of an agenda question, in seconds. */
    public int createdAt;

    /** createdAt formatted for display. */
    public String date;

    public int votes;

    /** Moderation state of an agenda question as sent by the server. */
    public int state;
}
