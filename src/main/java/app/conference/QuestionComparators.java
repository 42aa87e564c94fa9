package app.conference;

import java.util.Comparator;

import app.model.Question;

/**
 * Orders agenda questions. BY_VOTES sorts by ascending number of votes.
 */
public final class QuestionComparators {
    public static final Comparator<Question> BY_VOTES = (first, second) -> Integer.compare(first.votes, second.votes);

    private QuestionComparators() {
    }
}
