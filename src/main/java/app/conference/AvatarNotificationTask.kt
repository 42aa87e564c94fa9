package app.conference

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.core.chat.ChatRoom
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.manager.PushMessagingService

class AvatarNotificationTask(
    val service: PushMessagingService,
    val message: ChatRoom,
    val title: String,
    val body: String,
    val senderName: String
) : Runnable {

    /**
     * Loads the sender's avatar as a bitmap for the notification.
     */
    override fun run() {
        val request = e0.j.a.a.i.c3(service).m().S(message.avatar)
        request.H(object : e0.d.a.r.j.c<Bitmap>() {
            override fun e(resource: Bitmap, p1: e0.d.a.r.k.d<in Bitmap>?) {
                service.showNotification(
                    title,
                    body,
                    senderName,
                    message.id,
                    resource
                )
            }

            // Uses ic_no_avatar in place of the loaded bitmap, so this path still shows the
            // notification.
            override fun f(errorDrawable: Drawable?) {

                val bitmap = e0.j.a.a.i.u0(service.applicationContext, R.drawable.ic_no_avatar)
                service.showNotification(
                    title,
                    body,
                    senderName,
                    message.id,
                    bitmap
                )
            }

            // Nothing is shown from this callback.
            override fun i(placeholder: Drawable?) {}
        }, null, request, e0.d.a.t.e.a)
    }
}
