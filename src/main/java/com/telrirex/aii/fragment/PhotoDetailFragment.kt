/*
 * Shows the order's photo and video groups from the activity-scoped PhotoDetailViewModel and turns
 * adapter actions into camera, pager, delete, retry and upload calls. The view model loads
 * templates and media for the order id from the arguments. getShowData drives the list, and the
 * load status drives the progress dialog. Upload and delete results come back through EventBus and
 * change the group lists in place. refresh then re-posts the same list to redraw it. When the
 * activity finishes, the share of complete groups is saved.
 */
package com.telrirex.aii.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrirex.aii.R
import com.telrirex.aii.activity.PhotoDetailActivty
import com.telrirex.aii.adapter.PhotoDetailAdapter
import com.telrirex.aii.base.fragment.BaseFragment
import com.telrirex.aii.camerax.v2.CameraxFragmentV2
import com.telrirex.aii.media.media.UploadImageService
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.LoadingStatus
import com.telrirex.aii.model.photo.FileStatus
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.model.photo.ResVideo
import com.telrirex.aii.model.photo.ShowPhotoKind
import com.telrirex.aii.viewmodel.PhotoDetailViewModel
import com.telrirex.aii.widget.titlebar.TitleBar
import library.ConfirmDialog
import library.PermissionHelper
import library.PhotoFileUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 照片/视频清单：按模板分组显示服务器上的照片、视频和本机拍摄待上传的照片
 */
class PhotoDetailFragment : BaseFragment(), PhotoDetailAdapter.OnPhotoActionListener,
    PhotoDetailAdapter.OnVideoActionListener {

    companion object {
        /** Argument key of the second-level type the camera opens at. */
        const val secondKindType = "secondKindType"

        /** Argument key of the picture the pager (LookPhotoFragment) opens at. */
        const val imagePath = "imagePath"
    }

    private lateinit var viewModel: PhotoDetailViewModel
    private lateinit var adapter: PhotoDetailAdapter

    override fun getLayoutId(): Int = R.layout.fragment_photo_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity: the camera and the pager work on the same groups.
        viewModel = ViewModelProvider(requireActivity()).get(PhotoDetailViewModel::class.java)
        // These are set before initView requests data, which takes the order id from mOrderId. A
        // missing argument leaves null, and the request then gets an empty string.
        viewModel.mOrderId.value = arguments?.getString(PhotoDetailActivty.orderIdKey)
        viewModel.mCaseNo.value = arguments?.getString(PhotoDetailActivty.caseNoKey)
        // Registered for the whole life of the fragment, so upload results arrive while the camera
        // or the pager is on top.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        rootView?.findViewById<TitleBar>(R.id.mTitleBar)?.setTitleRes(R.string.photo_detail_title)
        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = PhotoDetailAdapter(ArrayList())
        adapter.setPhotoListener(this)
        adapter.setVideoListener(this)
        recyclerView.adapter = adapter

        viewModel.getShowData().observe(this) { adapter.setList(it) }
        // A SingleLiveData shared with LookPhotoFragment: each event goes to one active observer,
        // so the screens opened from here replace this one (see openFragment) rather than cover it.
        viewModel.getLoadStatusLiveData().observe(this) {
            when (it) {
                LoadingStatus -> showProgressDialog()
                LoadSuccessStatus, LoadFailStatus -> dismissProgressDialog()
            }
        }
        viewModel.requestTempleAndMediaInfo(viewModel.mOrderId.value.orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Only a loaded checklist has a progress to save.
        if (requireActivity().isFinishing && viewModel.getShowData().value != null) {
            viewModel.saveMediaProgress(progress())
        }
    }

    /** The share (0-100) of groups with a required number that hold at least that many files. */
    private fun progress(): Int {
        // Only groups with photoSecondKind set and requiredNum above zero count toward progress.
        val groups = viewModel.getShowData().value.orEmpty()
            .filter { it.photoSecondKind != null && it.photoSecondKind.requiredNum > 0 }
        // With no such group, the result is reported as complete instead of dividing by zero.
        if (groups.isEmpty()) return 100
        val done = groups.count {
            // TYPE_SECOND groups are counted by their photos, and every other group by its videos.
            val count = if (it.type == ShowPhotoKind.TYPE_SECOND) it.photoSecondKind.photoItems.orEmpty().size else it.photoSecondKind.videos.orEmpty().size
            count >= it.photoSecondKind.requiredNum
        }
        // Integer division rounds down: 2 of 3 groups done gives 200 / 3 = 66.
        return done * 100 / groups.size
    }

    /** Redraws the groups after their lists changed. */
    private fun refresh() {
        // Setting the same list object again still makes LiveData notify its observers, so
        // adapter.setList runs on lists changed in place. It must be called on the main thread.
        viewModel.getShowData().value = viewModel.getShowData().value
    }

    /** Opens [fragment] in this one's place; back comes back here. */
    private fun openFragment(fragment: Fragment, arguments: Bundle) {
        fragment.arguments = arguments
        val tag = fragment.javaClass.simpleName
        // commitAllowingStateLoss lets a late permission callback still open the camera after the
        // activity saved its state.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
    }

    private fun confirmDelete(onConfirm: () -> Unit) {
        val builder = ConfirmDialog.Builder(context)
        builder.setTitle("删除影像")
        builder.setMessage("是否确认删除?")
        builder.setConfirmText("确认")
        builder.setConfirmListener { onConfirm() }
        builder.buildAlternate().show()
    }

    /** Opens the camera at the group's type. */
    override fun onPhotoAdd(kind: ShowPhotoKind, item: PhotoItem) {
        // openFragment runs only from onGranted, so a refused permission leaves the screen as it
        // is.
        PermissionHelper.requestCamera(requireActivity(), object : PermissionHelper.Callback {
            override fun onGranted() {
                openFragment(CameraxFragmentV2(), Bundle().apply {
                    // The camera reads the group's type under the secondKindType key.
                    putString(secondKindType, kind.photoSecondKind.type)
                })
            }
        })
    }

    /** A photo that is only on this device is removed here; one on the server is deleted there. */
    override fun onPhotoDelete(kind: ShowPhotoKind, item: PhotoItem) {
        confirmDelete {
            // An empty picId means the server has no copy yet, so removing the item and its local
            // file is enough. Otherwise the view model deletes it on the server, and removal from
            // the list is left to the events below.
            if (TextUtils.isEmpty(item.picId)) {
                kind.photoSecondKind.photoItems.remove(item)
                PhotoFileUtil.deleteLocalPhoto(item)
                refresh()
            } else {
                viewModel.deleteImage(item)
            }
        }
    }

    override fun onPhotoRetry(kind: ShowPhotoKind, item: PhotoItem, position: Int) {
        // The retry goes through the same upload service, whose result arrives at onPhotoEvent.
        UploadImageService.start(requireContext(), item)
    }

    /** Opens the pager at this photo. */
    override fun onPhotoUploadDone(item: PhotoItem) {
        // The pager finds its starting picture by picUrl, so a photo without one opens with a null
        // path.
        openFragment(LookPhotoFragment(), Bundle().apply { putString(imagePath, item.picUrl) })
    }

    /**
     * Videos reach the order from its H5 page (selectVideo); the checklist has no way of its own
     * to add one, so the add button does nothing here.
     */
    override fun onVideoAdd(kind: ShowPhotoKind, video: ResVideo) {
    }

    override fun onVideoDelete(kind: ShowPhotoKind, video: ResVideo) {
        confirmDelete { viewModel.deleteVideo(video) }
    }

    /** Plays the video in the device's player. */
    override fun onVideoPreview(kind: ShowPhotoKind, video: ResVideo) {
        // Nothing happens for a video with no URL.
        if (TextUtils.isEmpty(video.fileUrl)) return
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video.fileUrl), "video/*"))
    }

    /**
     * Upload results (a copy of the photo, status 2 or 3) and deletes (status 4). The service posts
     * a parcelled copy, so photos are matched by their stored id as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoEvent(photo: PhotoItem) {
        val datas = viewModel.getShowData().value ?: return
        for (kind in datas) {
            val items = kind.photoSecondKind?.photoItems ?: continue
            // Identity finds the same object, and the id test finds a parcelled copy. When the
            // event's id is null, only the same object matches.
            val item = items.firstOrNull { it === photo || (photo.id != null && it.id == photo.id) } ?: continue
            if (photo.uploadStatus == FileStatus.DELETED) {
                // The loop goes on through the other groups, so a photo held in two groups is
                // handled in each.
                items.remove(item)
            } else {
                // Only the status, server id and URL are copied. The rest of the listed item stays
                // as it was.
                item.uploadStatus = photo.uploadStatus
                item.picId = photo.picId
                item.accessUrl = photo.accessUrl
            }
        }
        // Redraws even when no group held the photo.
        refresh()
    }

    /** A deleted video (status 4) leaves its group. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoEvent(video: ResVideo) {
        val datas = viewModel.getShowData().value ?: return
        if (video.uploadStatus == FileStatus.DELETED) {
            // remove matches by equals, so the event's video must equal the one held in the group.
            datas.forEach { it.photoSecondKind?.videos?.remove(video) }
        }
        refresh()
    }
}
