/*
 * Inflates a ScrollView-rooted layout with four TextInputEditText inputs, finds each by ID and
 * keeps them in public final fields. inflate is the entry point: it inflates, attaches to parent
 * when asked, checks the IDs editTextCity, editTextPhone, editTextPostal and editTextStreet in
 * that order and only then calls the constructor. getRoot returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

import pl.mkonferencja.mowievents.R;

public final class ScrollFormBinding {
    public final ScrollView rootView;

    /**
     * Receives the argument named editTextPrograme; inflate supplies the view with ID
     * editTextCity.
     */
    public final TextInputEditText editTextCity;

    /**
     * Receives the argument named editTextRoleEvent; inflate supplies the view with ID
     * editTextPhone.
     */
    public final TextInputEditText editTextPhone;

    /**
     * Receives the argument named editTextSpeakers; inflate supplies the view with ID
     * editTextPostal.
     */
    public final TextInputEditText editTextPostal;

    /**
     * Receives the argument named editTextWorkEventId; inflate supplies the view with ID
     * editTextStreet.
     */
    public final TextInputEditText editTextStreet;

    /**
     * All four inputs share one type, so only argument order decides which field gets which view.
     * inflate passes city, phone, postal, street, which matches the field order.
     */
    public ScrollFormBinding(@NonNull final ScrollView rootView,
            @NonNull final TextInputEditText editTextPrograme,
            @NonNull final TextInputEditText editTextRoleEvent,
            @NonNull final TextInputEditText editTextSpeakers,
            @NonNull final TextInputEditText editTextWorkEventId) {
        this.rootView = rootView;
        this.editTextCity = editTextPrograme;
        this.editTextPhone = editTextRoleEvent;
        this.editTextPostal = editTextSpeakers;
        this.editTextStreet = editTextWorkEventId;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates dialog_store_address and looks up its four inputs. The first missing one throws
     * NullPointerException naming its resource ID. If attachToParent is true, parent must not be
     * null.
     */
    @NonNull
    public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned view is the inflated root rather than parent; the
        // optional addView attaches it.
        View root = inflater.inflate(R.layout.dialog_store_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Set before each lookup, so a break leaves it on the absent ID. If editTextPostal is
        // missing, the message names it and editTextStreet is never searched.
        int id;
        missingId: {
            id = R.id.editTextCity;
            TextInputEditText editTextCity = root.findViewById(id);
            if (editTextCity == null) {
                break missingId;
            }

            id = R.id.editTextPhone;
            TextInputEditText editTextPhone = root.findViewById(id);
            if (editTextPhone == null) {
                break missingId;
            }

            id = R.id.editTextPostal;
            TextInputEditText editTextPostal = root.findViewById(id);
            if (editTextPostal == null) {
                break missingId;
            }

            id = R.id.editTextStreet;
            TextInputEditText editTextStreet = root.findViewById(id);
            if (editTextStreet == null) {
                break missingId;
            }

            // The cast requires a ScrollView at the top of the layout, or it throws
            // ClassCastException.
            return new ScrollFormBinding((ScrollView) root, editTextCity, editTextPhone,
                    editTextPostal, editTextStreet);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
