package com.share.base

interface MVPBasePresenter {
    /**
     * Drops the view and the interactor, so late results are ignored.
     */
    fun onDestroy()
}
