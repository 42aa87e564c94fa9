/*
 * Holds final references to the views of one screen under a ConstraintLayout root. These include
 * five Material buttons and a floating action button, a NestedScrollView, two images, thirteen
 * section layouts plus an included layout, a header, four labels and four values, an overlay frame
 * and three footer layouts. The single constructor copies its arguments into public fields, and
 * callers then read those fields directly. Nothing here looks views up or changes them later.
 * Every field is final and marked @NonNull, so a binding is complete once built and keeps pointing
 * at the same view objects.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ContentBinding {
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final MaterialButton buttonPrimary;
   @NonNull
   public final FloatingActionButton fabAction;
   @NonNull
   public final MaterialButton buttonSecondary;
   @NonNull
   public final MaterialButton buttonTertiary;
   @NonNull
   public final MaterialButton buttonQuaternary;
   @NonNull
   public final MaterialButton buttonQuinary;
   @NonNull
   public final NestedScrollView scrollContent;
   @NonNull
   public final ImageView imageIcon1; 
   @NonNull
   public final ImageView imageIcon2;
   @NonNull
   public final LinearLayout sectionLayout1;
   @NonNull
   public final LinearLayout sectionLayout2;
   @NonNull
   public final LinearLayout sectionLayout3;
   @NonNull
   public final LinearLayout sectionLayout4;
   @NonNull
   public final LinearLayout sectionLayout5;
   @NonNull
   public final LinearLayout sectionLayout6;
   @NonNull
   public final LinearLayout sectionLayout7;
   @NonNull
   public final LinearLayout sectionLayout8;
   @NonNull
   public final LinearLayout sectionLayout9;
   @NonNull
   public final LinearLayout sectionLayout10;
   @NonNull
   public final ConstraintLayout headerLayout;
   @NonNull
   public final LinearLayout sectionLayout11;
   @NonNull
   public final LinearLayout includedLayout;
   @NonNull
   public final LinearLayout sectionLayout12;
   @NonNull
   public final LinearLayout sectionLayout13;
   @NonNull
   public final TextView titleText;
   /**
    * label4 is typed AppCompatTextView while label1 to label3 are plain TextView, so only this
    * label exposes AppCompat text methods without a cast.
    */
   @NonNull
   public final AppCompatTextView label4;
   @NonNull
   public final TextView label3;
   @NonNull
   public final TextView label2;
   @NonNull
   public final TextView label1;
   @NonNull
   public final TextView value4;
   @NonNull
   public final TextView value3;
   @NonNull
   public final TextView value2;
   @NonNull
   public final TextView value1;
   @NonNull
   public final FrameLayout overlayFrame;
   @NonNull
   public final LinearLayout footerLayout1;
   @NonNull
   public final LinearLayout footerLayout2;
   @NonNull
   public final LinearLayout footerLayout3;
   /**
    * Arguments are matched by position, not by name, so callers must pass views in exactly this
    * order. The list interleaves types, for example a FloatingActionButton between the first and
    * second MaterialButton. Swapping two views of the same type still compiles but binds each
    * field to the other widget.
    */
   public ContentBinding(
           @NonNull ConstraintLayout rootLayout,
           @NonNull MaterialButton buttonPrimary,
           @NonNull FloatingActionButton fabAction,
           @NonNull MaterialButton buttonSecondary,
           @NonNull MaterialButton buttonTertiary,
           @NonNull MaterialButton buttonQuaternary,
           @NonNull MaterialButton buttonQuinary,
           @NonNull MaterialButton buttonSenary,
           @NonNull LinearLayout footerLin,
           @NonNull NestedScrollView scrollContent,
           @NonNull ImageView imageView1,
           @NonNull ImageView imageView2,
           @NonNull ContentIncludeBinding contentInclude,
           @NonNull LinearLayout sectionLayout,
           @NonNull LinearLayout sectionLayout2,
           @NonNull LinearLayout sectionLayout3,
           @NonNull LinearLayout sectionLayout4,
           @NonNull LinearLayout sectionLayout5,
           @NonNull LinearLayout sectionLayout6,
           @NonNull LinearLayout sectionLayout7,
           @NonNull LinearLayout sectionLayout8,
           @NonNull LinearLayout sectionLayout9,
           @NonNull LinearLayout sectionLayout10,
           @NonNull ConstraintLayout headerLayout,
           @NonNull LinearLayout sectionLayout11,
           @NonNull LinearLayout sectionLayout12,
           @NonNull LinearLayout sectionLayout13,
           @NonNull LinearLayout sectionLayout14,
           @NonNull TextView footerTitle,
           @NonNull TextView titleText,
           @NonNull TextView label1,
           @NonNull TextView label2,
           @NonNull TextView label3,
           @NonNull AppCompatTextView label4,
           @NonNull TextView value1,
           @NonNull TextView value2,
           @NonNull TextView value3,
           @NonNull TextView value4,
           @NonNull FrameLayout frameLayout,
           @NonNull LinearLayout footerLayout1,
           @NonNull LinearLayout footerLayout2,
           @NonNull LinearLayout footerLayout3)
   {
      this.rootLayout = rootLayout;
      this.buttonPrimary = buttonPrimary;
      this.fabAction =fabAction;
      this.buttonSecondary =buttonSecondary;
      this.buttonTertiary =buttonTertiary;
      this.buttonQuaternary =buttonQuaternary;
      this.buttonQuinary = buttonQuinary;
      this.scrollContent = scrollContent;
      // The ImageView arguments are named imageView1 and imageView2 but are stored in imageIcon1
      // and imageIcon2.
      this.imageIcon1 = imageView1;
      this.imageIcon2 = imageView2; 
      // The unnumbered sectionLayout argument fills sectionLayout1, and sectionLayout2 to
      // sectionLayout11 take the arguments of the same name.
      this.sectionLayout1 = sectionLayout;
      this.sectionLayout2 = sectionLayout2;
      this.sectionLayout3 = sectionLayout3;
      this.sectionLayout4 = sectionLayout4;
      this.sectionLayout5 = sectionLayout5;
      this.sectionLayout6 = sectionLayout6;
      this.sectionLayout7 = sectionLayout7;
      this.sectionLayout8 = sectionLayout8;
      this.sectionLayout9 = sectionLayout9;
      this.sectionLayout10 = sectionLayout10;
      this.headerLayout = headerLayout;
      this.sectionLayout11 = sectionLayout11;
      // From here the section arguments shift by one. includedLayout receives the argument named
      // sectionLayout12, field sectionLayout12 receives argument sectionLayout13, and field
      // sectionLayout13 receives argument sectionLayout14.
      this.includedLayout = sectionLayout12;
      this.sectionLayout12 = sectionLayout13;
      this.sectionLayout13 = sectionLayout14;
      // titleText and the four label and value fields take the arguments of identical names, so
      // label4 gets the AppCompatTextView argument even though it comes after label3 in the
      // parameter list.
      this.titleText = titleText;
      this.label1 = label1;
      this.label2 = label2;
      this.label3 = label3;
      this.label4 = label4;
      this.value1 = value1;
      this.value2 = value2;
      this.value3 = value3;
      this.value4 = value4;
      // overlayFrame receives the FrameLayout argument named frameLayout.
      this.overlayFrame = frameLayout;
      this.footerLayout1 = footerLayout1;
      this.footerLayout2 = footerLayout2;
      this.footerLayout3 = footerLayout3;
   }
}
