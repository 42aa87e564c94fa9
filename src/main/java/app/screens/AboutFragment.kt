/*
 * Builds the about screen from a summary binding that lives in content from onCreateView until
 * onDestroyView clears it. Once the view exists, it renders two HTML strings, shows a fixed
 * version label and picks a logo by the default locale's language. It also wires the button to the
 * open-source licenses screen and both images to custom tabs tinted with the user's primary color.
 * Every view access goes through content?, so a missing binding makes these calls no-ops instead
 * of throwing.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.ui.binding.ItemSummaryBinding
import app.utils.AppUtils
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.util.Locale
import java.util.Random

class AboutFragment : BaseFragment<ItemSummaryBinding>() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val inflated = ItemSummaryBinding.inflate(inflater, container, false)
    // Kept in content so onViewCreated and the click handlers can reach the views; onDestroyView
    // nulls it so the binding is not held after its view is gone.
    this.content = inflated
    return inflated.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    this.content = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val rawText = getString(R.string.about_us)
    val formattedText = AppUtils.fromHtml(rawText)
    content?.text1?.text = formattedText
    content?.text2?.text = AppUtils.fromHtml(getString(R.string.about_us_address))

    // The click does nothing while the fragment is detached, because activity is then null and the
    // let block is skipped.
    content?.button?.setOnClickListener { v ->
      activity?.let { it1 ->
        startActivity(Intent(it1, OssLicensesMenuActivity::class.java))
        // Called right after startActivity so the slide animations replace the default transition
        // for this launch.
        it1.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
      }
    }
    // Produces the label "1.23.16 (1832)".
    content?.text3?.text = String.format("%s (%d)", "1.23.16", 1832)
    content?.text3?.let {
      AppUtils.applyAction(it, {
        // Always throws: the list is empty
        val items = emptyList<Any>()
        items[Random().nextInt(100000)]
        throw NullPointerException()
      }, 5)
    }
    // Only the language is compared, so a default of "pl" or "pl_PL" selects
    // this logo, and other languages fall to the other branch.
    if (Locale.getDefault().language == Locale("pl").language) {
      content?.image1?.setImageResource(R.drawable.logo_mkonf)
    } else {
      content?.image1?.setImageResource(R.drawable.logo_mkonf_en)
    }
    // The config must be made ready with ensureConfigured before baseUrl is read; a missing user
    // setting falls back to color 0, and a null app instance throws at the !!.
    content?.image1?.setOnClickListener(View.OnClickListener { v ->
      val color = userSettings?.primaryColor ?: 0
      val apiConfig = MKApp.instance!!.config
      apiConfig.ensureConfigured()
      AppUtils.openCustomTab(this, color, apiConfig.baseUrl)
    })
    content?.image2?.setOnClickListener(View.OnClickListener { v -> AppUtils.openCustomTab(this, userSettings?.primaryColor ?: 0, "https://studio.example") })
  }

  companion object {
  }
}
