package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

/**
 * Views of activity_agenda_questions: the root, which messages are anchored to, the refreshable
 * question list and its empty text.
 */
public final class AgendaQuestionsBinding {
    public final RelativeLayout contentLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    private AgendaQuestionsBinding(@NonNull View root) {
        this.contentLayout = (RelativeLayout) root;
        this.refreshLayout = find(root, R.id.refreshLayout);
        this.recyclerView = find(root, R.id.recyclerView);
        this.emptyView = find(root, R.id.empty);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return contentLayout;
    }

    /**
     * Inflates activity_agenda_questions with no parent. A missing view throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static AgendaQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
        return new AgendaQuestionsBinding(inflater.inflate(R.layout.activity_agenda_questions, null, false));
    }

    private static <V extends View> V find(View root, int id) {
        V view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
