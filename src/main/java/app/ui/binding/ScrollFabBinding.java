/*
 * Holds the views of a ScrollView-rooted screen: a material button, a floating action button, an
 * image button, an image, a radio group and three text views. The constructor just stores what it
 * is given; nothing here looks views up or returns the root.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ScrollFabBinding {
    public final ScrollView rootView;
    public final MaterialButton button;
    public final FloatingActionButton fab;
    public final AppCompatImageButton imageButton;
    public final ImageView imageView;
    public final RadioGroup radioGroup;
    /**
     * titleView, subtitleView and textView are filled from the constructor parameters of the same
     * names.
     */
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView textView;

    public ScrollFabBinding(ScrollView rootView, ScrollView scrollView, MaterialButton button, FloatingActionButton fab, AppCompatImageButton imageButton, ImageView imageView, RadioGroup radioGroup, TextView titleView, TextView subtitleView, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.fab = fab;
        this.imageButton = imageButton;
        this.imageView = imageView;
        this.radioGroup = radioGroup;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.textView = textView;
    }
}
