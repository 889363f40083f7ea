/*
 * Checks the sign-up form fields in a fixed order and sends the request to the interactor only
 * when every check passes. It also loads the countries and the cities of one country. Each request
 * passes an anonymous callback that shows progress when the service starts and hides it on every
 * outcome. The callback then hands the view the parsed body, the raw error body text, or the
 * throwable. onDestroy clears both references, so it must be the last call: later callbacks become
 * no-ops through `view?`, and later requests fail on `mInterActor!!`.
 */
package com.share.ui.auth.signUp

import com.share.base.MVPBaseInteractorOutput
import com.share.models.countries.CountriesResponse
import com.share.models.countries.city.CitiesResponse
import com.share.models.user.UserResponse
import com.share.utils.ValidationUtils
import retrofit2.Response

/**
 * The view is nullable so that callbacks arriving after onDestroy are dropped instead of touching
 * a dead screen.
 */
class SignUpPresenter(var view: SignUpContract.View?) : SignUpContract.Presenter {
    private var mInterActor: SignUpContract.InterActor? = SignUpInterActor()

    /**
     * The checks run top to bottom, and the first one that fails reports a single key and ends the
     * call. For example, username "ab" reports "shortName" even if the email is also bad.
     */
    override fun signUp(username: String, fullname: String, mobile: String, email: String, password: String, confirmPassword: String, countryId: Int, cityId: Int, gender: String?, dateOfBirth: String?, lat: Double, lng: Double) {
        if (username.isEmpty()) {
            view?.showFieldError("name")
        } else if (username.length < 3) {
            view?.showFieldError("shortName")
        } else if (fullname.isEmpty()) {
            view?.showFieldError("fullname")
        } else if (fullname.length < 3) {
            view?.showFieldError("shortName")
        } else if (email.isEmpty() || !ValidationUtils.isValidEmail(email)) {
            view?.showFieldError("email")
        } else if (mobile.isEmpty()) {
            view?.showFieldError("mobile")
        } else if (mobile.length < 11) {
            view?.showFieldError("wrongMobile")
        } else if (countryId == 0) {
            view?.showFieldError("country")
        } else if (cityId == 0) {
            view?.showFieldError("city")
        } else if (password.isEmpty()) {
            view?.showFieldError("password")
        } else if (password.length < 8) {
            view?.showFieldError("shortPassword")
        } else if (password != confirmPassword) {
            view?.showFieldError("notMatch")
        } else {
                mInterActor!!.signUp(username, fullname, mobile, email, password, confirmPassword, countryId, cityId, gender, dateOfBirth, lat, lng, object : MVPBaseInteractorOutput<UserResponse> {
                    override fun onServiceRunning() {
                        view?.showProgress()
                    }

                    override fun onResponseSuccess(response: Response<UserResponse>) {
                        view?.apply {
                            hideProgress()
                            // Assumes a successful response always carries a body; a null body
                            // throws here.
                            this.onResponseSuccess(response.body()!!)
                        }
                    }

                    override fun onResponseError(response: Response<UserResponse>) {
                        view?.apply {
                            hideProgress()
                            // The error body is read as text and left to the view to interpret.
                            this.onResponseError(response.errorBody()!!.string())
                        }
                    }

                    override fun onResponseFailure(t: Throwable) {
                        view?.apply {
                            hideProgress()
                            this.onResponseFailure(t)
                        }
                    }
                })
            }
    }

    override fun onGetCountries() {
        mInterActor!!.getCountries(object : MVPBaseInteractorOutput<CountriesResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<CountriesResponse>) {
                view?.apply {
                    hideProgress()
                    this.onGetCountriesSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<CountriesResponse>) {
                view?.apply {
                    hideProgress()
                    this.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    this.onResponseFailure(t)
                }
            }
        })
    }

    /**
     * Same callback shape as onGetCountries, but scoped to the given country id.
     */
    override fun onGetCities(countryId: Int) {
        mInterActor!!.getCities(countryId, object : MVPBaseInteractorOutput<CitiesResponse> {
            override fun onServiceRunning() {
                view?.showProgress()
            }

            override fun onResponseSuccess(response: Response<CitiesResponse>) {
                view?.apply {
                    hideProgress()
                    this.onGetCitiesSuccess(response.body()!!)
                }
            }

            override fun onResponseError(response: Response<CitiesResponse>) {
                view?.apply {
                    hideProgress()
                    this.onResponseError(response.errorBody()!!.string())
                }
            }

            override fun onResponseFailure(t: Throwable) {
                view?.apply {
                    hideProgress()
                    this.onResponseFailure(t)
                }
            }
        })
    }

    override fun onDestroy() {
        view = null
        mInterActor = null
    }
}
