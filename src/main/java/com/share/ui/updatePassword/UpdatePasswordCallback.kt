/*
 * Adapts Retrofit's two callbacks into the three outcomes of MVPBaseInteractorOutput: success,
 * error response and failure.
 */
package com.share.ui.updatePassword

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdatePasswordCallback(private val output: MVPBaseInteractorOutput<BaseResponse>) : Callback<BaseResponse> {

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        // Non-2xx statuses go to onResponseError, while onFailure covers exceptions such as
        // network errors.
        if (response.isSuccessful)
            output.onResponseSuccess(response)
        else
            output.onResponseError(response)
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        output.onResponseFailure(t)
    }
}
