package app.ui.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds a scrolling event screen under a RelativeLayout root: calendar and clear-filter buttons,
 * an event image and logo, a title, a sponsors row with its label, a content layout, a ScrollView
 * and a SwipeRefreshLayout.
 */
public final class ScrollHeaderBinding {
    public final RelativeLayout rootView;

    public final ImageButton calendarButton;

    public final ImageButton detailsClearFilterBtn;

    public final ImageView imageViewEventDetails;

    public final ImageView imageViewEventLogo;

    public final LinearLayout llSponsors;

    public final ConstraintLayout contentLayout;

    public final ScrollView scrollView;

    public final SwipeRefreshLayout srl;

    public final TextView textViewEventTitle;

    public final TextView tvSponsors;

    /**
     * The two ImageButtons, the two ImageViews and the two TextViews each share a type, so their
     * order is the only guard against swapping them.
     */
    public ScrollHeaderBinding(@NonNull final RelativeLayout rootView,
            @NonNull final ImageButton calendarButton,
            @NonNull final ImageButton detailsClearFilterBtn,
            @NonNull final ImageView imageViewEventDetails,
            @NonNull final ImageView imageViewEventLogo,
            @NonNull final LinearLayout llSponsors,
            @NonNull final ConstraintLayout contentLayout,
            @NonNull final ScrollView scrollView,
            @NonNull final SwipeRefreshLayout srl,
            @NonNull final TextView textViewEventTitle,
            @NonNull final TextView tvSponsors) {
        this.rootView = rootView;
        this.calendarButton = calendarButton;
        this.detailsClearFilterBtn = detailsClearFilterBtn;
        this.imageViewEventDetails = imageViewEventDetails;
        this.imageViewEventLogo = imageViewEventLogo;
        this.llSponsors = llSponsors;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.srl = srl;
        this.textViewEventTitle = textViewEventTitle;
        this.tvSponsors = tvSponsors;
    }
}
