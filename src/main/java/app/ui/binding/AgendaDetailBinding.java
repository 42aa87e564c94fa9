package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import pl.mkonferencja.mowievents.R;

/**
 * Views of activity_agenda_detail: the item's texts, its action buttons, and the speaker and
 * survey sections filled by AgendaSpeakersLoader and AgendaSurveyLoader.
 */
public final class AgendaDetailBinding {
    public final ScrollView rootView;
    public final TextView textViewTitle;
    public final TextView textViewTime;
    public final TextView textViewPlace;
    public final TextView textViewDescription;
    public final TextView textViewSpeakers;
    public final MaterialButton buttonStream;
    public final MaterialButton buttonRegister;
    public final MaterialButton buttonAsk;
    public final MaterialButton buttonQuestions;
    public final MaterialButton buttonRate;
    public final LinearLayout linearSpeakers;
    public final LinearLayout linearSpeakersContent;
    public final LinearLayout linearSurvey;
    public final LinearLayout surveyContainer;

    private AgendaDetailBinding(@NonNull View root) {
        this.rootView = (ScrollView) root;
        this.textViewTitle = find(root, R.id.textViewAgendaTitle);
        this.textViewTime = find(root, R.id.textViewAgendaTime);
        this.textViewPlace = find(root, R.id.textViewAgendaPlace);
        this.textViewDescription = find(root, R.id.textViewAgendaDescription);
        this.textViewSpeakers = find(root, R.id.textViewAgendaSpeakers);
        this.buttonStream = find(root, R.id.buttonAgendaStream);
        this.buttonRegister = find(root, R.id.buttonAgendaRegister);
        this.buttonAsk = find(root, R.id.buttonAgendaAsk);
        this.buttonQuestions = find(root, R.id.buttonAgendaQuestions);
        this.buttonRate = find(root, R.id.buttonAgendaRate);
        this.linearSpeakers = find(root, R.id.linearSpeakers);
        this.linearSpeakersContent = find(root, R.id.linearSpeakersContent);
        this.linearSurvey = find(root, R.id.linearSurvey);
        this.surveyContainer = find(root, R.id.surveyContainer);
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_agenda_detail with no parent. A missing view throws NullPointerException
     * naming its resource ID.
     */
    @NonNull
    public static AgendaDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return new AgendaDetailBinding(inflater.inflate(R.layout.activity_agenda_detail, null, false));
    }

    private static <V extends View> V find(View root, int id) {
        V view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
