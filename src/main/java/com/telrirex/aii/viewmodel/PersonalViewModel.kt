/*
 * Sends the account-related HTTP requests: password login, password change and reset, SMS and
 * image verification codes, logout and user info. Each method builds a request from
 * HttpRequestFactory, sets a URL and params, executes it into an Rx stream typed by a model class,
 * and subscribes a BaseObserver bound to this ViewModel. Each call hands its subscription to
 * addDisposable and returns a new MutableLiveData that the observer fills through postValue, so
 * callers observe the LiveData of that one call. Login alone chains two requests and writes its
 * results into the shared UserSession.UserProfile fields and into PreferenceUtils storage.
 */
package com.telrirex.aii.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RomUtils
import com.telrirex.aii.App
import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.model.DeviceInfoModel
import com.telrirex.aii.model.LoginResultModel
import com.telrirex.aii.model.SymmetricKeyModel
import com.telrirex.aii.model.UserInfoModel
import com.telrirex.aii.model.VerifyCodeModel

import library.AppContextHolder
import library.BaseObserver
import library.DeviceIdUtils
import library.HttpRequestFactory
import library.OsType
import library.PreferenceUtils
import library.RsaUtils
import library.StringCodec
import library.UserSession

class PersonalViewModel : BaseViewModel() {

    /**
     * The returned LiveData receives a value only from onNext after both requests succeed, and
     * that value is always true. With no onError override here, a failure posts nothing to it.
     */
    fun login(userName: String, password: String): LiveData<Boolean> {
        val appVersion = AppUtils.getAppVersionName()
        val deviceId = DeviceIdUtils.getDeviceId(AppContextHolder.context)
        val model = DeviceUtils.getModel()
        val systemVersion = OsType.ANDROID
        val osVersion = RomUtils.getRomInfo().name
        val sdkCore = DeviceUtils.getSDKVersionName()
        val connectDeviceInfo = NetworkUtils.getNetworkType().name
        // The arguments are positional, so their order must match the DeviceInfoModel constructor
        // parameters. systemVersion is fixed to OsType.ANDROID, osVersion is the ROM name, and
        // connectDeviceInfo is the enum name of the current network type.
        val deviceInfoModel =
            DeviceInfoModel(appVersion, deviceId, model, systemVersion, osVersion, sdkCore, connectDeviceInfo)
        val result = MutableLiveData<Boolean>()
        val requestLogin = HttpRequestFactory.newRequest()
        requestLogin.url("/injury/auth/loginByPwd")
        // userName and password are each encrypted with RsaUtils using the same key literal before
        // being sent. The other methods that encrypt their params pass this same literal.
        requestLogin.param("userName", RsaUtils.encrypt(userName,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        requestLogin.param("password", RsaUtils.encrypt(password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        requestLogin.param("deviceInfo", deviceInfoModel)
        val subscribeWith = requestLogin.build()
            .execute(LoginResultModel::class.java)
            .flatMap({
                UserSession.UserProfile.name = it.name
                UserSession.UserProfile.phone = it.mobile
                // joinToString uses its default ", " separator, so roles ["A", "B"] become "A, B".
                UserSession.UserProfile.roleCode = it.roles.joinToString()
                UserSession.UserProfile.token = it.token
                UserSession.UserProfile.userId = it.userId
                UserSession.UserProfile.canAudit = it.canAudit

                // The token is stored as it arrives, while the mobile number is passed through
                // StringCodec.encode before it is stored under "phone".
                PreferenceUtils.put(AppContextHolder.context, "token", it.token)
                val coded = StringCodec.encode(it.mobile)
                PreferenceUtils.put(AppContextHolder.context, "phone", coded)
                // After login, fetch the symmetric keys for this account
                var requestSymmetricKey = HttpRequestFactory.newRequest()
                requestSymmetricKey.url("/injury/symmetrickey/get")
                // The account sent here is the mobile number from the login response, not the
                // userName that was typed in.
                requestSymmetricKey.param("account", it.mobile)
                requestSymmetricKey.param("channel", "injury")
                requestSymmetricKey.build().execute(SymmetricKeyModel::class.java)

            })

            .subscribeWith(object : BaseObserver<SymmetricKeyModel>(this) {
                // This completes UserSession.UserProfile with the cipher and key fields. Only
                // after that is true posted, so an observer reacting to success finds both the
                // login and the key fields set.
                override fun onNext(it: SymmetricKeyModel) {
                    UserSession.UserProfile.cipher = it.cipher
                    UserSession.UserProfile.aesKey = it.aesKey
                    UserSession.UserProfile.signKey = it.signKey
                    // postValue can be called from a background thread and delivers the value on
                    // the main thread.
                    result.postValue(true)
                }
            })

        addDisposable(subscribeWith)
        return result
    }

    /**
     * The three values are sent as given, without RsaUtils encryption. Rx terminal events
     * exclusively call either onError or onComplete, so the LiveData gets exactly one of false or
     * true.
     */
    fun modifyPwd(validCode: String, oldPwd: String, newPwd: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val requestModifyPwd = HttpRequestFactory.newRequest()
        requestModifyPwd.url("/injury/common/modifyPwd")
        requestModifyPwd.param("validCode", validCode)
        requestModifyPwd.param("oldPwd", oldPwd)
        requestModifyPwd.param("newPwd", newPwd)
        val subscribeWith = requestModifyPwd.build()
            .execute(Any::class.java)
            .subscribeWith(object : BaseObserver<Any>(this) {
                // super.onError runs first, so the shared BaseObserver handling still applies
                // before false is posted.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    result.postValue(false)
                }

                // Success is signalled by completion rather than onNext, because the Any response
                // body is not used.
                override fun onComplete() {
                    super.onComplete()
                    result.postValue(true)
                }
            })

        addDisposable(subscribeWith)
        return result
    }

    /**
     * The request carries no params. Its callbacks do not touch UserSession.UserProfile or the
     * stored preferences, so any local session state is left as it was.
     */
    fun logout(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val requestLogout = HttpRequestFactory.newRequest()
        requestLogout.url("/injury/auth/logout")
        val subscribeWith = requestLogout.build()
            .execute(Any::class.java)
            .subscribeWith(object : BaseObserver<Any>(this) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    result.postValue(false)
                }

                override fun onComplete() {
                    super.onComplete()
                    result.postValue(true)
                }
            })
        addDisposable(subscribeWith)
        return result
    }

    /**
     * The mobile number, new password and SMS code are all encrypted with the same key literal
     * before sending. The result is false on error and true on completion.
     */
    fun forgotPwd(mobile: String, password: String, smsCode: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val requestForgotPwd = HttpRequestFactory.newRequest()
        requestForgotPwd.url("/injury/common/forgotPwd")
        requestForgotPwd.param("mobile", RsaUtils.encrypt(mobile,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        requestForgotPwd.param("password", RsaUtils.encrypt(password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        requestForgotPwd.param("smsCode", RsaUtils.encrypt(smsCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        val subscribeWith = requestForgotPwd.build()
            .execute(Any::class.java)
            .subscribeWith(object : BaseObserver<Any>(this) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    result.postValue(false)
                }

                override fun onComplete() {
                    super.onComplete()

                    result.postValue(true)
                }
            })
        addDisposable(subscribeWith)
        return result
    }

    /**
     * The image code is usually one obtained for the same mobile number through getPicVerifyCode.
     * Both values are encrypted before sending.
     */
    fun sendForgotPwdSms(mobile: String, imageCode: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val requestSendForgotPwdSms = HttpRequestFactory.newRequest()
        requestSendForgotPwdSms.url("/injury/common/sendForgotPwdSms")
        requestSendForgotPwdSms.param("mobile", RsaUtils.encrypt(mobile,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        requestSendForgotPwdSms.param("imageCode", RsaUtils.encrypt(imageCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        val subscribeWith = requestSendForgotPwdSms.build()
            .execute(Any::class.java)
            .subscribeWith(object : BaseObserver<Any>(this) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    result.postValue(false)
                }

                override fun onComplete() {
                    super.onComplete()

                    result.postValue(true)
                }
            })
        addDisposable(subscribeWith)
        return result
    }

    /**
     * Only onComplete is overridden, so this LiveData posts true on success and receives nothing
     * on error. The mobile number is sent as given.
     */
    fun sendSmsCode(mobile: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val requestSendSmsCode = HttpRequestFactory.newRequest()
        requestSendSmsCode.url("/injury/common/sendSmsCode")
        requestSendSmsCode.param("mobile", mobile)
        val subscribeWith = requestSendSmsCode.build()
            .execute(Any::class.java)
            .subscribeWith(object : BaseObserver<Any>(this) {
                override fun onComplete() {
                    super.onComplete()

                    result.postValue(true)
                }
            })
        addDisposable(subscribeWith)
        return result
    }

    /**
     * Each response item is both posted to the LiveData and passed to App.saveUserInfo.
     */
    fun getUserInfo(): LiveData<UserInfoModel> {
        val result = MutableLiveData<UserInfoModel>()
        val requestUserInfo = HttpRequestFactory.newRequest()
        requestUserInfo.url("/injury/user/info")
        val subscribeWith = requestUserInfo.build()
            .execute(UserInfoModel::class.java)
            .subscribeWith(object : BaseObserver<UserInfoModel>(this) {
                override fun onNext(it: UserInfoModel) {
                    result.postValue(it)
                    App.saveUserInfo(it)
                }
            })
        addDisposable(subscribeWith)
        return result

    }

    /**
     * The mobile number is encrypted, and the returned VerifyCodeModel is posted from onNext. On
     * error nothing is posted.
     */
    fun getPicVerifyCode(mobile: String): LiveData<VerifyCodeModel> {
        val result = MutableLiveData<VerifyCodeModel>()
        val requestPicVerifyCode = HttpRequestFactory.newRequest()
        requestPicVerifyCode.url("/injury/common/verifyCode")
        requestPicVerifyCode.param("mobile", RsaUtils.encrypt(mobile,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnN2bJvlMXJIUXWw00CSO2QWyQVqpa4LXdgIUCdW1shYSHGLlDzy5048vD9lr1w6JMb1LjfAPgZF1aMd0MRAC3MNVsi1S6upwBnIj7JokixwG10GiJKh+au/mmwzu2lrKj1DgZo3qQk6x7/aDFMz042ecilWXUMISMfvNbQeJjZQIDAQAB"))
        val subscribeWith = requestPicVerifyCode.build()
            .execute(VerifyCodeModel::class.java)
            .subscribeWith(object : BaseObserver<VerifyCodeModel>(this) {
                override fun onNext(t: VerifyCodeModel) {
                    result.postValue(t)

                }
            })
        addDisposable(subscribeWith)
        return result
    }
}
