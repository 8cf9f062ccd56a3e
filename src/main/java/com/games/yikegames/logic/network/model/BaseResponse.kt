package com.games.yikegames.logic.network.model

/** The stages of a request, as its flow emits them. */
sealed class BaseResponse

object StartResponse : BaseResponse()

class SuccessResponse<T>(val data: T) : BaseResponse()

object EmptyResponse : BaseResponse()

data class FailureResponse(val code: Int?, val info: String?, val exception: Throwable?) : BaseResponse()

object CompletionResponse : BaseResponse()
