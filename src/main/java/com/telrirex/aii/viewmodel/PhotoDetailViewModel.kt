/*
 * Loads an order's photo template and its uploaded media, merges the two, and exposes a flat list
 * of display rows along with a load-status stream. requestTempleAndMediaInfo runs both requests
 * together. mediaInfoJoinTemple then fills each second-level entry's photoItems and videos by
 * matching type and fileType, and dealDataGetShowData flattens the result into first-level, image
 * and video rows. mOrderId must be set before building rows, deleting or saving progress, because
 * those steps read its value. A successful delete marks the item DELETED and posts it through
 * EventBus.
 */
package com.telrirex.aii.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrirex.aii.base.viewmodel.BaseViewModel
import com.telrirex.aii.base.viewmodel.SingleLiveData
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadStatusModel
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.LoadingStatus
import com.telrirex.aii.model.photo.FileStatus
import com.telrirex.aii.model.photo.MediaInfoModel
import com.telrirex.aii.model.photo.MediaTemplateModel
import com.telrirex.aii.model.photo.ParaDelMediaModel
import com.telrirex.aii.model.photo.PhotoFirstKind
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.model.photo.ResVideo
import com.telrirex.aii.model.photo.ShowPhotoKind
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.Disposable
import library.HttpRequestFactory
import library.LocalPhotoUtils
import io.reactivex.Observable
import io.reactivex.Observer
import library.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 * 照片detail的
 */
class PhotoDetailViewModel : BaseViewModel() {

    /**
     * Holds the rows for the view; each load replaces the whole list rather than editing the
     * previous one.
     */
    private val mVmShowDatas = MutableLiveData<List<ShowPhotoKind>>()

    /**
     * Assigned a fresh list at the start of dealDataGetShowData before any use, so reading it
     * earlier would throw.
     */
    private lateinit var mShowDatas: ArrayList<ShowPhotoKind>
    /**
     * Its value may be null if never set, and is then passed on as-is to the local photo lookup
     * and request parameters.
     */
    val mOrderId = MutableLiveData<String>()

    val mCaseNo = MutableLiveData<String>()

    val mVideoType = MutableLiveData<String>()

    /**
     * Carries LoadingStatus, then LoadSuccessStatus or LoadFailStatus, for a full load and for
     * deleteImage; deleteVideo does not report here.
     */
    private val mLoadStatusLiveData = SingleLiveData<LoadStatusModel>()

    /**
     * Exposes the status stream read-only, so only this class can change it.
     */
    fun getLoadStatusLiveData(): LiveData<LoadStatusModel> {
        return mLoadStatusLiveData
    }

    /**
     * 获取显示
     */
    fun getShowData(): MutableLiveData<List<ShowPhotoKind>> {
        return mVmShowDatas
    }

    /**
     *  将 data 转换成ShowData
     *  在其中插入一级实体item 插入二级实体item 并追加本地照片
     */
    private fun dealDataGetShowData(model: MediaTemplateModel?) {
        // A new list each call means the list previously posted to the view is left unchanged.
        mShowDatas = arrayListOf()
        if (null != model && model.template != null) {
            for (firstKind in model!!.template!!) {
                // The header row is added before the null check, so a null template entry still
                // produces a header row with a null photoFirstKind.
                val firtKind = ShowPhotoKind(ShowPhotoKind.TYPE_FIRST)
                firtKind.photoFirstKind = firstKind
                mShowDatas.add(firtKind)
                if (null == firstKind) {
                    continue
                }
                val secondarys = firstKind.secondary ?: continue
                for (secondKind in secondarys) {
                    // Only fileType "image" or "video" produces a row; an entry with any other
                    // fileType is skipped.
                    if ("image" == secondKind!!.fileType) {
                        val secondImageKind = ShowPhotoKind(ShowPhotoKind.TYPE_SECOND)
                        secondImageKind.photoFirstKind = firstKind
                        secondImageKind.photoSecondKind = secondKind
                        // Replaces both a null list and an empty one with a fresh list, so the
                        // addAll below always has a target.
                        if (secondImageKind.photoSecondKind!!.photoItems == null || secondImageKind.photoSecondKind!!.photoItems!!.size <= 0) {
                            secondImageKind.photoSecondKind!!.photoItems = ArrayList()
                        }
                        // Local photos are appended after the server items in the entry's own
                        // list. For example, 2 uploaded plus 1 local gives 3 items, with the
                        // uploaded ones first. Reloads do not duplicate them, because
                        // mediaInfoJoinTemple resets the list first.
                        val localPhotoItems = LocalPhotoUtils.getLocalPhotoItems(mOrderId.value, secondKind.type)
                        secondImageKind.photoSecondKind!!.photoItems!!.addAll(localPhotoItems)
                        mShowDatas.add(secondImageKind)
                    }
                    /**
                     * 插入二级video item
                     */
                    if ("video" == secondKind.fileType) {
                        // Video rows use TYPE_THIRD and, unlike image rows, get no photoFirstKind.
                        val secondVideoKind = ShowPhotoKind(ShowPhotoKind.TYPE_THIRD)
                        secondVideoKind.photoSecondKind = secondKind
                        if (secondVideoKind.photoSecondKind!!.videos == null || secondVideoKind.photoSecondKind!!.videos!!.size <= 0) {
                            secondVideoKind.photoSecondKind!!.videos = ArrayList()
                        }
                        mShowDatas.add(secondVideoKind)
                    }
                }
            }
        }
        // postValue works from any thread; here the call arrives on the main thread through
        // observeOn in requestTempleAndMediaInfo.
        mVmShowDatas.postValue(mShowDatas)
    }

    /**
     * 如果二级模板下没有照片则添加一个 背景item占位供显示
     */
    private fun addTempleBackgroudPhotoItem(secondKind: PhotoFirstKind.PhotoSecondKind, photoItems: MutableList<PhotoItem>) {
        // Placeholder flagged isTemple and isLast, showing the entry's backgroundUrl in place of a
        // real photo.
        val backgoundPhotoItem = PhotoItem()
        backgoundPhotoItem.type = secondKind.type
        backgoundPhotoItem.picUrl = secondKind.backgroundUrl
        backgoundPhotoItem.isTemple = true
        backgoundPhotoItem.isLast = true
        photoItems.add(backgoundPhotoItem)
    }

    /**
     * 二级table目录下没有照片数据  添加一个背景照片item 长相同二级模样保持一致
     */
    private fun nullPhotoItemsAddSecondKind(model: MediaTemplateModel?) {
        // Adds a placeholder only to entries whose photoItems is empty; entries that already have
        // photos are left untouched.
        if (null != model && model.template != null) {
            for (firstKind in model!!.template!!) {
                if (null == firstKind) {
                    continue
                }
                val secondarys = firstKind.secondary ?: continue
                for (secondKind in secondarys) {
                    if (secondKind.photoItems.size == 0) {
                        addTempleBackgroudPhotoItem(secondKind, secondKind.photoItems)
                    }
                }
            }
        }
    }


    /**
     * 查询照片详情  返回数据
     */
    private fun requestMediaInfoObservable(orderId: String): Observable<MediaInfoModel> {
        // execute parses the response into the given class and emits it as an Observable, which is
        // consumed by the zip in requestTempleAndMediaInfo.
        val httpRequest = HttpRequestFactory.newRequest()
        httpRequest.url("/injury/task/mediaInfo")
        httpRequest.param("orderId", orderId)
        return httpRequest.build().execute(MediaInfoModel::class.java)

    }

    /**
     * 查询 模板信息  返回数据
     */
    private fun requestTempletaDatasObservable(orderId: String): Observable<MediaTemplateModel> {
        // Same request shape as the media-info call, but for the template, which becomes the base
        // that the media are merged into.
        val httpRequest = HttpRequestFactory.newRequest()
        httpRequest.url("/injury/task/mediaTemplate")
        httpRequest.param("orderId", orderId)
        return httpRequest.build().execute(MediaTemplateModel::class.java)

    }

    /**
     *  删除照片
     */
    fun deleteImage(photoItem: PhotoItem) {
        // Image deletes send only picIdList; deleteVideo uses the same endpoint but fills
        // yunFileNameList instead.
        val paraMedia = ParaDelMediaModel();
        paraMedia.orderId = mOrderId.value
        paraMedia.picIdList.add(photoItem.picId)

        val gson = Gson()
        val paramJson = gson.toJson(paraMedia)
        // Assigning .value requires the main thread, so this method must be called from it.
        mLoadStatusLiveData.value = LoadingStatus
        val httpRequest = HttpRequestFactory.newRequest()
        httpRequest.url("/injury/task/delMediaInfo")
        httpRequest.json(paramJson)
        httpRequest.build().execute(String::class.java)
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: String) {
                        ToastUtil.show("删除成功")
                        mLoadStatusLiveData.value = LoadSuccessStatus
                        // The item is marked DELETED before being posted, so EventBus subscribers
                        // receive the same object with its status already updated.
                        photoItem.uploadStatus = FileStatus.DELETED
                        EventBus.getDefault().post(photoItem)
                    }

                    override fun onError(e: Throwable) {
                        mLoadStatusLiveData.value = LoadFailStatus
                        ToastUtil.show("删除失败" + e.message)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * 删除video
     */
    fun deleteVideo(video: ResVideo) {
        // Unlike deleteImage, no load status is set here, so the view shows no loading or failure
        // state for video deletes.
        val paraMedia = ParaDelMediaModel();
        paraMedia.orderId = mOrderId.value
        paraMedia.yunFileNameList.add(video.yunFileName)
        val gson = Gson()
        val paramJson = gson.toJson(paraMedia)
        val httpRequest = HttpRequestFactory.newRequest()
        httpRequest.url("/injury/task/delMediaInfo")
        httpRequest.json(paramJson)
        httpRequest.build().execute(String::class.java)
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: String) {
                        ToastUtil.show("删除成功")
                        video.uploadStatus = FileStatus.DELETED
                        EventBus.getDefault().post(video)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show("删除失败" + e.message)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * 查询两个接口数据并合并 最后返回模板信息
     */
    fun requestTempleAndMediaInfo(orderId: String) {

        mLoadStatusLiveData.value = LoadingStatus
        // zip emits only once both requests succeed; if either fails, onError runs and
        // LoadFailStatus is posted.
        val zip = Observable.zip(requestTempletaDatasObservable(orderId), requestMediaInfoObservable(orderId),
                BiFunction<MediaTemplateModel, MediaInfoModel, MediaTemplateModel> { t1, t2 ->
                    mediaInfoJoinTemple(t1, t2)
                    // Returns the template itself, now filled in place by mediaInfoJoinTemple.
                    t1
                })
        // Switching to the main thread lets dealDataGetShowData and the status posts run there.
        zip.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<MediaTemplateModel> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(templateModel: MediaTemplateModel) {
                dealDataGetShowData(templateModel)
                // Success is posted only after the rows have been posted.
                mLoadStatusLiveData.postValue(LoadSuccessStatus)
            }

            override fun onError(e: Throwable) {

                mLoadStatusLiveData.postValue(LoadFailStatus)
            }

            override fun onComplete() {

            }
        })

    }

    /**
     * 拼装场景数据 根据二级type名  讲图片列表数据填充进去
     */
    private fun mediaInfoJoinTemple(t1: MediaTemplateModel?, t2: MediaInfoModel?) {
        // Does nothing if the template or its list is null; a null t2 just leaves every entry with
        // empty lists.
        if (null != t1 && t1.template != null) {//拿到模板数据进行初始化
            for (firstKind in t1!!.template!!) {
                if (null == firstKind) {
                    continue
                }
                val secondarys = firstKind.secondary ?: continue
                for (secondKind in secondarys) {
                    // Each entry's lists are reset on every join, so repeated loads do not pile up
                    // items.
                    secondKind.photoItems = ArrayList()
                    secondKind.videos = ArrayList()
                    //拿二级查询的数据 list数据 根据type 分组 分组之后放入对应二级中
                    if (null != t2) {//拿到后台数据查看type和fileType 跟二级模板对应的type fileType对比 如果一致就往二级中添加数据
                        /**
                         * 遍历查询到的
                         */
                        if (null != t2!!.imageList) {
                            for (itemToper in t2!!.imageList!!) {
                                // An image matches when its type is non-empty, equals the entry's
                                // type, and the entry's fileType is "image". For example, an entry
                                // of type A receives both A items from the list A, A, B. An item
                                // whose type matches two image entries is added to both.
                                if (!TextUtils.isEmpty(itemToper?.type) && itemToper?.type == secondKind?.type && "image" == secondKind?.fileType) {
                                    itemToper?.uploadStatus = FileStatus.UPLOADED
                                    secondKind.photoItems!!.add(itemToper!!)
                                }
                            }
                        }
                        if (null != t2) {
                            if (null != t2!!.videoList) {
                                for (itemToper in t2!!.videoList!!) {
                                    if (!TextUtils.isEmpty(itemToper?.type)
                                            && itemToper?.type == secondKind?.type
                                            && "video" == secondKind?.fileType) {
                                        // Server videos are marked not local and already uploaded,
                                        // so the view treats them as remote files.
                                        itemToper?.isLoal = false
                                        itemToper?.uploadStatus = FileStatus.UPLOADED
                                        secondKind.videos!!.add(itemToper!!)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求数据保存
     */
    fun saveMediaProgress(progress: Int) {
        // Sends the progress value for the current order; the result and any error are ignored.
        val httpRequest = HttpRequestFactory.newRequest()
        httpRequest.url("/injury/task/mediaProgress")
        httpRequest.param("orderId", mOrderId.value)
        httpRequest.param("progress", progress)
        httpRequest.build().execute(String::class.java)
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: String) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }
}
