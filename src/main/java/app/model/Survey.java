package app.model;

import java.util.ArrayList;

/**
 * A survey or quiz (table Survey). startDate and endDate are in seconds.
 */
public class Survey {
    public int id;

    public String name;

    public int position;

    public String description;

    public long startDate;

    public long endDate;

    public int published;

    public int agendaItemId;

    public String agendaItemTitle;

    public String tag;

    public int inList;

    public int isQuiz;

    public int started;

    public int shuffleQuestions;

    public int shuffleAnswers;

    public String status;

    public ArrayList<Question> questions;
}
