package com.telrirex.aii.fragment

import android.os.SystemClock
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseVMFragment
import com.telrirex.aii.dialog.AcceptOrderFailDialog
import com.telrirex.aii.dialog.AcceptOrderSuccessDialog
import com.telrirex.aii.media.audiorecord.AudioRecordService
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.OrderResultModel
import com.telrirex.aii.viewmodel.OrderViewModel
import com.telrirex.aii.widget.xlistview.XListView
import com.google.android.material.button.MaterialButton
import com.kennyc.view.MultiStateView
import kotlinx.android.synthetic.main.fragment_order.*
import library.AcceptOrderAdapter
import library.AcceptOrderListRefreshEvent
import library.IOrderEventCallback
import library.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus

class AcceptOrderFragment : BaseVMFragment<OrderViewModel>(), IOrderEventCallback,
    AcceptOrderAdapter.IAcceptOrderItemListener, XListView.XListViewListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    private val pageSize = 10
    private var pageIndex = 1

    private val mData by lazy {
        arrayListOf<OrderResultModel>()
    }

    private val mAdapter by lazy {
        AcceptOrderAdapter(
            getHostActivity(),
            mData
        )
    }

    fun initStateViews() {
        // Offline at start shows the error view at once; its retry button and the empty view both
        // reload page 1.
        val isConnected = NetworkUtils.isConnected(getHostActivity())
        if (!isConnected) {
            mMultiStateView.viewState = MultiStateView.ViewState.ERROR
        }
        mMultiStateView.getView(MultiStateView.ViewState.ERROR)!!
            .findViewById<MaterialButton>(R.id.mRetry)
            .setOnClickListener {
                reloadData(false)
            }

        mMultiStateView.getView(MultiStateView.ViewState.EMPTY)!!
            .setOnClickListener {
                reloadData(false)
            }
    }

    override fun observeLoadStatus() {
        getViewModel().loadStatusLiveData.observe(this, {
            when (it) {
                LoadSuccessStatus -> {
                    finishLoading()
                }
                LoadFailStatus -> {
                    finishLoading()
                    // A failed later page keeps the rows already shown; only a failed first page
                    // swaps to the error view.
                    if (pageIndex == 1) {
                        mMultiStateView.viewState = MultiStateView.ViewState.ERROR
                    } else {
                        pageIndex--
                    }
                }
                else -> {}
            }
        })
    }

    override fun initView() {
        ImmersionBar.with(this).run {
            titleBar(mTitleBar)
            statusBarDarkFont(true)
            init()
        }
        mTitleBar.run {
            setLeftIcon(0)
            setTitleRes(R.string.dis_order)
        }
        mAdapter.setIPickOrderEventCallback(this)
        mXListView.setXListViewListener(this)
        mXListView.setPullLoadEnable(true)
        mXListView.setPullRefreshEnable(true)
        mXListView.setAdapter(mAdapter)
        initStateViews()
        AudioRecordService.startUpload(getHostActivity())
    }

    private fun finishLoading() {
        mXListView.stopRefresh()
        mXListView.stopLoadMore()
    }

    /**
     * pageIndex must be reset before loadList, which reads it to choose between replacing and
     * appending rows and whether to show LOADING.
     */
    fun reloadData(isSilencedLoad: Boolean = false) {
        pageIndex = 1
        loadList(isSilencedLoad)
        EventBus.getDefault().post(AcceptOrderListRefreshEvent())
    }

    fun loadList(isSilencedLoad: Boolean = false) {
        if (!isSilencedLoad) {
            if (pageIndex == 1) {
                mMultiStateView.viewState = MultiStateView.ViewState.LOADING
            }
        }
        // A page that a reload has since overtaken is dropped.
        val page = pageIndex
        getViewModel().getOrderList(page).observe(this, {
            if (page != pageIndex) return@observe
            if (it.list.isNotEmpty()) {
                mMultiStateView.viewState = MultiStateView.ViewState.CONTENT
                // A full page of pageSize (10) rows means more may follow; a short one, say 7
                // rows, hides the footer and turns off load-more.
                mXListView.setGoneFooter(it.list.size != pageSize)
                mXListView.setPullLoadEnable(it.list.size == pageSize)
                if (pageIndex == 1) {
                    mData.clear()
                    mData.addAll(it.list)
                } else {
                    mData.addAll(it.list)
                }
                updateCountDown()
                mAdapter.notifyDataSetChanged()
            } else {
                if (pageIndex == 1) {
                    mMultiStateView.viewState = MultiStateView.ViewState.EMPTY
                } else {
                    mXListView.setGoneFooter(true)
                    mXListView.setPullLoadEnable(false)
                }
            }
        })
    }

    /**
     * Every row, old and new, gets the same boot-relative stamp, so wall-clock changes don't shift
     * it.
     */
    fun updateCountDown() {
        mData.forEach {
            it.countDown = SystemClock.elapsedRealtime()
        }
    }

    override fun onResume() {
        // Each resume reloads from page 1, dropping any extra pages loaded before.
        super.onResume()
        reloadData(false)
    }

    override fun onVisibleChanged(isVisible: Boolean) {
    }

    /**
     * Silent reload: the current view stays up instead of switching to LOADING.
     */
    override fun onRetry() {
        reloadData(true)
    }

    override fun onRefresh() {
        reloadData(false)
    }

    override fun onLoadMore() {
        // The page advances before the request; an empty later page hides the footer and stops
        // further load-more.
        pageIndex++
        loadList(false)
    }

    override fun takeOrder(orderId: String, dispatchId: String) {
        getViewModel().takeOrder(orderId, dispatchId).observe(this, { result ->
            if (result.isSuccess == "1") {
                AcceptOrderSuccessDialog(getHostActivity(), result).apply {
                    setConfirmListener {
                        reloadData(false)
                    }
                    show()
                }
            } else {
                AcceptOrderFailDialog(getHostActivity(), result.message).apply {
                    setConfirmListener {
                        reloadData(false)
                    }
                    show()
                }
            }
        })
    }
}
