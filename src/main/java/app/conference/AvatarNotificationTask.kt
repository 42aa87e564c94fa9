/*
 * Loads a chat room's avatar as a bitmap with Glide and posts a chat notification through the
 * service. If loading fails, a bundled no-avatar drawable is used instead. Both outcomes pass the
 * same title, body, sender name and room id, so only the image differs.
 */
package app.conference

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.core.chat.ChatRoom
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.manager.PushMessagingService

class AvatarNotificationTask(
    val service: PushMessagingService,
    val message: ChatRoom,
    val title: String?,
    val body: String?,
    val senderName: String?
) : Runnable {

    override fun run() {
        val request = com.bumptech.glide.Glide.with(service).asBitmap().load(message.avatar)
        request.into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, p1: Transition<in Bitmap>?) {
                service.showChatNotification(
                    title,
                    body,
                    senderName,
                    message.id,
                    resource
                )
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {

                // The fallback drawable is turned into a bitmap so the failure path hands
                // showChatNotification the same kind of image as the success path.
                val bitmap = app.utils.AppUtils.drawableToBitmap(service.applicationContext, R.drawable.ic_no_avatar)
                service.showChatNotification(
                    title,
                    body,
                    senderName,
                    message.id,
                    bitmap
                )
            }

            // There is nothing to release here, because the loaded bitmap is only handed to the
            // notification.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
