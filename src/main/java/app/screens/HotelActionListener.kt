/*
 * Turns a tap on a hotel contact button into the action picked by its integer code (0 opens the
 * address link in a browser, 1 starts an email, 2 places a call), each started from the given
 * fragment.
 */
package app.screens

import android.content.Intent
import android.net.Uri
import android.view.View
import app.model.Address
import app.utils.AppUtils

class HotelActionListener(val action: Int,
                          val address: Address, val fragment: HotelFragment) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val i =  Intent(Intent.ACTION_VIEW)
                var l =address.link!!
                // A bare host such as example.com gets an http scheme so that the parsed URI has
                // one.
                if (!l.startsWith("http://") && !l.startsWith("https://"))
                    l = "http://" + l
                i.data = Uri.parse(l)
                try {
                    fragment.startActivity(i)
                }catch (e :Exception){

                }

            }
            1 -> AppUtils.sendEmail(fragment, address.email, "")
            2 -> AppUtils.callPhone(fragment, address.phone)
        }
    }
}
