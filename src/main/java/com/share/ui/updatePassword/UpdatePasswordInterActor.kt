/*
 * Starts the password update request and routes its result through UpdatePasswordCallback to the
 * given output. confirmPassword is not sent; only old and new passwords are.
 */
package com.share.ui.updatePassword

import com.share.base.MVPBaseInteractorOutput
import com.share.models.BaseResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi

class UpdatePasswordInterActor : UpdatePasswordContract.InterActor {
    override fun updatePassword(auth: String, oldPassword: String,password: String,confirmPassword: String, output: MVPBaseInteractorOutput<BaseResponse>) {
        // Called before enqueue, so progress is shown before any callback can hide it.
        output.onServiceRunning()
        RetroWeb.getClient().create(ServiceApi::class.java).updatePassword(auth,"PUT",oldPassword,password)
            .enqueue(UpdatePasswordCallback(output))
    }
}
