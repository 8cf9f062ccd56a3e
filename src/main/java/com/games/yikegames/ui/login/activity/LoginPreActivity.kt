package com.games.yikegames.ui.login.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The login entry screen. Logging in lies outside this part of the app: it opens and shows its
 * name (its manifest label) in the title bar.
 */
class LoginPreActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, LoginPreActivity::class.java))
    }
}
