package utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL

object ImageLoader {

    /**
     * Loads the image at url off the main thread and shows it in view; a failed load leaves the
     * view as it was.
     */
    fun loadAvatar(view: ImageView, url: String?) {
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }.start()
    }
}
