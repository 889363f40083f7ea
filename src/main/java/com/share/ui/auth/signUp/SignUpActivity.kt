/*
 * Runs the sign-up screen: it collects the account fields, lets the user pick a country and then a
 * city from server-loaded lists, and hands everything to SignUpPresenter, which reports back
 * through the SignUpContract.View callbacks below. Country and city pick share one models list and
 * one ListDialog, and the flag field records which kind of list is open so onItemClick knows which
 * id to set. At start the screen stores a device location, or a fixed fallback coordinate, in
 * mSharedPrefManager. A two-second timer then copies that stored value into lat and lng for the
 * sign-up request.
 */
package com.share.ui.auth.signUp

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.share.R
import com.share.app.Constant
import com.share.base.ParentActivity
import com.share.gps.LocationTracker
import com.share.gps.MyLocation
import com.share.listners.OnItemClickListener
import com.share.models.BaseResponse
import com.share.models.ListModel
import com.share.models.countries.CountriesResponse
import com.share.models.countries.city.CitiesResponse
import com.share.models.user.UserResponse
import com.share.ui.auth.signIn.SignInActivity
import com.share.ui.auth.vervication.VerifyMobileActivity
import com.share.utils.CommonUtil
import com.share.utils.PermissionUtils
import com.share.utils.views.ListDialog
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : ParentActivity(), SignUpContract.View, OnItemClickListener {
    // Created in initializeComponents; every click handler and onDestroy use it, so none may run
    // before that method.
    lateinit var mPresenter: SignUpPresenter
    // Holds the list shown in the open dialog; onItemClick reads a row by position from it, so it
    // must hold exactly the rows that dialog shows.
    lateinit var models: ArrayList<ListModel>
    lateinit var mDialog: ListDialog
    // Either "country" or "city" once a picker has been opened; onItemClick treats any value other
    // than "country" as a city pick.
    private var flag = ""
    // Zero means no country picked yet; the city field refuses to load cities while it is zero.
    private var countryId = 0
    private var cityId = 0
    // Stays 0.0 until the timer below fires, so a sign-up sent in the first two seconds carries
    // 0.0, 0.0.
    private var lat = 0.0
    private var lng = 0.0

    companion object{
        fun startActivity(appCompatActivity: AppCompatActivity){
            appCompatActivity.startActivity(Intent(appCompatActivity, SignUpActivity::class.java))
        }
    }
    override fun getLayoutResource(): Int =R.layout.activity_sign_up

    override fun initializeComponents() {
        mPresenter = SignUpPresenter(this)
        models = ArrayList()
        etCountry.setOnClickListener{
            flag="country"
            mPresenter.onGetCountries()
        }
        etCity.setOnClickListener{
            flag="city"
            if (countryId==0)
                CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_select_your_country_first),R.color.colorBlack,R.color.colorPrimary)
            else
                mPresenter.onGetCities(countryId)
        }
        getCurrentLocationWithPermission()
        // Waits two seconds for the location lookup, then reads whatever location is stored at
        // that moment. A location stored later by the async callbacks never reaches lat and lng.
        object :CountDownTimer(2000,1000){
            override fun onFinish() {
                hideProgressDialog()
                lat = mSharedPrefManager.location.latitude
                lng =  mSharedPrefManager.location.longitude
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
        btnSignUp.setOnClickListener{
            // The user name loses every space before trimming, so "john doe " becomes "johndoe".
            // The other fields go as typed, and the ids may still be zero; checking them is left
            // to the presenter.
            mPresenter.signUp(etUserName.text.toString().replace(" ", "", false).trim(),etFullName.text.toString(),etPhone.text.toString(),etEmail.text.toString(),ePassword.text.toString(),etConfirmPassword.text.toString(),countryId,cityId,null,null,lat,lng)
        }
        tvSignIn.setOnClickListener{
            // Finishing here keeps the back button from returning to this form.
            SignInActivity.startActivity(this)
            finish()}
    }

    override fun hideInputType(): Boolean  =false

    override fun isFullScreen(): Boolean =false

    override fun isEnableToolbar(): Boolean =false

    override fun isEnableBack(): Boolean =false

    override fun isRecycle(): Boolean  =false


    // Maps each field-error key from the presenter to a snackbar message; a key not listed here
    // shows nothing.
    override fun showFieldError(field: String) {
        when(field){
            "name" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_enter_name),R.color.colorBlack,R.color.colorPrimary)
            "shortName" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.the_name_is_too_short),R.color.colorBlack,R.color.colorPrimary)
            "fullname" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.full_name) + " " + getString(R.string.requierd),R.color.colorBlack,R.color.colorPrimary)
            "mobile" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_enter_mobile_number),R.color.colorBlack,R.color.colorPrimary)
            "wrongMobile" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_enter_valid_mobile),R.color.colorBlack,R.color.colorPrimary)
            "email" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_enter_valid_email),R.color.colorBlack,R.color.colorPrimary)
            "password" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_enter_password),R.color.colorBlack,R.color.colorPrimary)
            "shortPassword" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.password_is_too_short),R.color.colorBlack,R.color.colorPrimary)
            "notMatch" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.passwords_not_match),R.color.colorBlack,R.color.colorPrimary)
            "country" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_select_your_country),R.color.colorBlack,R.color.colorPrimary)
            "city" -> CommonUtil.showSnackBar(mContext,signUpRoot,getString(R.string.please_select_your_city),R.color.colorBlack,R.color.colorPrimary)
        }
    }

    override fun onGetCountriesSuccess(response: CountriesResponse) {
        var tempList: ArrayList<ListModel> = ArrayList()
        for(i in 0 until response.data.size){
            // Each row uses the name for both text fields, with 0.0 and false for the other
            // values.
            tempList.add(ListModel(response.data[i].id,response.data[i].name,0.0,false,response.data[i].name))
        }
        // The list is cleared and refilled, not replaced, because the dialog and onItemClick both
        // use this same list object.
        models.clear()
        models.addAll(tempList)
        // A new dialog is built on each load, so mDialog always points at the one that is showing.
        mDialog = ListDialog(mContext,this,models,getString(R.string.please_select_your_country))
        mDialog.show()
    }

    override fun onGetCitiesSuccess(response: CitiesResponse) {
        var tempList: ArrayList<ListModel> = ArrayList()
        for(i in 0 until response.data.size){
            tempList.add(ListModel(response.data[i].id,response.data[i].name,0.0,false,response.data[i].name))
        }
        models.clear()
        models.addAll(tempList)
        mDialog = ListDialog(mContext,this,models,getString(R.string.please_select_your_city))
        mDialog.show()
    }

    override fun onResponseSuccess(data: UserResponse) {
        // Passes the phone exactly as typed, with "signUp" as the mode, and finishes so back does
        // not return to the filled form.
        VerifyMobileActivity.startActivity(this,"signUp",etPhone.text.toString())
        finish()
    }

    override fun onResponseError(errorBody: String) {
        val message = CommonUtil.errorMessage(errorBody)
        CommonUtil.showSnackBar(mContext, signUpRoot, message, R.color.colorAccent, R.color.colorPrimary)
    }

    override fun onResponseFailure(t: Throwable) {
        CommonUtil.handleException(mContext, t)
    }

    override fun showProgress() {
        rel.visibility= View.VISIBLE
        // Blocks touches on the whole window while a request runs; hideProgress must clear this
        // flag or the screen stays frozen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgress() {
        rel.visibility=View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onItemClick(view: View, position: Int) {
        if (flag=="country"){
            // Position is read from models, which at this point holds the country list loaded just
            // before the dialog opened.
            mDialog.dismiss()
            // Picking a country clears the city picked earlier, which belongs to the previous country.
            countryId =  models[position].id!!
            etCountry.setText(models[position].name)
            cityId = 0
            etCity.setText("")
        }else{
            mDialog.dismiss()
            // A city pick keeps the current countryId; only a new country pick resets the city.
            cityId = models[position].id!!
            etCity.setText(models[position].name)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its reference to this view once the activity is gone.
        mPresenter.onDestroy()
    }

    //-------------------------------------location---------------------------------------//
    //check permission
    private fun getCurrentLocationWithPermission() {
        // When permission is missing, the code only asks for it and does no lookup, so the timer
        // reads whatever location was stored before.
        if (PermissionUtils.isSdkAbove(Build.VERSION_CODES.LOLLIPOP_MR1))
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // requestPermissions exists only from API 23, which is why the version is
                    // checked again here.
                    requestPermissions(PermissionUtils.GPS_PERMISSION, Constant.RequestPermission.GPSEnabling)
                }
            } else {
                getCurrentLocation()
                CommonUtil.PrintLogE("Permission is granted before")
            }
        else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            getCurrentLocation()
        }
    }

    //get current location
    private fun getCurrentLocation() {
        val tracker = LocationTracker(mContext)
        val manager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val statusOfNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // A lookup runs only when both GPS and network providers are on; if either is off, the
        // fixed coordinate is stored and the user is sent toward settings.
        if (statusOfGPS && statusOfNetwork) {
            tracker.startLocationTracking()
            // The last known location arrives asynchronously; a null result falls back to a fresh
            // MyLocation request, and a failed task stores the fixed coordinate.
            tracker.getFusedLocationClient().lastLocation.addOnSuccessListener(
                { location ->
                    if (location != null)
                        mSharedPrefManager.location = tracker.handleLocationResult(location)
                    else {
                        val locationResult =
                            object : MyLocation.LocationResult() {
                                //Get my location
                                override fun gotLocation(location: Location?) {
                                    // The callback asserts a non-null location, so a null here
                                    // throws.
                                    mSharedPrefManager.location = tracker.handleLocationResult(location!!)
                                }
                            }
                        val myLocation = MyLocation()
                        myLocation.getLocation(mContext, locationResult)
                    }
                })
                .addOnFailureListener {
                    mSharedPrefManager.location =
                        LatLng(24.774265, 46.738586)
                }
            // Runs right after the listeners are registered, before any of their results arrive.
            tracker.stopLocationTracking()
        } else {
            mSharedPrefManager.location =
                LatLng(24.774265, 46.738586)
            buildAlertMessageNoGps()
        }
    }

    // shows the dialog that asks to open the GPS settings
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(mContext)
        // Non-cancelable, so the user must press yes or no. Yes opens the system location
        // settings, and nothing here checks the providers again on return.
        builder.setMessage(resources.getString(R.string.your_gps_not_enabled)).setCancelable(false)
            .setPositiveButton(mContext.resources.getString(R.string.yes)) { dialog, which -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(mContext.resources.getString(R.string.no)
            ) { dialog, id -> dialog.cancel() }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
    //---------------------------------------end_location---------------------------------------//
}
