/*
 * Gives typed access to the views of the fragment_hotel layout, whose root is a ScrollView. bind
 * walks twelve IDs in a fixed order inside a labeled block; the first null lookup breaks out to
 * code that throws, and only when all are found does it build the binding. getRoot returns the
 * ScrollView, which the binding also exposes as scrollView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import pl.mkonferencja.mowievents.R;

public final class DetailScrollBinding {
    public final ScrollView rootView;
    public final FloatingActionButton fab;
    public final ImageView imageView;
    public final LinearLayout contentLayout;
    /**
     * When built by bind this is the same object as rootView, since bind passes the root for both
     * parameters.
     */
    public final ScrollView scrollView;
    public final ImageView avatarView;
    public final MaterialTextView titleView;
    public final TextView subtitleView;
    public final MaterialButton primaryButton;
    public final TextView detailView;
    public final MaterialButton secondaryButton;
    public final MaterialTextView footerText;
    public final MaterialButton footerButton;

    /**
     * Parameters map to fields by position, so their names don't describe the stored views:
     * nameText becomes scrollView, telText avatarView, zipText titleView, cityText subtitleView,
     * streetText primaryButton, urlText detailView, createdAt secondaryButton, deadAt footerText
     * and user footerButton.
     */
    public DetailScrollBinding(ScrollView rootView, FloatingActionButton fab2, FrameLayout imageFrame, ImageView imageView2, LinearLayout textFrame, ScrollView nameText, ImageView telText, MaterialTextView zipText, TextView cityText, MaterialButton streetText, TextView urlText, MaterialButton createdAt, MaterialTextView deadAt, MaterialButton user) {
        this.rootView = rootView;
        this.fab = fab2;
        this.imageView = imageView2;
        this.contentLayout = textFrame;
        this.scrollView = nameText;
        this.avatarView = telText;
        this.titleView = zipText;
        this.subtitleView = cityText;
        this.primaryButton = streetText;
        this.detailView = urlText;
        this.secondaryButton = createdAt;
        this.footerText = deadAt;
        this.footerButton = user;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Looks up the views of an inflated fragment_hotel in order. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static DetailScrollBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, after a break, it still holds the ID that
        // came back null.
        int id;
        // Every successful path returns from inside this block, so the statements after it run
        // only when some lookup failed.
        missingId: {
            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.imageFrame;
            FrameLayout imageFrame = rootView.findViewById(id);
            if (imageFrame == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.avatarView;
            ImageView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.titleView;
            MaterialTextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitleView;
            TextView subtitleView = rootView.findViewById(id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.primaryButton;
            MaterialButton primaryButton = rootView.findViewById(id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.detailView;
            TextView detailView = rootView.findViewById(id);
            if (detailView == null) {
                break missingId;
            }

            id = R.id.secondaryButton;
            MaterialButton secondaryButton = rootView.findViewById(id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.footerText;
            MaterialTextView footerText = rootView.findViewById(id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.footerButton;
            MaterialButton footerButton = rootView.findViewById(id);
            if (footerButton == null) {
                break missingId;
            }

            // rootView goes in twice, as the root and as the scrollView argument; both casts throw
            // ClassCastException if the layout's root is not a ScrollView.
            return new DetailScrollBinding((ScrollView) rootView, fab, imageFrame, imageView,
                    contentLayout, (ScrollView) rootView, avatarView, titleView, subtitleView,
                    primaryButton, detailView, secondaryButton, footerText, footerButton);
        }
        // For example, if fab through avatarView are found but titleView is not, id equals
        // R.id.titleView here and the message ends with that ID's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
