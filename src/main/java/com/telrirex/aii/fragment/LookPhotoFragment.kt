/*
 * Shows a swipeable pager of photos taken from the activity-scoped photo detail ViewModel, opening
 * at the photo whose URL came in the arguments, with previous/next arrows, a category label and
 * delete and rotate actions. onCreate flattens the photo lists of every second-level entry into
 * one list that the adapter shares, so removals from it show up after notifyDataSetChanged.
 * currentPosition is the single index read by page changes, deletion and the label. A delete
 * either runs at once locally or goes through the ViewModel, whose load status then triggers the
 * same removal, and the trimmed data is posted back to the ViewModel.
 */
package com.telrirex.aii.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.telrirex.aii.R
import com.telrirex.aii.adapter.LookPhotoAdapter
import com.telrirex.aii.base.fragment.BaseFragment
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.LoadingStatus
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.model.photo.ShowPhotoKind
import com.telrirex.aii.viewmodel.PhotoDetailViewModel
import com.telrirex.aii.widget.titlebar.TitleBar
import library.ConfirmDialog
import library.FragmentUtils
import library.PhotoFileUtil

class LookPhotoFragment : BaseFragment(), View.OnClickListener {

    private lateinit var viewModel: PhotoDetailViewModel
    private lateinit var photoItems: MutableList<PhotoItem>
    private lateinit var showDatas: ArrayList<ShowPhotoKind>
    private lateinit var typeNameTv: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: LookPhotoAdapter
    /**
     * Index into photoItems of the page on screen; kept in step by onPageSelected and clamped
     * after removals.
     */
    private var currentPosition = 0

    override fun getLayoutId(): Int = R.layout.fragment_look_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(PhotoDetailViewModel::class.java)
        // Only photos in TYPE_SECOND entries are paged, so the starting photo is looked up among
        // those.
        val picUrl = arguments?.getString(PhotoDetailFragment.imagePath)
        showDatas = viewModel.getShowData().value as ArrayList<ShowPhotoKind>
        photoItems = ArrayList()
        showDatas.filter { it.type == ShowPhotoKind.TYPE_SECOND }.forEach {
            it.photoSecondKind?.photoItems?.let { items ->
                photoItems.addAll(items)
            }
        }
        // If several items share the URL, the last match's indexOf result is kept; if none
        // matches, the pager starts at 0.
        photoItems.forEach {
            if (it.picUrl.equals(picUrl)) {
                currentPosition = photoItems.indexOf(it)
            }
        }
    }

    override fun initView() {
        val titleBar = rootView?.findViewById<TitleBar>(R.id.titlebar)
        viewPager = rootView?.findViewById<ViewPager2>(R.id.viewPager)!!
        val previousView = rootView?.findViewById<ImageView>(R.id.ivPrevious)!!
        val nextView = rootView?.findViewById<ImageView>(R.id.iv_next)!!
        val deleteView = rootView?.findViewById<ImageView>(R.id.btn_delete)!!
        rootView?.findViewById<TextView>(R.id.btn_rotation)?.setOnClickListener(this)
        typeNameTv = rootView?.findViewById<TextView>(R.id.tv_type_name)!!
        viewPager = rootView?.findViewById<ViewPager2>(R.id.viewPager)!!

        titleBar?.setTitle("预览")
        previousView.setOnClickListener(this)
        nextView.setOnClickListener(this)
        deleteView.setOnClickListener(this)
        // A server-side delete finishes here: on success the item at currentPosition at that
        // moment is removed, on failure only the progress dialog closes.
        viewModel.getLoadStatusLiveData().observe(this, {
            when (it) {
                LoadingStatus -> showProgressDialog()
                LoadSuccessStatus -> {
                    val item = photoItems[currentPosition]
                    removeItem(item)
                    dismissProgressDialog()
                }
                LoadFailStatus -> {
                    dismissProgressDialog()
                }
            }
        })
        adapter = LookPhotoAdapter(photoItems)
        viewPager.adapter = adapter
        // Jumping without animation before the callback is registered means onPageSelected is not
        // run for the first page, which is why the arrows and label are set by hand below.
        viewPager.setCurrentItem(currentPosition, false)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                previousView.visibility = if (position == 0) View.GONE else View.VISIBLE
                nextView.visibility = if (position == photoItems.size - 1) View.GONE else View.VISIBLE
                currentPosition = position
                updateTypeName()
            }
        })
        previousView.visibility = if (currentPosition == 0) View.GONE else View.VISIBLE
        nextView.visibility = if (currentPosition == photoItems.size - 1) View.GONE else View.VISIBLE
        updateTypeName()
    }

    private fun removeItem(item: PhotoItem?) {
        //在照片列表中删除这张图片
        if (null == item)
            return
        photoItems.remove(item)
        // The same PhotoItem objects sit in the grouped data, so they are removed there too,
        // keeping the data posted back consistent with the pager.
        showDatas.forEach { it.photoSecondKind?.photoItems?.remove(item) }
        if (item.isLocal) {
            PhotoFileUtil.deleteLocalPhoto(item)
        }
        // Deleting the last photo leaves nothing to show, so the fragment pops itself instead of
        // touching an empty pager.
        if (photoItems.size == 0) {//如果没有照片，返回上一页面
            activity?.supportFragmentManager?.popBackStackImmediate()
            return
        }
        syncCurrentPage()
        // The page may stay the same, so no page callback sets the next arrow.
        rootView?.findViewById<View>(R.id.iv_next)?.visibility = if (currentPosition == photoItems.size - 1) View.GONE else View.VISIBLE
        updateTypeName()
        adapter.notifyDataSetChanged()
        //删除需要显示数据
        viewModel.getShowData().postValue(showDatas as ArrayList<ShowPhotoKind>)
    }


    private fun showDeleteDialog() {
        val builder = ConfirmDialog.Builder(context)
        builder.setTitle("删除影像")
        builder.setMessage("是否确认删除?")
        builder.setConfirmText("确认")
        builder.setConfirmListener {
            deleteCurrentImage()
        }
        val deleteDi = builder.buildAlternate()
        deleteDi.show()
    }

    private fun deleteCurrentImage() {
        val item = photoItems[currentPosition]
        // An item without a picId is treated as not yet on the server and is removed straight
        // away; otherwise the ViewModel deletes it and the observer in initView does the removal.
        if (TextUtils.isEmpty(item?.picId)) {//本地照片
            removeItem(item) //刷新
        } else {//接口删除
            viewModel.deleteImage(item)
        }
    }


    /**
     * Matches by picUrl across every second-level group; the last match wins and an empty string
     * is returned if none does, e.g. primary name "A" with type "B" gives "A-B".
     */
    private fun getTypeName(item: PhotoItem): String {
        var typeName = ""
        showDatas.filter {
            it.type == ShowPhotoKind.TYPE_SECOND
        }.forEach {
            it.photoSecondKind?.photoItems?.forEach { obj ->
                if (obj.picUrl == item.picUrl) {
                    typeName = it.photoFirstKind.primaryName + "-" + it.photoSecondKind.typeName
                }
            }
        }
        return typeName
    }

    /**
     * Deleting the final page leaves currentPosition past the end, e.g. three photos with page 2
     * deleted leaves two, so the index drops to 1.
     */
    private fun syncCurrentPage() {
        //根据当前位置同步数据
        if (currentPosition > photoItems.size - 1) {
            currentPosition = photoItems.size - 1
        }
        viewPager.setCurrentItem(currentPosition, false)
    }

    private fun openRotateFragment(url: String) {
        val fragment: Fragment = RotateFragment2()
        val fragmentTag = RotateFragment2::class.java.simpleName
        val bundle = Bundle()
        bundle.putString(PhotoOperationFragment.PIC_TYPE_KEY, url)
        fragment.arguments = bundle
        // The rotate screen is added into the cl_frame container of the host activity; when the
        // context is not an AppCompatActivity nothing opens.
        if (context is AppCompatActivity) {
            FragmentUtils.addFragment(
                (context as AppCompatActivity).supportFragmentManager.beginTransaction(),
                fragment, R.id.cl_frame, fragmentTag
            )
        }
    }

    private fun updateTypeName() {
        //更新照片类型名称
        if (photoItems.size > 0) {
            val item = photoItems[currentPosition]
            typeNameTv.text = getTypeName(item)
        }
    }

    /**
     * Arrow taps scroll with animation, and the resulting onPageSelected updates arrows, label and
     * currentPosition; the bounds checks stop moves past either end.
     */
    override fun onClick(v: View?) {
        //切换图片 前后切
        if (v?.id == R.id.ivPrevious) {
            if (viewPager.currentItem > 0) {
                viewPager.setCurrentItem(viewPager.currentItem - 1)
            }
        }
        if (v?.id == R.id.iv_next) {
            if (viewPager.currentItem < photoItems.size - 1)
                viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
        if (v?.id == R.id.btn_delete) {
            //删除该图片
            showDeleteDialog()
        }
        if (v?.id == R.id.btn_rotation) {
            //编辑该图片
            val item = photoItems[currentPosition]
            val url = item.picUrl
            openRotateFragment(url)
        }
    }
}
