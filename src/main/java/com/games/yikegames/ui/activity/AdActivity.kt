package com.games.yikegames.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Opens the MREC page when it starts; MrecActivity finishes it when that page is destroyed. */
class AdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MrecActivity::class.java))
    }
}
