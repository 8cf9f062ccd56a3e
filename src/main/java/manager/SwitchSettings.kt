/*
 * Stores one boolean under "switch" in the "settings" preferences. It reads false until set, and
 * writes apply asynchronously.
 */
package manager

import android.content.Context
import com.games.yikegames.base.APP

/** The settings screen's switch, kept in SharedPreferences. */
object SwitchSettings {

    private val settings get() = APP.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun isEnabled() = settings.getBoolean("switch", false)

    fun setEnabled(enabled: Boolean) = settings.edit().putBoolean("switch", enabled).apply()
}
