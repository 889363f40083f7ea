package com.share.ui.auth.signUp

import com.share.base.MVPBaseApiView
import com.share.base.MVPBaseInteractorOutput
import com.share.base.MVPBasePresenter
import com.share.models.countries.CountriesResponse
import com.share.models.countries.city.CitiesResponse
import com.share.models.user.UserResponse

class SignUpContract {
    /**
     * onResponseSuccess carries the registered user; the country and city lists have their own
     * callbacks.
     */
    interface View : MVPBaseApiView<UserResponse> {
        fun showFieldError(field: String)
        fun onGetCountriesSuccess(response: CountriesResponse)
        fun onGetCitiesSuccess(response: CitiesResponse)
    }

    interface Presenter : MVPBasePresenter {
        fun signUp(username: String, fullname: String, mobile: String, email: String, password: String, confirmPassword: String, countryId: Int, cityId: Int, gender: String?, dateOfBirth: String?, lat: Double, lng: Double)
        fun onGetCountries()
        fun onGetCities(countryId: Int)
    }

    interface InterActor {
        /**
         * confirmPassword is accepted but not sent; a null gender or date of birth is left out of
         * the request.
         */
        fun signUp(username: String, fullname: String, mobile: String, email: String, password: String, confirmPassword: String, countryId: Int, cityId: Int, gender: String?, dateOfBirth: String?, lat: Double, lng: Double, output: MVPBaseInteractorOutput<UserResponse>)
        fun getCountries(output: MVPBaseInteractorOutput<CountriesResponse>)
        fun getCities(countryId: Int, output: MVPBaseInteractorOutput<CitiesResponse>)
    }
}
