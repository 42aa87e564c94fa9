/*
 * Holds the views of a RelativeLayout-rooted screen as public final fields: two ImageButtons, two
 * ImageViews, two TextViews, a LinearLayout and a ConstraintLayout inside a ScrollView under a
 * SwipeRefreshLayout. The constructor maps descriptive parameter names onto short numbered fields
 * and sets each field once. getRoot returns the root.
 */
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

public final class ScrollHeaderBinding {
    public final RelativeLayout rootView;

    public final ImageButton imageButton1;

    public final ImageButton imageButton2;

    public final ImageView image1;

    public final ImageView image2;

    public final LinearLayout linearLayout;

    public final ConstraintLayout constraint;

    public final ScrollView scroll;

    public final SwipeRefreshLayout swipeRefresh;

    public final TextView text1;

    public final TextView text2;

    /**
     * Mapping from parameter to field: calendarButton to imageButton1, detailsClearFilterBtn to
     * imageButton2, imageViewEventDetails to image1, imageViewEventLogo to image2, llSponsors to
     * linearLayout, contentLayout to constraint, scrollView to scroll, srl to swipeRefresh,
     * textViewEventTitle to text1 and tvSponsors to text2. The numbered pairs share types, so a
     * swap compiles.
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
        this.imageButton1 = calendarButton;
        this.imageButton2 = detailsClearFilterBtn;
        this.image1 = imageViewEventDetails;
        this.image2 = imageViewEventLogo;
        this.linearLayout = llSponsors;
        this.constraint = contentLayout;
        this.scroll = scrollView;
        this.swipeRefresh = srl;
        this.text1 = textViewEventTitle;
        this.text2 = tvSponsors;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
