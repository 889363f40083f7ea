package com.share.base

import retrofit2.Response

/**
 * How an interactor reports one call back to its presenter.
 */
interface MVPBaseInteractorOutput<T> {
    /**
     * Called before the request is sent.
     */
    fun onServiceRunning()

    fun onResponseSuccess(response: Response<T>)

    /**
     * A reply outside the 2xx range.
     */
    fun onResponseError(response: Response<T>)

    /**
     * No reply: network or conversion error.
     */
    fun onResponseFailure(t: Throwable)
}
