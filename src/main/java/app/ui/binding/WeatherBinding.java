/*
 * Groups the weather screen's views into final public fields for the code that fills them. Unlike
 * bindings that inflate and look up their own views, it receives every view already found through
 * its public constructor and stores a subset. The caller therefore owns both the lookup and the
 * argument order. The nested empty-state binding is kept whole, and getRoot hands back the
 * FrameLayout passed in.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the weather screen under a FrameLayout root: the current conditions header with its icon
 * and value texts, the list of coming days, swipe-to-refresh and the nested empty-state binding.
 */
public final class WeatherBinding {
    public final FrameLayout rootView;

    /**
     * A nested binding rather than a view; the empty-state views are reached through its own
     * fields.
     */
    public final EmptyTextBinding empty;

    public final ImageView imageViewIcon;

    public final RecyclerView listViewWeather;

    public final SwipeRefreshLayout swipeRefreshLayoutWeather;

    public final TextView textViewCloudy;

    public final TextView textViewHumidity;

    public final TextView textViewLastSync;

    public final TextView textViewPressure;

    public final TextView textViewRainfall;

    public final TextView textViewSunrise;

    public final TextView textViewSunset;

    public final TextView textViewTemperature;

    public final TextView textViewWeather;

    public final TextView textViewWindSpeed;

    public final LinearLayout weatherHeader;

    public final ConstraintLayout weatherHeader2;

    /**
     * The label texts textView6 to textView23 and the wind direction text are taken but not kept.
     * All twenty-one texts share a type, so only their position tells them apart. Keep the order
     * matching the layout IDs.
     */
    public WeatherBinding(@NonNull final FrameLayout rootView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final ImageView imageViewIcon,
            @NonNull final RecyclerView listViewWeather,
            @NonNull final SwipeRefreshLayout swipeRefreshLayoutWeather,
            @NonNull final TextView textView10,
            @NonNull final TextView textView11,
            @NonNull final TextView textView12,
            @NonNull final TextView textView21,
            @NonNull final TextView textView22,
            @NonNull final TextView textView23,
            @NonNull final TextView textView6,
            @NonNull final TextView textView7,
            @NonNull final TextView textView8,
            @NonNull final TextView textView9,
            @NonNull final TextView textViewCloudy,
            @NonNull final TextView textViewHumidity,
            @NonNull final TextView textViewLastSync,
            @NonNull final TextView textViewPressure,
            @NonNull final TextView textViewRainfall,
            @NonNull final TextView textViewSunrise,
            @NonNull final TextView textViewSunset,
            @NonNull final TextView textViewTemperature,
            @NonNull final TextView textViewWeather,
            @NonNull final TextView textViewWindDirection,
            @NonNull final TextView textViewWindSpeed,
            @NonNull final LinearLayout weatherHeader,
            @NonNull final ConstraintLayout weatherHeader2) {
        // Arguments are stored as given. @NonNull is only an annotation, so a null passed from
        // Java is kept and fails later, where the field is first used.
        this.rootView = rootView;
        this.empty = empty;
        this.imageViewIcon = imageViewIcon;
        this.listViewWeather = listViewWeather;
        this.swipeRefreshLayoutWeather = swipeRefreshLayoutWeather;
        // The value texts share one type, so swapping two arguments still compiles. For example,
        // passing the pressure view in humidity's place makes code that sets textViewHumidity
        // write into the pressure text.
        this.textViewCloudy = textViewCloudy;
        this.textViewHumidity = textViewHumidity;
        this.textViewLastSync = textViewLastSync;
        this.textViewPressure = textViewPressure;
        this.textViewRainfall = textViewRainfall;
        this.textViewSunrise = textViewSunrise;
        this.textViewSunset = textViewSunset;
        this.textViewTemperature = textViewTemperature;
        this.textViewWeather = textViewWeather;
        this.textViewWindSpeed = textViewWindSpeed;
        this.weatherHeader = weatherHeader;
        this.weatherHeader2 = weatherHeader2;
    }

    @NonNull
    public FrameLayout getRoot() {
        // Returns the same instance stored in rootView, not a fresh lookup.
        return rootView;
    }
}
