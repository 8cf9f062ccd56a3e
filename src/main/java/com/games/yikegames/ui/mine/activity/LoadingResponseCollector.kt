/*
 * Handles each response from SettingViewModel's flow by its type. Start and completion show or
 * dismiss a loading dialog only when showLoading is set. Success caches the version-control result
 * in the stored config and hands it to SettingActivity.handleVersionControl, while failure logs,
 * dismisses with the failure info and optionally reports the code.
 */
package com.games.yikegames.ui.mine.activity

import com.blankj.utilcode.util.LogUtils
import com.games.yikegames.base.APP
import com.games.yikegames.logic.model.ConfigBean
import com.games.yikegames.logic.model.VersionControlBean
import com.games.yikegames.logic.network.model.BaseResponse
import com.games.yikegames.logic.network.model.CompletionResponse
import com.games.yikegames.logic.network.model.EmptyResponse
import com.games.yikegames.logic.network.model.FailureResponse
import com.games.yikegames.logic.network.model.StartResponse
import com.games.yikegames.logic.network.model.SuccessResponse
import handler.ErrorHandler
import kotlinx.coroutines.flow.FlowCollector
import manager.UserManager

class LoadingResponseCollector(
    private val showLoading: Boolean,
    private val loadingMessage: String,
    private val setLoading: Boolean,
    private val reportError: Boolean,
    private val activity: SettingActivity
) : FlowCollector<BaseResponse?> {


    override suspend fun emit(response: BaseResponse?) {
        handleResponse(response, activity)
    }

    suspend fun handleResponse(response: BaseResponse?, activity: SettingActivity) {
        when (response) {
            is StartResponse -> {
                if (showLoading) APP.eventViewModel.showLoading(loadingMessage)
            }

            is SuccessResponse<*> -> {
                // The payload is taken as a VersionControlBean, possibly null; it replaces the
                // cached value, the activity handles it, and only then is the config saved.
                val result = response.data as VersionControlBean?
                val data_config: ConfigBean = UserManager.config
                data_config.innner_version_control = result
                activity.handleVersionControl(result)
                UserManager.saveConfig(data_config)
            }

            is EmptyResponse -> Unit

            is FailureResponse -> {

                LogUtils.e("请求失败 = $response ")
                // Dismissal with the failure info happens only when info is non-null, independent
                // of showLoading.
                response.info?.let { APP.eventViewModel.dismissLoading(it) }
                if (reportError) {
                    // A failure without a code is reported as 1.
                    ErrorHandler.handleError(response.code ?: 1)
                }

            }

            is CompletionResponse -> {
                if (showLoading) APP.eventViewModel.dismissLoading(loadingMessage)

            }

            else -> Unit
        }
    }
}
