package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of a scrolling detail screen: a FAB, an image, an avatar, title, subtitle and
 * detail texts, and primary, secondary and footer buttons.
 */
public final class DetailScrollBinding {
    public final ScrollView rootView;
    public final FloatingActionButton fab;
    public final ImageView imageView;
    public final LinearLayout contentLayout;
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
     * Fields are filled by argument position, not by parameter name. For example, telText becomes
     * avatarView and zipText becomes titleView. Callers must follow the declared order.
     */
    public DetailScrollBinding(ScrollView rootView, FloatingActionButton fab2, FrameLayout imageFrame, ImageView imageView2, LinearLayout textFrame, ScrollView nameText, ImageView telText, MaterialTextView zipText, TextView cityText, MaterialButton streetText, TextView urlText, MaterialButton createdAt, MaterialTextView deadAt, MaterialButton user) {
        this.rootView = rootView;
        this.fab = fab2;
        this.imageView = imageView2;
        this.contentLayout = textFrame;
        // rootView and scrollView are separate ScrollView arguments. Either may refer to the same
        // view.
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
}
