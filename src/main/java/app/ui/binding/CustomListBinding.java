/*
 * Bundles the views of a scrolling screen under a ScrollView root that getRoot returns. These are
 * eight image buttons, three CustomListView lists, six text views, three linear layouts and an
 * image. The constructor copies its arguments into public final fields, renaming many of them
 * along the way. Callers therefore pass views positionally and then reach them only through the
 * field names, which often differ from the parameter names.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import pl.elnobex.mkonferencja.view.CustomListView;

public final class CustomListBinding{
   @NonNull
   public final ScrollView rootScroll;
   @NonNull
   public final AppCompatImageButton iconButton1;
   @NonNull
   public final LinearLayout linearLayout1;
   @NonNull
   public final LinearLayout linearLayout2;
   @NonNull
   public final AppCompatImageButton iconButton2;
   @NonNull
   public final LinearLayout linearLayout3;
   @NonNull
   public final AppCompatImageButton iconButton3;
   @NonNull
   public final TextView buttonConfLink;
   @NonNull
   public final AppCompatImageButton iconButton4;
   @NonNull
   public final AppCompatImageButton iconButton5;
   @NonNull
   public final AppCompatImageButton iconButton6;
   @NonNull
   public final AppCompatImageButton iconButton7;
   @NonNull
   public final AppCompatImageButton iconButton8;
   @NonNull
   public final TextView textView1;
   @NonNull
   public final CustomListView customList1;
   @NonNull
   public final TextView textView2;
   @NonNull
   public final CustomListView customList2;
   @NonNull
   public final TextView textView3;
   @NonNull
   public final CustomListView customList3;
   @NonNull
   public final TextView textView4;
   @NonNull
   public final TextView textView5;
   @NonNull
   public final ImageView imageView;
   public CustomListBinding(
           @NonNull ScrollView rootView,
           @NonNull TextView footerText,
           @NonNull AppCompatImageButton buttonWordpressComment,
           @NonNull AppCompatImageButton buttonTelegramComment,
           @NonNull AppCompatImageButton buttonGoogleMapsLocation,
           @NonNull AppCompatImageButton buttonWazeLocation,
           @NonNull AppCompatImageButton buttonYoutubeOnline,
           @NonNull AppCompatImageButton buttonMessengerComment,
           @NonNull AppCompatImageButton buttonTwitchOnline,
           @NonNull AppCompatImageButton buttonLocalLocation,
           @NonNull ImageView Image,
           @NonNull LinearLayout footerLayout,
           @NonNull LinearLayout linearLayout1,
           @NonNull LinearLayout linearLayout2,
           @NonNull CustomListView customList1,
           @NonNull CustomListView customList2,
           @NonNull CustomListView customList3,
           @NonNull ScrollView scrollView,
           @NonNull TextView textView1,
           @NonNull TextView textView2,
           @NonNull TextView textView3,
           @NonNull TextView textView4,
           @NonNull TextView textView5)
   {
      this.rootScroll = rootView;
      // buttonConfLink takes the footerText argument, the first TextView, ahead of textView1 to
      // textView5.
      this.buttonConfLink = footerText;
      // The eight image-button arguments map in order onto iconButton1 to iconButton8. The
      // position of each argument, not its name, decides which numbered field it fills; for
      // example the fifth button argument becomes iconButton5.
      this.iconButton1 = buttonWordpressComment;
      this.iconButton2 = buttonTelegramComment;
      this.iconButton3 = buttonGoogleMapsLocation;
      this.iconButton4 = buttonWazeLocation;
      this.iconButton5 = buttonYoutubeOnline;
      this.iconButton6 = buttonMessengerComment;
      this.iconButton7 = buttonTwitchOnline;
      this.iconButton8 = buttonLocalLocation;
      // imageView takes the argument named Image.
      this.imageView = Image;
      // The layout fields shift by one. linearLayout1 takes footerLayout, linearLayout2 takes the
      // linearLayout1 argument and linearLayout3 takes linearLayout2.
      this.linearLayout1 = footerLayout;
      this.linearLayout2 = linearLayout1;
      this.linearLayout3 = linearLayout2;
      // customList1 to customList3 and textView1 to textView5 take the arguments of the same
      // names, in order.
      this.customList1 = customList1;
      this.customList2 = customList2;
      this.customList3 = customList3;
      this.textView1 = textView1;
      this.textView2 = textView2;
      this.textView3 = textView3;
      this.textView4 = textView4;
      this.textView5 = textView5;
   }

   /**
    * Returns the rootView argument kept in rootScroll, the outermost view that contains every
    * other view of this binding.
    */
   @NonNull
   public ScrollView getRoot() {
      return rootScroll;
   }
}
