/*
 * Gives typed access to the views of the activity_payment layout. inflate builds the layout with
 * no parent, looks up four views by ID in a fixed order and only then calls the constructor, so a
 * binding it returns holds non-null views. getRoot hands back the inflated RelativeLayout for the
 * caller to show.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.mkonferencja.mowievents.R;

public final class ButtonPanelBinding {
    public final RelativeLayout rootView;
    public final Button buttonPay;
    public final LinearLayout linearPayment;
    public final TextView textViewSummary;

    public ButtonPanelBinding(RelativeLayout rootView, Button button2, LinearLayout linearLayout, LinearLayout buttonContainer, TextView textView2) {
        this.rootView = rootView;
        this.buttonPay = button2;
        this.linearPayment = linearLayout;
        this.textViewSummary = textView2;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_payment with no parent and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, inflate returns the layout's own root view,
        // which is later cast to RelativeLayout; any other root type throws ClassCastException
        // there.
        View root = inflater.inflate(R.layout.activity_payment, null, false);
        // id holds the ID of the lookup in progress, so when a check breaks out of the block the
        // code after it can name the view that was missing.
        int id;
        missingId: {
            id = R.id.buttonPay;
            Button buttonPay = root.findViewById(id);
            if (buttonPay == null) {
                break missingId;
            }

            id = R.id.linearPayment;
            LinearLayout linearPayment = root.findViewById(id);
            if (linearPayment == null) {
                break missingId;
            }

            id = R.id.linearSummary;
            LinearLayout linearSummary = root.findViewById(id);
            if (linearSummary == null) {
                break missingId;
            }

            id = R.id.textViewSummary;
            TextView textViewSummary = root.findViewById(id);
            if (textViewSummary == null) {
                break missingId;
            }

            return new ButtonPanelBinding((RelativeLayout) root, buttonPay, linearPayment,
                    linearSummary, textViewSummary);
        }
        // Reached only through a break. For example, if the first three lookups succeed and
        // textViewSummary is missing, getResourceName turns that ID into its full resource name
        // for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
