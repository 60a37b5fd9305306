package com.brabetor.ltq.data

import j.i0

/**
 * The Throwable message comes from response.g(); the whole response is kept for callers that need
 * more.
 */
class ResponseException(val response: i0) : Throwable(response.g())
