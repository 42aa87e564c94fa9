/*
 * Holds the views of a tabbed screen under a ConstraintLayout root: a MaterialButton, a floating
 * action button, a radio group with two Material radio buttons, a TabLayout and a ViewPager2. The
 * constructor copies each argument into a public final field.
 */
package app.ui.binding;

import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.tabs.TabLayout;

public final class TabsBinding {
	
	@NonNull
	public final ConstraintLayout rootLayout;

	@NonNull
	public final MaterialButton actionButton;
	@NonNull
	public final FloatingActionButton addFab;
	@NonNull
	public final RadioGroup radioGroup;
	@NonNull
	public final MaterialRadioButton radioButton1;
	@NonNull
	public final MaterialRadioButton radioButton2;
	@NonNull
	public final TabLayout tabLayout;
	@NonNull
	public final ViewPager2 viewPager;
	
	public TabsBinding(
			@NonNull ConstraintLayout rootLayout,
			@NonNull MaterialButton toggleButton,
			@NonNull FloatingActionButton addFab,
			@NonNull final RadioGroup radioGroup,
			@NonNull MaterialRadioButton radioButtonActive,
			@NonNull MaterialRadioButton radioButtonInactive,
			@NonNull TabLayout tabLayout,
			@NonNull ViewPager2 viewPager2)
	{
		this.rootLayout = rootLayout;
		// actionButton takes the argument named toggleButton.
		this.actionButton = toggleButton;
		this.addFab = addFab;
		this.radioGroup = radioGroup;
		// radioButton1 takes radioButtonActive and radioButton2 takes radioButtonInactive, so the
		// first MaterialRadioButton argument always ends up in radioButton1.
		this.radioButton1 = radioButtonActive;
		this.radioButton2 = radioButtonInactive;
		this.tabLayout = tabLayout;
		// viewPager takes the argument named viewPager2.
		this.viewPager = viewPager2;
	}
}
