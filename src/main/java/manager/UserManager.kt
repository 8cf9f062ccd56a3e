/*
 * Keeps the user's fields in the "user" preferences and the config as JSON in the "settings" file,
 * which SwitchSettings shares under another key. Each config read parses anew, so edits to a
 * returned ConfigBean persist only through saveConfig; an unset config parses from "{}" to an
 * empty bean.
 */
package manager

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.games.yikegames.base.APP
import com.games.yikegames.logic.model.ConfigBean

/** The logged-in user's info and the app config, kept in SharedPreferences. */
object UserManager {

    private val user get() = APP.context.getSharedPreferences("user", Context.MODE_PRIVATE)

    private val settings get() = APP.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    val nickname: String? get() = user.getString("nickname", "")

    val avatar: String? get() = user.getString("avatar", "")

    val loginType: String? get() = user.getString("login_type", null)

    /**
     * A stored token of any value counts as logged in.
     */
    fun isLoggedIn() = user.contains("token")

    fun clearLoginInfo() = user.edit().clear().apply()

    val config: ConfigBean
        get() = GsonUtils.fromJson(settings.getString("config", "{}"), ConfigBean::class.java)

    fun saveConfig(config: ConfigBean) = settings.edit().putString("config", GsonUtils.toJson(config)).apply()
}
