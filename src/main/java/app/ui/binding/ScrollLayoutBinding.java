/*
 * Holds a ScrollView root, a LinearLayout of content and a second ScrollView, each copied by the
 * constructor into a public final field. rootScroll takes the argument named rootView, and the
 * others take arguments of the same name.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public final class ScrollLayoutBinding {
   @NonNull
   public final ScrollView rootScroll;
   @NonNull
   public final LinearLayout contentLayout;
   @NonNull
   public final ScrollView footerScroll;
   public ScrollLayoutBinding(
           @NonNull ScrollView rootView,
           @NonNull LinearLayout contentLayout,
           @NonNull ScrollView footerScroll)
   {
      this.rootScroll = rootView;
      this.contentLayout = contentLayout;
      this.footerScroll = footerScroll;
   }
}
