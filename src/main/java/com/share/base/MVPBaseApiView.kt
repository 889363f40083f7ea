package com.share.base

/**
 * Base view of every MVP contract: the result of one API call and its progress.
 */
interface MVPBaseApiView<T> {
    fun onResponseSuccess(data: T)

    /**
     * errorBody is the raw body of a non-2xx reply.
     */
    fun onResponseError(errorBody: String)

    fun onResponseFailure(t: Throwable)

    fun showProgress()

    fun hideProgress()
}
