package com.games.yikegames.ui.mine.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

// The screens that the settings rows open. Their own work lies outside this part of the app:
// each opens and shows its name (its manifest label) in the title bar.

class FeedbackActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, FeedbackActivity::class.java))
    }
}

class NickNameActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, NickNameActivity::class.java))
    }
}

class AvatarActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, AvatarActivity::class.java))
    }
}

class LanguageActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, LanguageActivity::class.java))
    }
}
