package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.mkonferencja.mowievents.R;

/**
 * Holds the splash screen views under a FrameLayout root: the splash image and logos, the
 * progress bar, and the event code entry with its send and close buttons and the code info button.
 */
public final class ActivitySplashBinding {
    public final FrameLayout rootView;

    public final MaterialButton buttonCodeInfo;

    public final ImageButton closeButton;

    public final TextInputEditText editTextGuid;

    public final LinearLayout frameGuid;

    public final ImageView imageViewLogoMain;

    public final ImageView imageViewLogoSmall;

    public final ImageView imageViewSplash;

    public final ProgressBar progressBar;

    public final MaterialButton secondaryButton;

    public final TextInputLayout textInputLayoutGuid;

    public ActivitySplashBinding(@NonNull final FrameLayout rootView,
            @NonNull final MaterialButton buttonCodeInfo,
            @NonNull final ImageButton closeButton,
            @NonNull final TextInputEditText editTextGuid,
            @NonNull final LinearLayout frameGuid,
            @NonNull final ImageView imageViewLogoMain,
            @NonNull final ImageView imageViewLogoSmall,
            @NonNull final ImageView imageViewSplash,
            @NonNull final ProgressBar progressBar,
            @NonNull final MaterialButton secondaryButton,
            @NonNull final TextInputLayout textInputLayoutGuid) {
        this.rootView = rootView;
        this.buttonCodeInfo = buttonCodeInfo;
        this.closeButton = closeButton;
        this.editTextGuid = editTextGuid;
        this.frameGuid = frameGuid;
        this.imageViewLogoMain = imageViewLogoMain;
        this.imageViewLogoSmall = imageViewLogoSmall;
        this.imageViewSplash = imageViewSplash;
        this.progressBar = progressBar;
        this.secondaryButton = secondaryButton;
        this.textInputLayoutGuid = textInputLayoutGuid;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_splash with no parent and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_splash, null, false);
        int id;
        missingId: {
            id = R.id.buttonCodeInfo;
            MaterialButton buttonCodeInfo = root.findViewById(id);
            if (buttonCodeInfo == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageButton closeButton = root.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.editTextGuid;
            TextInputEditText editTextGuid = root.findViewById(id);
            if (editTextGuid == null) {
                break missingId;
            }

            id = R.id.frameGuid;
            LinearLayout frameGuid = root.findViewById(id);
            if (frameGuid == null) {
                break missingId;
            }

            id = R.id.imageViewLogoMain;
            ImageView imageViewLogoMain = root.findViewById(id);
            if (imageViewLogoMain == null) {
                break missingId;
            }

            id = R.id.imageViewLogoSmall;
            ImageView imageViewLogoSmall = root.findViewById(id);
            if (imageViewLogoSmall == null) {
                break missingId;
            }

            id = R.id.imageViewSplash;
            ImageView imageViewSplash = root.findViewById(id);
            if (imageViewSplash == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = root.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.secondaryButton;
            MaterialButton secondaryButton = root.findViewById(id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.textInputLayoutGuid;
            TextInputLayout textInputLayoutGuid = root.findViewById(id);
            if (textInputLayoutGuid == null) {
                break missingId;
            }

            return new ActivitySplashBinding((FrameLayout) root, buttonCodeInfo, closeButton,
                    editTextGuid, frameGuid, imageViewLogoMain, imageViewLogoSmall, imageViewSplash,
                    progressBar, secondaryButton, textInputLayoutGuid);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
