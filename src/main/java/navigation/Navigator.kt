/*
 * Starts the web and upgrade screens, passing each its bean as a Serializable "bean" extra, and
 * defines both screens, which read that extra back under the same key and build their views in
 * code. openWeb starts through ActivityUtils from the app context, so its callers need no
 * activity; openUpgrade starts from the activity it is given.
 */
package navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.games.yikegames.base.APP
import com.games.yikegames.logic.model.CheckAppBean
import com.games.yikegames.logic.model.WebBean

object Navigator {

    fun openWeb(bean: WebBean) {
        ActivityUtils.startActivity(Intent(APP.context, WebActivity::class.java).putExtra("bean", bean))
    }

    fun openUpgrade(activity: Activity, bean: CheckAppBean) {
        activity.startActivity(Intent(activity, UpgradeActivity::class.java).putExtra("bean", bean))
    }
}

/** The in-app web screen: titled with the WebBean's title, it loads its URL. */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = intent.getSerializableExtra("bean") as WebBean
        title = bean.title
        setContentView(WebView(this).apply { loadUrl(bean.url) })
    }
}

/** The upgrade screen: the new version's name, description and remark. */
class UpgradeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = intent.getSerializableExtra("bean") as CheckAppBean
        setContentView(TextView(this).apply {
            // Example: version_name 1.3.0, version_desc Big update and remark Faster games show as
            // three lines in that order.
            text = "${bean.version_name}\n${bean.version_desc}\n${bean.remark}"
        })
    }
}
