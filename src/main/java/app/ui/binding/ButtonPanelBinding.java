package app.ui.binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of a panel with one button, a layout and a text. Only the first LinearLayout
 * argument becomes the layout field.
 */
public final class ButtonPanelBinding {
    public final RelativeLayout rootView;
    public final Button button;
    public final LinearLayout layout;
    public final TextView textView;

    public ButtonPanelBinding(RelativeLayout rootView, Button button2, LinearLayout linearLayout, LinearLayout buttonContainer, TextView textView2) {
        this.rootView = rootView;
        this.button = button2;
        this.layout = linearLayout;
        this.textView = textView2;
    }
}
