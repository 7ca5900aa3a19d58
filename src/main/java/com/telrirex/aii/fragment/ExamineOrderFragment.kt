package com.telrirex.aii.fragment

import android.os.SystemClock
import com.telrirex.aii.R
import com.telrirex.aii.base.fragment.BaseVMFragment
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.LoadSuccessStatus
import com.telrirex.aii.model.OrderCheckResultModel
import com.telrirex.aii.viewmodel.OrderViewModel
import com.telrirex.aii.widget.xlistview.XListView
import com.google.android.material.button.MaterialButton
import com.kennyc.view.MultiStateView
import kotlinx.android.synthetic.main.fragment_order.*
import library.AcceptOrderListRefreshEvent
import library.ExamineOrderAdapter
import library.IOrderEventCallback
import library.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus

class ExamineOrderFragment : BaseVMFragment<OrderViewModel>(), IOrderEventCallback,
    ExamineOrderAdapter.IExamineOrderEventCallback, XListView.XListViewListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    private val pageSize = 10
    private var pageIndex = 1

    private val mData by lazy {
        arrayListOf<OrderCheckResultModel>()
    }

    private val mAdapter by lazy {
        ExamineOrderAdapter(getHostActivity(), mData)
    }

    fun initStateViews() {
        val isConnected = NetworkUtils.isConnected(getHostActivity())
        // When offline, the error view shows before any request; retry and the empty view reload
        // page 1.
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
                    // Only a first-page failure replaces the list with the error view; later
                    // failures keep the loaded rows.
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
            setTitleRes(R.string.no_examine)
        }
        mAdapter.setIPickOrderEventCallback(this)
        mXListView.setXListViewListener(this)
        mXListView.setPullLoadEnable(true)
        mXListView.setPullRefreshEnable(true)
        mXListView.setAdapter(mAdapter)
        initStateViews()
    }

    private fun finishLoading() {
        mXListView.stopRefresh()
        mXListView.stopLoadMore()
    }

    fun reloadData(isSilencedLoad: Boolean = false) {
        // Reset first, because loadList uses pageIndex == 1 to clear mData and to show LOADING.
        pageIndex = 1
        loadList(isSilencedLoad)
        // Posts the same AcceptOrderListRefreshEvent type as the accept list does.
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
        getViewModel().getOrderCheckList(page).observe(this, {
            if (page != pageIndex) return@observe
            if (it.list.isNotEmpty()) {
                mMultiStateView.viewState = MultiStateView.ViewState.CONTENT

                // With pageSize 10, a 10-row page leaves load-more on; a 4-row page hides the
                // footer and disables it.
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
     * Stamps all rows with one elapsedRealtime value, which wall-clock changes don't affect.
     */
    fun updateCountDown() {
        mData.forEach {
            it.countDown = SystemClock.elapsedRealtime()
        }
    }

    override fun onResume() {
        super.onResume()
        reloadData(false)
    }

    override fun onVisibleChanged(isVisible: Boolean) {
    }

    /**
     * Silent reload that skips the LOADING view.
     */
    override fun onRetry() {
        reloadData(true)
    }

    override fun onRefresh() {
        reloadData(false)
    }

    override fun onLoadMore() {
        // Advances before loading; an empty page then hides the footer and stops load-more.
        pageIndex++
        loadList(false)
    }

}
