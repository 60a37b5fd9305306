package com.brabetor.ltq.data

import okhttp3.Response

/**
 * The Throwable message comes from response.message(); the whole response is kept for callers that need
 * more.
 */
class ResponseException(val response: Response) : Throwable(response.message())
