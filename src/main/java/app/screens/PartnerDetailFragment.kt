/*
 * Shows the details of one partner: its name, description, logo, booth, website and social or
 * contact buttons. onCreateView inflates the layout and wraps its views in a CustomListBinding
 * stored in content. onViewCreated then fills those views from partner, hides the buttons that
 * have no target and attaches click listeners. It also starts two coroutines that load the
 * partner's users and related entries. partner must be assigned before the view is created,
 * because onViewCreated dereferences it with !!.
 */
package app.screens

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import app.conference.ConferenceDatabase
import app.conference.ImageLoader
import app.model.Partner
import app.ui.binding.CustomListBinding
import app.utils.callPhone
import app.utils.openCustomTab
import app.utils.sendEmail
import app.utils.toSpannable
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.util.Locale

class PartnerDetailFragment : BaseFragment<CustomListBinding>() {

    companion object

    /**
     * Read with !! throughout onViewCreated and its launched coroutines, so a null here throws
     * when the view is created.
     */
    var partner: Partner? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_partner_detail, container, false)

        // Looks up a view of the layout, failing when the layout lacks it
        fun <T : View> required(id: Int): T = view.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Views are passed in a fixed positional order. The binding's own field names, such as
        // iconButton2 or linearLayout3, are the ones used below.
        content = CustomListBinding(
            view as ScrollView,
            required(R.id.buttonConfLink),
            required(R.id.imageButtonEmail),
            required(R.id.imageButtonFacebook),
            required(R.id.imageButtonInstagram),
            required(R.id.imageButtonLink),
            required(R.id.imageButtonLinkedIn),
            required(R.id.imageButtonPhone),
            required(R.id.imageButtonTwitter),
            required(R.id.imageButtonYoutube),
            required(R.id.imageViewLogoSmall),
            required(R.id.linearBooth),
            required(R.id.linearLink),
            required(R.id.linearSocial),
            required(R.id.listViewPartnerContacts),
            required(R.id.listViewPartnerParticipants),
            required(R.id.listViewPartnerRelated),
            required(R.id.scrollView),
            required(R.id.textViewBooth),
            required(R.id.textViewContactUsers),
            required(R.id.textViewRelatedUsers),
            required(R.id.txtPartnerDetailsDescription),
            required(R.id.txtPartnerDetailsTitle)
        )

        setHasOptionsMenu(true)
        return content?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if partner was not set before the fragment's view was built.
        content?.textView5?.text = partner!!.name
        if (partner?.description.isNullOrEmpty()) {
            content?.textView4?.visibility = View.GONE
        } else {
            // The text is set 100 ms later so that toSpannable receives the view's width as read
            // at that moment. Read right away, before layout has run, the width would likely still
            // be 0.
            content?.textView4?.postDelayed({
                content?.textView4?.text = partner?.description?.toSpannable(content?.textView4?.width)
            }, 100)
        }

        // Counts how many of the eight link buttons below had an empty target and were hidden.
        var hiddenButtons = 0;


        hiddenButtons += hideIfEmpty(partner?.socialFacebook, content?.iconButton2);
        hiddenButtons += hideIfEmpty(partner?.socialTwitter, content?.iconButton7);
        hiddenButtons += hideIfEmpty(partner?.link, content?.iconButton4);
        hiddenButtons += hideIfEmpty(partner?.socialEmail, content?.iconButton1);
        hiddenButtons += hideIfEmpty(partner?.socialPhone, content?.iconButton6);
        hiddenButtons += hideIfEmpty(partner?.socialLinkedIn, content?.iconButton5);
        hiddenButtons += hideIfEmpty(partner?.socialInstagram, content?.iconButton3);
        hiddenButtons += hideIfEmpty(partner?.socialYouTube, content?.iconButton8);

        // Only when all eight buttons are hidden does the whole social row disappear. With seven
        // hidden, the row stays visible with one button.
        if (hiddenButtons == 8) content?.linearLayout3?.visibility = View.GONE

        // Each listener's kind number picks the action in PartnerButtonListener. The numbers do
        // not follow the button names: the phone button uses 0, and the link row uses 4, which
        // opens the same URL as kind 3.
        content?.iconButton2?.setOnClickListener(PartnerButtonListener(1, this))

        content?.iconButton7?.setOnClickListener(PartnerButtonListener(2, this))
        content?.iconButton4?.setOnClickListener(PartnerButtonListener(3, this))
        content?.linearLayout2?.setOnClickListener(PartnerButtonListener(4, this))
        content?.iconButton1?.setOnClickListener(PartnerButtonListener(5, this))
        content?.iconButton5?.setOnClickListener(PartnerButtonListener(6, this))
        content?.iconButton3?.setOnClickListener(PartnerButtonListener(7, this))
        content?.iconButton8?.setOnClickListener(PartnerButtonListener(8, this))
        content?.iconButton6?.setOnClickListener(PartnerButtonListener(0, this))

        content?.imageView?.let {
            ImageLoader.loadImageNoFade(it, partner?.photo, R.drawable.rect_dash)
        }

        content?.textView5?.movementMethod = LinkMovementMethod.getInstance()
        content?.textView5?.isClickable = true

        content?.textView4?.movementMethod = LinkMovementMethod.getInstance()
        content?.textView4?.isClickable = true

        if (!partner?.link.isNullOrEmpty()) {
            // Show the link without its scheme and path
            var link = partner!!.link.replace("https://", "").replace("http://", "").run {
                if (indexOf('/') > 0) {
                    substring(0, indexOf('/'))
                } else {
                    this
                }
            }
            content?.buttonConfLink?.text = link
            content?.linearLayout2?.visibility = View.VISIBLE
        }
        if (!partner!!.booth.isNullOrEmpty()) {
            // Joins the lowercased booth label and the booth value with one space. If the label is
            // "Booth" and the booth is "A12", the text is "booth A12".
            content?.textView1?.text = java.lang.String.format("%s %s", getString(R.string.booth).lowercase(Locale.getDefault()), partner!!.booth)
            content?.linearLayout1?.visibility = View.VISIBLE
        }

        // The two loads run as separate coroutines in lifecycleScope, so both are cancelled when
        // the fragment's lifecycle is destroyed.
        lifecycleScope.launch { loadUsers(partner!!) }

        lifecycleScope.launch { PartnerRelativesLoader(this@PartnerDetailFragment, partner!!).load() }
    }

    // Hides the button when its target is empty; returns 1 if it was hidden, else 0
    fun hideIfEmpty(url: String?, pictureRes: ImageButton?): Int {
        // A null button still counts as hidden, so the total in onViewCreated depends only on
        // which targets are empty.
        if (url.isNullOrEmpty()) {
            if (pictureRes != null) {
                pictureRes.visibility = View.GONE
            }
            return 1
        }
        return 0
    }

    /**
     * Maps kind to an action on the fragment's current partner, read at click time rather than
     * when the listener was made. Kinds with no matching branch do nothing.
     */
    private class PartnerButtonListener(private val kind: Int, private val fragment: PartnerDetailFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            when (kind) {
                0 -> fragment.callPhone(fragment.partner?.socialPhone ?: "0")
                // Web links open in a custom tab tinted with the app config's primary colour. When
                // that colour is null, the colour from resources is used instead.
                1 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.socialFacebook)
                2 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.socialTwitter)
                3 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.link)
                4 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.link)
                // Opens an email to the partner, passing the current conference's name as the
                // second argument.
                5 -> fragment.sendEmail(fragment.partner?.socialEmail ?: "", ConferenceDatabase.getConference().name)
                6 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.socialLinkedIn)
                7 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.socialInstagram)
                8 -> fragment.openCustomTab(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary), fragment.partner?.socialYouTube)
            }
        }
    }


}
