/*
 * Looks up the MREC page's two ad containers, countdown text and close view once from the root; a
 * missing id throws a NullPointerException when the binding is built.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.games.yikegames.R

/** The views of R.layout.activity_mrec. */
class ActivityMrecBinding(val root: View) {
    val flAdContainer: FrameLayout = root.findViewById(R.id.fl_ad_container)!!
    val flBanner: FrameLayout = root.findViewById(R.id.fl_banner)!!
    val tvCountdown: TextView = root.findViewById(R.id.tv_countdown)!!
    val ivClose: View = root.findViewById(R.id.iv_close)!!
}
