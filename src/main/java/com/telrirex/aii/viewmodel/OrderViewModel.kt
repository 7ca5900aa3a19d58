/*
 * Fetches exam status, order counts, paged order lists and user info from the server, and takes
 * orders. Each method builds a request with HttpRequestFactory, subscribes a BaseObserver,
 * registers the subscription through addDisposable and returns a new LiveData that receives the
 * parsed model on onNext. The two paged list calls also report completion or failure through the
 * shared loadStatusLiveData. getUserInfo also stores its result in App.userInfo, where the
 * watermark code reads it.
 */
package com.telrirex.aii.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrirex.aii.App
import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.model.ExamStatusModel
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadStatusModel
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.OrderCheckListResultModel
import com.telrirex.aii.model.OrderCountModel
import com.telrirex.aii.model.OrderListResultModel
import com.telrirex.aii.model.TakeOrderResultModel
import com.telrirex.aii.model.UserInfoModel
import library.BaseObserver
import library.HttpRequestFactory

class OrderViewModel:BaseViewModel() {
    /**
     * Shared by both paged list calls, so it shows whichever of them last completed or failed; the
     * other calls never write to it.
     */
    private val mLoadStatusLiveData = MutableLiveData<LoadStatusModel>()
    val loadStatusLiveData:LiveData<LoadStatusModel>
        get() = mLoadStatusLiveData

    fun getExamStatus(): LiveData<ExamStatusModel> {
        // Each call makes a new LiveData, so observers must hold the returned instance, and
        // calling again starts another request rather than refreshing the old one.
        val liveData = MutableLiveData<ExamStatusModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/user/examStatus")
        }.build()
            .execute(ExamStatusModel::class.java)
            .subscribeWith(object :BaseObserver<ExamStatusModel>(this){
                override fun onNext(t: ExamStatusModel) {
                    // postValue may be called off the main thread; values posted before observers
                    // run are merged into the latest one.
                    liveData.postValue(t)
                }
            }))

        return liveData
    }

    /**
     * pageSize defaults to 10; both numbers are sent as the string parameters pageNum and
     * pageSize.
     */
    fun getOrderCheckList(pageNum:Int,pageSize:Int = 10): LiveData<OrderCheckListResultModel> {
        val liveData = MutableLiveData<OrderCheckListResultModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/order/check/list")
            this.param("pageNum",pageNum.toString())
            this.param("pageSize",pageSize.toString())
        }.build()
            .execute(OrderCheckListResultModel::class.java)
            .subscribeWith(object :BaseObserver<OrderCheckListResultModel>(){
                override fun onNext(t: OrderCheckListResultModel) {
                    liveData.postValue(t)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Success is posted only once the stream ends, after the list value has been
                    // posted.
                    mLoadStatusLiveData.postValue(LoadSuccessStatus)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The error path posts LoadFailStatus and never posts a value to liveData.
                    mLoadStatusLiveData.postValue(LoadFailStatus)
                }
            }))
        return liveData
    }

    fun getOrderCount(): LiveData<OrderCountModel> {
        val liveData = MutableLiveData<OrderCountModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/order/count")
        }.build()
            .execute(OrderCountModel::class.java)
            .subscribeWith(object :BaseObserver<OrderCountModel>(){
                override fun onNext(orderCountModel: OrderCountModel) {
                    liveData.postValue(orderCountModel)
                }
            }))

        return liveData
    }

    fun getOrderList(pageNo:Int,pageSize:Int = 10): LiveData<OrderListResultModel> {
        val liveData = MutableLiveData<OrderListResultModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/order/list")
            // pageNo is sent under the name pageNum, the same key getOrderCheckList uses.
            this.param("pageNum",pageNo.toString())
            this.param("pageSize",pageSize.toString())

        }.build()
            .execute(OrderListResultModel::class.java)
            .subscribeWith(object :BaseObserver<OrderListResultModel>(){
                override fun onNext(t: OrderListResultModel) {
                    liveData.postValue(t)
                }

                override fun onComplete() {
                    super.onComplete()
                    mLoadStatusLiveData.postValue(LoadSuccessStatus)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mLoadStatusLiveData.postValue(LoadFailStatus)
                }
            }))
        return liveData
    }

    fun getUserInfo(): LiveData<UserInfoModel> {
        val liveData = MutableLiveData<UserInfoModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/user/info")
        }.build()
            .execute(UserInfoModel::class.java)
            .subscribeWith(object :BaseObserver<UserInfoModel>(this){
                override fun onNext(t: UserInfoModel) {
                    liveData.postValue(t)
                    // Stored globally, where WaterMarkUtils.addUserWaterMark reads the name and
                    // mobile for its label.
                    App.userInfo = t
                }
            }))

        return liveData
    }

    fun takeOrder(orderId:String,dispatchId:String):LiveData<TakeOrderResultModel>{
        val liveData = MutableLiveData<TakeOrderResultModel>()
        addDisposable(HttpRequestFactory.newRequest().apply {
            url("/injury/order/take")
            // Both ids are sent as request parameters; the result arrives only through the
            // returned LiveData.
            this.param("orderId",orderId)
            this.param("dispatchId",dispatchId)
        }.build()
            .execute(TakeOrderResultModel::class.java)
            .subscribeWith(object: BaseObserver<TakeOrderResultModel>(this){
                override fun onNext(takeOrderResultModel: TakeOrderResultModel) {
                    liveData.postValue(takeOrderResultModel)
                }
            }))
        return liveData
    }
}
