/*
 * Binds the views of the fragment_navigation_drawer layout under a ConstraintLayout root. These
 * are a RecyclerView, a floating action button, a user avatar with nickname and title texts, an
 * edit button, an image, two container layouts and two nested ChangeConfBinding sections. The
 * static inflate method inflates the layout, optionally attaches it to a parent, and then looks up
 * each view by ID in a fixed order. Each included section view it finds is passed to
 * ChangeConfBinding.bind. All results go to the constructor, which stores them in public final
 * fields, and getRoot returns the inflated root. The first lookup returning null stops the process
 * with an exception naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;

import pl.mkonferencja.mowievents.R;

public final class GalleryBinding {
    @NonNull
    public final RecyclerView recyclerList;
    /**
     * Rodzic konstrainLayout
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Przycisk {@link FloatingActionButton}
     */
    @NonNull
    public final FloatingActionButton fabArrow;

    @NonNull
    public final ImageButton imageButtonEditUser;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ShapeableImageView imageViewUserAvatar;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final TextView textViewNick;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textViewTitle;
    /**
     * headerSection and footerSection hold ChangeConfBinding objects rather than views. inflate
     * builds them with ChangeConfBinding.bind from the views with IDs headerSection and
     * footerSection.
     */
    @NonNull
    public final ChangeConfBinding headerSection;
    @NonNull
    public final ChangeConfBinding footerSection;

    /**
     * Konstruktor klasy.
     * @param rootLayout Korzeń ConstrainLayout
     * @param linearLayout Widok LinearLayout
     * @param imageButton Widok ImageButton
     * @param imageView Widok ShapeableImageView
     * @param recyclerList Widok RecyclerView
     * @param textButton Widok ImageView
     * @param addFab Przycisk {@link FloatingActionButton}
     */
    public GalleryBinding(
        @NonNull ConstraintLayout rootLayout,
        @NonNull FloatingActionButton addFab,
        @NonNull ImageButton imageButton,
        @NonNull ImageView textButton,
        @NonNull ShapeableImageView imageView,
        @NonNull LinearLayout linearLayout,
        @NonNull RecyclerView recyclerList,
        @NonNull RelativeLayout relativeLayout,
        @NonNull TextView textView1,
        @NonNull TextView textView2,
        @NonNull TextView textView3,
        @NonNull ChangeConfBinding clickSection,
        @NonNull ChangeConfBinding clickSection2)
    {
        this.rootLayout = rootLayout;
        this.recyclerList = recyclerList;
        // fabArrow takes the argument named addFab, and imageButtonEditUser takes the argument
        // named imageButton.
        this.fabArrow = addFab;
        this.linearLayout = linearLayout;
        this.imageButtonEditUser = imageButton;
        // imageView takes the textButton argument, a plain ImageView, while imageViewUserAvatar
        // takes the argument named imageView, the ShapeableImageView.
        this.imageView = textButton;
        this.relativeLayout = relativeLayout;
        // The three TextView arguments map in order to textViewNick, textView2 and textViewTitle.
        this.textViewNick = textView1;
        this.textView2 = textView2;
        this.textViewTitle = textView3;
        // headerSection and footerSection take clickSection and clickSection2 in that order.
        this.headerSection = clickSection;
        this.footerSection = clickSection2;
        this.imageViewUserAvatar = imageView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates fragment_navigation_drawer and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID. If attachToParent is true, parent must not be
     * null.
     */
    @NonNull
    public static GalleryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attachToParent false lets the inflater create layout
        // parameters for the root from parent. Attachment is left to the next step, which adds the
        // view only when asked.
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
        // Attachment happens before any lookup. If a required view is then missing, the exception
        // is thrown after root has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // id holds the ID currently being looked up, so after a break it names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.fabArrow;
            FloatingActionButton fabArrow = root.findViewById(id);
            if (fabArrow == null) {
                break missingId;
            }

            id = R.id.imageButtonEditUser;
            ImageButton imageButtonEditUser = root.findViewById(id);
            if (imageButtonEditUser == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = root.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.imageViewUserAvatar;
            ShapeableImageView imageViewUserAvatar = root.findViewById(id);
            if (imageViewUserAvatar == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = root.findViewById(id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.recyclerList;
            RecyclerView recyclerList = root.findViewById(id);
            if (recyclerList == null) {
                break missingId;
            }

            id = R.id.relativeLayout;
            RelativeLayout relativeLayout = root.findViewById(id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = R.id.textViewNick;
            TextView textViewNick = root.findViewById(id);
            if (textViewNick == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = root.findViewById(id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = root.findViewById(id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.headerSection;
            View headerSectionView = root.findViewById(id);
            if (headerSectionView == null) {
                break missingId;
            }
            // The header section is bound as soon as its view is found, before footerSection is
            // looked up.
            ChangeConfBinding headerSection = ChangeConfBinding.bind(headerSectionView);

            id = R.id.footerSection;
            View footerSectionView = root.findViewById(id);
            if (footerSectionView == null) {
                break missingId;
            }
            ChangeConfBinding footerSection = ChangeConfBinding.bind(footerSectionView);

            // The arguments follow the constructor's order. The plain ImageView found at
            // R.id.imageView fills the textButton slot, and the ShapeableImageView at
            // R.id.imageViewUserAvatar fills the imageView slot. The constructor then stores these
            // in imageView and imageViewUserAvatar respectively.
            return new GalleryBinding((ConstraintLayout) root, fabArrow, imageButtonEditUser,
                    imageView, imageViewUserAvatar, linearLayout, recyclerList, relativeLayout,
                    textViewNick, textView2, textViewTitle, headerSection, footerSection);
        }
        // getResourceName resolves the ID of the failed lookup to its resource name. For example,
        // the message ends in id/textViewNick if that view is absent.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
