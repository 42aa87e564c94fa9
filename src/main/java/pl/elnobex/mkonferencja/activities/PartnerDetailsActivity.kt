/*
 * Shows one partner from the intent as swipeable tabs: an info tab always, plus materials and
 * gallery tabs only when the partner's JSON strings for them are longer than five characters.
 * onCreate parses those strings into materials and photos and sets the two 0/1 flags before the
 * mediator attaches at the end. The adapter's item count and the mediator's tab titles both map
 * positions from those same flags, so position 1 is materials when present and gallery otherwise.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import app.base.TransitionActivity
import app.ui.binding.TabsBinding3
import app.screens.GalleryFragment2
import app.screens.MaterialsFragment
import app.screens.PartnerDetailFragment
import app.model.GalleryPhoto
import app.model.Material
import app.model.Partner
import app.utils.AppUtils
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class PartnerDetailsActivity : TransitionActivity() {
   
    lateinit var binding: TabsBinding3
    var partner: Partner? = null
    var materials: List<Material>? = null
    // 1 when the materials tab is shown, 0 otherwise
    var materialsTabs: Int = 0
    // 1 when the gallery tab is shown, 0 otherwise
    var galleryTabs: Int = 0
    val photos = ArrayList<GalleryPhoto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflate = TabsBinding3.inflate(layoutInflater)
        binding = inflate
        setContentView(inflate.root)
        // Null when the extra is missing or is not a Partner; the title and the info fragment then
        // receive null.
        partner = intent.getSerializableExtra("partner") as? Partner
        title = partner?.name
        binding.viewPager.setOffscreenPageLimit(3)
        binding.viewPager.adapter = PartnerPagerAdapter(this)
        // A primary color from the app config takes precedence; the resource color is used only
        // when the config or its color is null.
        binding.tabLayout.setBackgroundColor(
            MKApp.instance!!.appConfig?.primaryColor
            ?: ContextCompat.getColor(MKApp.instance!!,
                R.color.primary)
        )

        // A null string counts as length 0, so no tab is added; a string of five or fewer
        // characters, such as "[]" with length 2, adds no tab either.
        if (partner?.materials?.length ?: 0 > 5) {
            materials = AppUtils.toList(Gson().fromJson(partner!!.materials,
                Array<Material>::class.java))
            materialsTabs = 1
        }

        if (partner?.photos?.length?:0 > 5) {
            // Fields missing from an element fall back to the opt defaults, for example photoAlbum
            // becomes 0.
            val array = JSONArray(partner!!.photos)
            val length = array.length()
            for (i in 0 until length) {
                MKApp.instance
                val json = array.optJSONObject(i)
                val photo = GalleryPhoto()
                photo.id = json.optInt("id")
                photo.title = AppUtils.optString(json, "title")
                photo.photo = AppUtils.optString(json, "photo")
                photo.photoOriginal = AppUtils.optString(json, "photoOriginal")
                photo.video = AppUtils.optString(json, "video")
                photo.status = AppUtils.optString(json, "status")
                photo.photoAlbum = json.optInt("photoAlbum", 0)
                json.optInt("version")
                photos.add(photo)
            }
            galleryTabs = 1
        }

        // With only the info page left, the tab strip is hidden entirely.
        if (materialsTabs == 0 && galleryTabs == 0) {
            binding.tabLayout.visibility = View.GONE
        }

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, position: Int ->
            when (position) {
            0 -> tab.text = getString(R.string.info)
            // Example: materialsTabs 0 and galleryTabs 1 give two pages, so position 1 is titled
            // as the gallery.
            1 -> if (materialsTabs == 1) tab.text =
                getString(R.string.drawer_materials) else tab.text =
                getString(R.string.drawer_gallery)
            2 -> tab.text = getString(R.string.drawer_gallery)
        }

        }.attach()
    }

    inner class PartnerPagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            // Ranges from 1 (info only) to 3 (info, materials, gallery).
            return materialsTabs + 1 + galleryTabs
        }

        override fun createFragment(position: Int): Fragment {
            when (position) {
                0 -> {
                    return PartnerDetailFragment().apply {
                        partner = this@PartnerDetailsActivity.partner
                    }
                }
                1 -> if (materialsTabs == 1) {
                    return MaterialsFragment().apply {
                        // materials is non-null here because it is assigned in the same branch
                        // that sets materialsTabs to 1.
                        materials = ArrayList(this@PartnerDetailsActivity.materials!!)
                    }
                } else {
                    return GalleryFragment2.newInstance(photos = ArrayList(photos))
                }
                2 -> {
                    return GalleryFragment2.newInstance(photos = ArrayList(photos))
                }
            }
            // Reached only for positions outside 0..2, which the item count never produces.
            return PartnerDetailFragment().apply {
                partner = this@PartnerDetailsActivity.partner
            }
        }
    }

    companion object
}
