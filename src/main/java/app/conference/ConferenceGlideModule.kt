package app.conference

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide generate the app's GlideApp / GlideRequests API in this package. */
@GlideModule
class ConferenceGlideModule : AppGlideModule()
