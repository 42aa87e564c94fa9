package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binding of the layout included in the content screen. It exposes only the included root view.
 */
public final class ContentIncludeBinding {
    public final View rootView;

    public ContentIncludeBinding(@NonNull final View rootView) {
        this.rootView = rootView;
    }
}
