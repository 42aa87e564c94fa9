/*
 * Posts a wall-comment notification through the push service together with an avatar bitmap. When
 * the slot has a photo, Glide loads it in the background and the notification is sent from the
 * load callback. Otherwise the bundled no-avatar drawable is used at once.
 */
package app.conference

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.model.Participant as MeetingSlot
import app.utils.AppUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.mkonferencja.mowievents.R
import app.conference.GlideApp
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.manager.PushMessagingService

class AvatarLoadTask(
  private val pushService: PushMessagingService,
  private val meetingSlot: MeetingSlot?,
  private val title: String?,
  private val message: String?,
  private val userId: String?,
  private val notificationId: Int?) : Runnable {
  override fun run() {
    // TextUtils.isEmpty is true for both null and "", so a slot without a photo goes straight to
    // the no-avatar branch.
    if (meetingSlot != null && !TextUtils.isEmpty(meetingSlot.photo)) {
      // The notification is sent from inside the target callbacks, so run returns before it
      // appears. A failed load still notifies, using the no-avatar image.
      GlideApp.with(pushService).asBitmap().load(meetingSlot.photo).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
          // A null notificationId is passed as 0 in every notifyWallComment call.
          pushService.notifyWallComment(title, message, userId, notificationId ?: 0, resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
          pushService.notifyWallComment(title, message, userId, notificationId ?: 0, AppUtils.drawableToBitmap(pushService.applicationContext, R.drawable.ic_no_avatar))
        }

        // Nothing to release here, because this target never keeps the bitmap after handing it to
        // the notification.
        override fun onLoadCleared(placeholder: Drawable?) {}
      })
    } else {
      val icon = AppUtils.drawableToBitmap(pushService.applicationContext, R.drawable.ic_no_avatar)
      if (!TextUtils.equals(MKApp.instance!!.config.conferenceId, userId)) {
        pushService.notifyWallComment(title, message, userId, notificationId ?: 0, icon)
      } else
        pushService.notifyWallComment(title, message, userId, notificationId ?: 0, icon)
    }
  }
}
