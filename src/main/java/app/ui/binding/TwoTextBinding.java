/*
 * Holds two TextViews under a RelativeLayout root. The constructor stores rootEmptyLayout as
 * rootLayout and keeps the two texts under their own names, all in public final fields.
 */
package app.ui.binding;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TwoTextBinding{
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    public TwoTextBinding(
        @NonNull RelativeLayout rootEmptyLayout,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText)
    {
        this.rootLayout = rootEmptyLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
