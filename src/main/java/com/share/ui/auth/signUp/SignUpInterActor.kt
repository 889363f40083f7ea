/*
 * Sends the sign-up form and loads the country and city lists, with one Retrofit call per method.
 * All three signal onServiceRunning synchronously and then enqueue. A 2xx reply is reported as
 * success, any other HTTP code as an error, and a missing or unconverted reply as a failure. They
 * share no state, so the lists and the sign-up can run in any order, even at the same time.
 */
package com.share.ui.auth.signUp

import com.share.base.MVPBaseInteractorOutput
import com.share.models.countries.CountriesResponse
import com.share.models.countries.city.CitiesResponse
import com.share.models.user.UserResponse
import com.share.network.RetroWeb
import com.share.network.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpInterActor : SignUpContract.InterActor {

    /**
     * No field is checked here and confirmPassword is never read, so any match check has to happen
     * before this call.
     */
    override fun signUp(username: String, fullname: String, mobile: String, email: String, password: String, confirmPassword: String, countryId: Int, cityId: Int, gender: String?, dateOfBirth: String?, lat: Double, lng: Double, output: MVPBaseInteractorOutput<UserResponse>) {
        output.onServiceRunning()
        // Arguments are positional and the first five are all Strings, so reordering them still
        // compiles but sends values under the wrong fields. gender and dateOfBirth may be null.
        RetroWeb.getClient().create(ServiceApi::class.java)
            .signUp(username, fullname, mobile, email, password, countryId, cityId, gender, dateOfBirth, lat, lng)
            .enqueue(object : Callback<UserResponse> {
                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else
                        output.onResponseError(response)
                }

                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })
    }

    override fun getCountries(output: MVPBaseInteractorOutput<CountriesResponse>) {
        output.onServiceRunning()
        // Takes no input, and nothing is cached here: every call fetches the whole list again.
        RetroWeb.getClient().create(ServiceApi::class.java).getCountries()
            .enqueue(object : Callback<CountriesResponse> {
                override fun onResponse(call: Call<CountriesResponse>, response: Response<CountriesResponse>) {
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else
                        output.onResponseError(response)
                }

                override fun onFailure(call: Call<CountriesResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })
    }

    override fun getCities(countryId: Int, output: MVPBaseInteractorOutput<CitiesResponse>) {
        output.onServiceRunning()
        // countryId is passed on as given, with no check that it came from a getCountries reply.
        RetroWeb.getClient().create(ServiceApi::class.java).getCities(countryId)
            .enqueue(object : Callback<CitiesResponse> {
                override fun onResponse(call: Call<CitiesResponse>, response: Response<CitiesResponse>) {
                    if (response.isSuccessful)
                        output.onResponseSuccess(response)
                    else
                        output.onResponseError(response)
                }

                override fun onFailure(call: Call<CitiesResponse>, t: Throwable) {
                    output.onResponseFailure(t)
                }
            })
    }
}
