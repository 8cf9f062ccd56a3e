package handler

import com.games.yikegames.base.APP

object ErrorHandler {

    /** Tells the user the error code in a toast. */
    fun handleError(code: Int) {
        APP.eventViewModel.showToast("Error $code")
    }
}
