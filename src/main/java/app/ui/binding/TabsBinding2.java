/*
 * Holds the views of a ConstraintLayout-rooted screen as public final fields: two MaterialButtons,
 * a TabLayout with a ViewPager2, two ImageViews and two TextViews. The constructor sets them once
 * from views the caller has already found. Linking the tabs to the pager is left to callers.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class TabsBinding2 {
    public final ConstraintLayout rootView;

    public final MaterialButton buttonFacebookLogin;

    public final MaterialButton buttonGoogleLogin;

    public final ImageView commentImg;

    public final ImageView googleImg;

    public final TabLayout tablayout;

    public final TextView textViewRegNote;

    public final TextView tvNote;

    public final ViewPager2 viewpager2;

    /**
     * Stored arguments go to same-named fields. The ImageView and TextView parameters come in runs
     * of one type, so shifting one by a position compiles and puts views in the wrong fields.
     */
    public TabsBinding2(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonFacebookLogin,
            @NonNull final MaterialButton buttonGoogleLogin,
            @NonNull final ImageView commentImg,
            @NonNull final ImageView facebookImg,
            @NonNull final ImageView googleImg,
            @NonNull final TabLayout tablayout,
            @NonNull final TextView textViewRegNote,
            @NonNull final TextView textViewTitle, @NonNull final TextView tvNote,
            @NonNull final ViewPager2 viewpager2) {
        this.rootView = rootView;
        this.buttonFacebookLogin = buttonFacebookLogin;
        this.buttonGoogleLogin = buttonGoogleLogin;
        this.commentImg = commentImg;
        this.googleImg = googleImg;
        this.tablayout = tablayout;
        this.textViewRegNote = textViewRegNote;
        this.tvNote = tvNote;
        this.viewpager2 = viewpager2;
    }
}
