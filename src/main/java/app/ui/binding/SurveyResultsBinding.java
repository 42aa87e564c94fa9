/*
 * Binds the activity_survey_results layout. The static inflate method inflates it, looks up a
 * RecyclerView and a SwipeRefreshLayout by ID, and passes them with the ConstraintLayout root to
 * the constructor, which stores all three in public final fields. If either lookup returns null,
 * the method throws an exception naming the missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

public final class SurveyResultsBinding {
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final RecyclerView recyclerViewSurveys;
   @NonNull
   public final SwipeRefreshLayout swipeRefreshLayout;

   public SurveyResultsBinding(
           @NonNull final ConstraintLayout rootView,
           @NonNull final RecyclerView recyclerViewSurveys,
           @NonNull SwipeRefreshLayout swipeRefreshLayout)
   {
      this.rootLayout = rootView;
      this.recyclerViewSurveys = recyclerViewSurveys;
      this.swipeRefreshLayout = swipeRefreshLayout;
   }
   @NonNull
   public static SurveyResultsBinding inflate(@NonNull LayoutInflater layoutInflater)
   {
      // view holds the ID of the most recent lookup. It is assigned inside each condition before
      // findViewById runs, so when a check fails it names the view that was missing.
      int view;
      // The layout is inflated with no parent, so the returned root is unattached until the caller
      // adds it.
      View inflate =  layoutInflater.inflate(R.layout.activity_survey_results,null,false);
      View inflate1;
      if((inflate1 = inflate.findViewById(view = R.id.recyclerViewSurveys)) != null)
      {
         // The cast to RecyclerView throws ClassCastException if the view with this ID has another
         // type, and that happens before the refresh layout is checked.
         RecyclerView recyclerView = (RecyclerView)inflate1;
         if((inflate1 = inflate.findViewById(view = R.id.swipeRefreshLayout)) != null)
         {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)inflate1;
            return new SurveyResultsBinding((ConstraintLayout)inflate,recyclerView,refreshLayout);
         }
      }

      // Reached only when one of the two lookups fails. getResourceName resolves the stored ID, so
      // a missing swipeRefreshLayout yields a message ending in id/swipeRefreshLayout.
      String format = inflate.getResources().getResourceName(view);
      throw new NullPointerException("Missing required view with ID: ".concat(format));
   }
}
