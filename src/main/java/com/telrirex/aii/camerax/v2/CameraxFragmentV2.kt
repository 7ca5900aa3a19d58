/*
 * Runs a camera screen where a side wheel picks the second-level photo kind and each capture
 * becomes a stored, uploaded PhotoItem for that kind. On activity creation it builds the wheel
 * from the activity-scoped PhotoDetailViewModel's show data, selects the entry whose type matches
 * the secondType argument, and starts an OrientationDetector whose readings rotate the guide
 * image, thumbnail and count text. A capture goes from onPhotoCaptured to a JPEG file. On an IO
 * thread it is rotated, scaled, squared and persisted, and back on the main thread it joins the
 * selected kind's photo list. Because wheel entries are the same objects held in showDatas, adding
 * a photo changes showDatas, which is then posted back to the view model.
 */
package com.telrirex.aii.camerax.v2

import android.animation.ObjectAnimator
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.camera.core.CameraSelector
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.telrirex.aii.R
import com.telrirex.aii.fragment.LookPhotoFragment
import com.telrirex.aii.fragment.PhotoDetailFragment
import com.telrirex.aii.media.media.UploadImageService
import com.telrirex.aii.model.photo.PhotoFirstKind
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.model.photo.ShowPhotoKind
import com.telrirex.aii.viewmodel.PhotoDetailViewModel
import java.io.File
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import library.AppContextHolder
import library.BitmapUtil
import com.telrirex.aii.camera.CameraPreviewBaseFragment
import io.reactivex.disposables.Disposable
import library.FileUtil
import library.ImageLoader
import library.Log2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import library.OrientationDetector
import library.PhotoDao
import library.PhotoFileUtil
import io.reactivex.schedulers.Schedulers
import library.TimeUtil
import library.ToastUtil
import library.WheelItem

class CameraxFragmentV2 : BaseCameraxFragmentV2() {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance any other
     * fragment of that activity gets for PhotoDetailViewModel.
     */
    private lateinit var viewModel: PhotoDetailViewModel
    /**
     * The very list held by the view model's show data, not a copy; it changes through the wheel
     * entries and is posted back after each new photo.
     */
    private lateinit var showDatas: ArrayList<ShowPhotoKind>

    // wheel滚轮数据源
    private lateinit var cameraWheelDatas: MutableList<PhotoFirstKind.PhotoSecondKind>
    /**
     * The wheel entry that new photos are added to and counted against; set by the type match in
     * onActivityCreated and by each wheel selection.
     */
    private lateinit var currentSelectSecondKind: PhotoFirstKind.PhotoSecondKind
    /**
     * Type of the selected kind; read from the arguments on creation and written back to them in
     * onDestroyView.
     */
    private lateinit var secondType: String


    lateinit var myOrientationDetector: OrientationDetector
    /**
     * Last orientation passed to onOrientationChanged, starting at 0; it picks the start angle of
     * the next rotation animation and is added to the photo rotation.
     */
    private var orientation = 0
    private val tag = "CameraxFragment"

    /**
     *view跟随旋转视图-----指示图、
     */
    private val rotatingViews = ArrayList<View>()


    override fun onPhotoCaptured(imageRotationDegrees: Int, data: ByteArray) {
        super.onPhotoCaptured(imageRotationDegrees, data)

        val inputStream = data.inputStream()
        val fileName = "aii${TimeUtil.now()}.jpg"
        val file = FileUtil.writeFile(inputStream, FileUtil.imageDir, fileName)
        processCapturedFile(file)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        myOrientationDetector = OrientationDetector(requireContext())
        myOrientationDetector.enable()

        viewModel = ViewModelProvider(requireActivity()).get(PhotoDetailViewModel::class.java)

        // The show data must already hold an ArrayList here; a null value or another list type
        // makes this cast throw.
        showDatas = viewModel.getShowData().value as ArrayList<ShowPhotoKind>

        // Because toString is called on the nullable result, a missing argument or bundle gives
        // the text "null" rather than a null value.
        secondType = arguments?.getString(PhotoDetailFragment.secondKindType).toString()

        /**
         * 侧边wheelView项
         */

        cameraWheelDatas = ArrayList<PhotoFirstKind.PhotoSecondKind>()
        // Only TYPE_SECOND rows with a non-null photoSecondKind become wheel items, so wheel
        // positions do not line up with showDatas positions.
        val photos = showDatas.filter { it.type == ShowPhotoKind.TYPE_SECOND }

        for (photo in photos) {
            if (photo.photoSecondKind != null) {
                cameraWheelDatas.add(photo.photoSecondKind)
            }
        }
        // If several entries share the type, the last match sets the selection, with its position
        // taken from indexOf; if none matches, the index stays 0.
        var index = 0
        for (i in cameraWheelDatas) {
            if (i.type == secondType) {//找到选中 然后把索引设置到下面界面显示
                index = cameraWheelDatas.indexOf(i)
                currentSelectSecondKind = i
            }
        }

        photoWheelView.setItems(cameraWheelDatas, index)
        // Each selection switches the kind that photos are added to and redraws the count, guide
        // and thumbnail for it.
        photoWheelView.setOnWheelViewListener { position, item ->
            onWheelItemSelected(position, item)
        }
        /**
         * 旋转的视图组
         * 将需要跟随旋转的View添加到这里
         */
        rotatingViews.add(guideImage)//指导图
        rotatingViews.add(abulmImage)//缩略图
        rotatingViews.add(numText)//数字
        listenOrientation()
    }

    /**
     *观察旋转角度变化
     */
    private fun listenOrientation() {
        myOrientationDetector.setListener {
            onOrientationChanged(it)
        }
    }

    /**
     * Each case animates from the angle the views were left at to the negative of the new
     * orientation, mod 360. For example, 0 to 90 animates 0 to -90, then 90 to 180 animates 270,
     * the same pose as -90, to 180. An equal or unlisted reading starts no animation but is still
     * stored.
     */
    private fun onOrientationChanged(orientation: Int) {
        val currentOrientation = this.orientation

        when (orientation) {
            0 -> {
                when (currentOrientation) {
                    90 -> {
                        animateRotation(-90, orientation)
                    }
                    180 -> {
                        animateRotation(180, orientation)
                    }
                    270 -> {
                        animateRotation(90, orientation)
                    }
                }
            }

            90 -> {
                when (currentOrientation) {
                    0 -> {
                        animateRotation(0, -90)
                    }
                    270 -> {
                        animateRotation(90, 270)
                    }
                    180 -> {
                        animateRotation(180, 270)
                    }
                }
            }

            180 -> {
                when (currentOrientation) {
                    270 -> {
                        animateRotation(90, orientation)
                    }
                    90 -> {
                        animateRotation(270, orientation)
                    }
                    0 -> {
                        animateRotation(0, orientation)
                    }
                }
            }

            270 -> {
                when (currentOrientation) {
                    0 -> {
                        animateRotation(0, 90)
                    }
                    90 -> {
                        animateRotation(270, 90)
                    }
                    180 -> {
                        animateRotation(180, 90)
                    }
                }
            }
        }
        // Stored only after the animation is chosen, since the choice depends on the previous
        // value.
        this.orientation = orientation
    }


    /**
     * Each call creates and starts a new 200 ms linear animator on the rotation property of every
     * view in rotatingViews.
     */
    private fun animateRotation(from: Int, to: Int) {
        Log2.d(tag, "fromAngle=" + from + "  toAngle=" + to)
        for (view in rotatingViews) {
            ObjectAnimator.ofFloat(view, "rotation", from.toFloat(), to.toFloat())
                .apply {
                    interpolator = LinearInterpolator()
                    duration = 200L
                    start()
                }
        }
    }

    /**
     * 当侧边wheel项目改变的时候要修改底部显示指示图--缩略图--显示数字
     */
    private fun onWheelItemSelected(index: Int, item: WheelItem?) {
        // The cast holds because the wheel was filled only with PhotoSecondKind entries in
        // onActivityCreated.
        currentSelectSecondKind = item as PhotoFirstKind.PhotoSecondKind
        secondType = currentSelectSecondKind.type
        refreshPhotoState()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_exit -> {
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }

            R.id.take_pic -> {
                // Checked before the fast-click guard, so a tap at the limit always shows the tip;
                // with maxNum 5 and 5 photos, the message is formatted with 5.
                if (isPhotoLimitReached()) {
                    val message = String.format(
                        getString(R.string.pic_limit_num_tip),
                        currentSelectSecondKind.maxNum
                    )
                    ToastUtil.show(message)
                } else {
                    // A rapid repeated tap returns before the wheel flag is set, so it starts no
                    // second capture.
                    if (CameraPreviewBaseFragment.isFastClick()) {
                        return
                    }
                    // This is set before capture and reset to false in addPhotoItem once the photo
                    // has been added, or when the capture or its saving fails.
                    setWheelTouchIntercepted(true)
                    takePhoto()
                }
            }
            R.id.abulm_iv -> {
                if (currentSelectSecondKind.photoItems.size == 0) {
                    ToastUtil.show("还未拍摄照")
                } else {
                    openLookPhotoFragment()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        myOrientationDetector.disable()
        // Storing the current secondType back into arguments makes a recreated view reselect the
        // wheel item chosen last, through the read in onActivityCreated. The bundle is written in
        // place: arguments cannot be replaced once the fragment's state is saved.
        arguments?.putString(PhotoDetailFragment.secondKindType, secondType)
    }

    /**
     * Emission runs on an IO thread and delivery on the main thread, so addPhotoItem and all view
     * updates happen on the main thread; an exception thrown inside create reaches onError.
     */
    private fun processCapturedFile(file: File) {
        Observable.create<PhotoItem> { emitter ->
            compressAndRotatePhoto(file, emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PhotoItem> {
                override fun onNext(t: PhotoItem) {
                    addPhotoItem(t)
                }

                // An error emits nothing, so addPhotoItem runs only after a successful capture; the
                // wheel touch flag set before takePhoto is reset here and the user is told.
                override fun onError(e: Throwable) {
                    setWheelTouchIntercepted(false)
                    ToastUtil.show(e.message)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /** 处理压缩+旋转逻辑 */
    private fun compressAndRotatePhoto(srcFile: File, emitter: ObservableEmitter<PhotoItem>) {
        // 1. 计算旋转角度
        val rotateOfExif = BitmapUtil.readPictureDegree(srcFile.absolutePath)
        val bitmap = BitmapFactory.decodeFile(srcFile.absolutePath)
        // The angle combines the EXIF degree with the orientation field as read on the IO thread.
        // With the back lens, EXIF 90 at orientation 270 gives 360. The front lens adds another
        // 180 for 90 and 270, so EXIF 90 at 90 gives 360. Any other orientation gives 0, which
        // drops the EXIF angle too.
        val simulatorRotateOfExif = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            rotateOfExif + orientation
        } else {
            when (orientation) {
                0, 180 -> {
                    rotateOfExif + orientation
                }
                90, 270 -> {
                    rotateOfExif + orientation + 180
                }
                else -> 0
            }
        }
        // 2. 执行压缩
        val compressBitmap = BitmapUtil.scaleAndRotate(
            bitmap,
            targetWidth,
            targetHeight,
            simulatorRotateOfExif
        )

        // 3. 保存文件
        var compressFile = PhotoFileUtil.saveBitmap(
            requireContext(),
            compressBitmap,
            viewModel.mCaseNo.value.toString(),
            currentSelectSecondKind.typeName
        )
        // toSquareFile may return null; in that case the compressed file stays the result.
        val squareFile = PhotoFileUtil.toSquareFile(requireContext(), compressFile)

        // 4. 清理原文件
        if (srcFile.exists()) {
            // The raw capture written in onPhotoCaptured is removed once saveBitmap has returned
            // the compressed copy.
            srcFile.delete()
        }
        // When a square file exists, the compressed intermediate is deleted and the square file
        // becomes the photo's file.
        if (squareFile != null && compressFile.exists()) {
            compressFile.delete()
            compressFile = squareFile
        }

        // 5. 构造PhotoItem
        emitter.onNext(buildPhotoItem(compressFile))
    }

    /** 构造PhotoItem并触发后续处理 */
    private fun buildPhotoItem(file: File): PhotoItem {
        // PhotoDao.save and the upload start run inside apply, still on the IO thread, before the
        // item reaches the in-memory list on the main thread.
        return PhotoItem().apply {
            picUrl = file.absolutePath
            isLocal = true
            orderId = viewModel.mOrderId.value
            type = currentSelectSecondKind.type
            typeName = currentSelectSecondKind.typeName
            PhotoDao.save(this)
            UploadImageService.start(AppContextHolder.context, this)
        }
    }

    /** 判断是否达到拍照上限 */
    private fun isPhotoLimitReached(): Boolean {
        // The limit is inclusive: maxNum 3 with 3 photos blocks a fourth, and maxNum 0 blocks
        // every capture.
        return currentSelectSecondKind.photoItems.size >= currentSelectSecondKind.maxNum
    }

    /** 打开预览界面 */
    private fun openLookPhotoFragment() {
        val fragment = LookPhotoFragment()
        val fragmentManager = activity?.supportFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        // The same simple class name serves as both the fragment tag and the back stack entry
        // name.
        val tag = LookPhotoFragment::class.java.simpleName

        fragment.apply {
            arguments = Bundle().apply {
                // Passes only the newest photo's path. abulmImage opens this screen only when at
                // least one photo exists.
                putString(
                    PhotoDetailFragment.imagePath,
                    currentSelectSecondKind.photoItems.lastOrNull()?.picUrl
                )
            }
        }.let {
            // Replaces whatever is in R.id.root and records it on the back stack, so back returns
            // here; commitAllowingStateLoss lets the commit run even after state is saved.
            transaction?.replace(R.id.root, it, tag)
            transaction?.addToBackStack(tag)
            transaction?.commitAllowingStateLoss()
        }
    }

    /** 添加照片并更新UI */
    private fun addPhotoItem(photoItem: PhotoItem) {
        // A null list is replaced by a new one holding the photo. The selected kind is the same
        // object as in showDatas, so the photo also appears in the list posted below.
        currentSelectSecondKind.photoItems?.add(photoItem)
            ?: run {
                currentSelectSecondKind.photoItems = ArrayList()
                currentSelectSecondKind.photoItems?.add(photoItem)
            }
        // The flag set before takePhoto is cleared only once the photo is in the list.
        setWheelTouchIntercepted(false)
        refreshPhotoState()
        // postValue notifies observers of the shared view model, handing them the same list that
        // has just changed.
        viewModel.getShowData().postValue(showDatas)
    }

    private fun refreshPhotoState() {
        val photoList = currentSelectSecondKind.photoItems

        val photoCount = photoList.size
        val lastPhotoItem = photoList.lastOrNull()//photoList中最后一张
        numText.text = "$photoCount"

        // 指导图
        if (!TextUtils.isEmpty(currentSelectSecondKind.exampleUrl)) {
            guideImage.visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(currentSelectSecondKind.exampleUrl)
                .into(guideImage)
        } else {
            guideImage.visibility = View.GONE
        }


        // 动态缩略图和文字提示
        ImageLoader.load(
            context,
            lastPhotoItem?.picUrl,
            abulmImage
        )

        // For example, requiredNum 3 with 2 photos shows " 已拍2张/至少拍3张 "; without a positive
        // requiredNum only the taken count is shown.
        when {
            currentSelectSecondKind.requiredNum > 0 -> {
                leastNumText.setTextRevert(
                    String.format(
                        Locale.CHINA,
                        " 已拍%d张/至少拍%d张 ",
                        photoCount,
                        currentSelectSecondKind.requiredNum
                    )
                )
            }
            else -> {
                leastNumText.setTextRevert(String.format(Locale.CHINA, " 已拍%d张 ", photoCount))
            }

        }
        // With requiredNum 0 the text is red only while no photo exists (0 <= 0) and turns green
        // with the first one. A positive requiredNum is red below it, so 2 of 3 is red and 3 is
        // green. A negative value leaves the colour unchanged.
        when (currentSelectSecondKind.requiredNum) {
            0 -> {
                leastNumText.setTextColor(
                    Color.parseColor(
                        if (photoCount <= currentSelectSecondKind.requiredNum) {
                            "#FF0000"
                        } else {
                            "#00FF53"
                        }
                    )
                )
            }
            else -> {
                if (currentSelectSecondKind.requiredNum > 0) {
                    leastNumText.setTextColor(
                        Color.parseColor(
                            if (photoCount < currentSelectSecondKind.requiredNum) {
                                "#FF0000"
                            } else {
                                "#00FF53"
                            }
                        )
                    )
                }
            }
        }
    }
}
