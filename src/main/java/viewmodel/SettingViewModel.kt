/*
 * Runs the version check on the IO dispatcher and reports its stages on a shared flow:
 * StartResponse, then one SuccessResponse with the parsed VersionControlBean or one
 * FailureResponse, then CompletionResponse. The flow has no replay, so only collectors already
 * subscribed when fetchVersionControl runs see that call's stages; a slow collector can fall up to
 * eight values behind before emit suspends.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.games.yikegames.logic.model.VersionControlBean
import com.games.yikegames.logic.network.model.BaseResponse
import com.games.yikegames.logic.network.model.CompletionResponse
import com.games.yikegames.logic.network.model.FailureResponse
import com.games.yikegames.logic.network.model.StartResponse
import com.games.yikegames.logic.network.model.SuccessResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL

class SettingViewModel : ViewModel() {

    private val responses = MutableSharedFlow<BaseResponse?>(extraBufferCapacity = 8)

    fun responseFlow(): Flow<BaseResponse?> = responses

    /** Asks the server (system property "yikegames.api") whether this app's version is the latest. */
    fun fetchVersionControl() {
        viewModelScope.launch(Dispatchers.IO) {
            responses.emit(StartResponse)
            try {
                // The tests reset this property to swap the base; a base X gives the request
                // X/game/version_control?version=<app version name>.
                val api = System.getProperty("yikegames.api", "https://api.studio.example")
                val url = URL("$api/game/version_control?version=${AppUtils.getAppVersionName()}")
                val connection = url.openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    responses.emit(SuccessResponse(GsonUtils.fromJson(body, VersionControlBean::class.java)))
                } else {
                    // A non-200 answer such as 404 gives FailureResponse(404, its message, null);
                    // a thrown exception gives a null code and carries the exception.
                    responses.emit(FailureResponse(connection.responseCode, connection.responseMessage, null))
                }
            } catch (e: Exception) {
                responses.emit(FailureResponse(null, e.message, e))
            }
            responses.emit(CompletionResponse)
        }
    }
}
