package app.ui.binding;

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

/**
 * Views of a gallery screen, with two nested ChangeConfBinding sections for included layouts.
 */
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
    public final FloatingActionButton addFab;

    @NonNull
    public final ImageButton imageButton;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ShapeableImageView shapeableImage;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;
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
        this.addFab = addFab;
        this.linearLayout = linearLayout;
        this.imageButton = imageButton;
        // imageView takes the textButton argument, a plain ImageView, while shapeableImage takes
        // the argument named imageView, the ShapeableImageView.
        this.imageView = textButton;
        this.relativeLayout = relativeLayout;
        // The three TextView arguments map in order to textView1, textView2 and textView3.
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        // headerSection takes clickSection and footerSection takes clickSection2. Both are
        // ChangeConfBinding, so swapping them at the call site compiles.
        this.headerSection = clickSection;
        this.footerSection = clickSection2;
        this.shapeableImage = imageView;
    }
}
