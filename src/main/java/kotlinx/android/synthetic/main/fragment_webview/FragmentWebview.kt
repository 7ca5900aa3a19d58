// Replaces the removed kotlin-android-extensions synthetic properties of layout fragment_webview
// (used by PageWebViewFragment). Valid once the fragment's root view is made (BaseFragment keeps it).
@file:Suppress("unused")
package kotlinx.android.synthetic.main.fragment_webview

import com.telrirex.aii.base.fragment.BaseFragment
import com.kennyc.view.MultiStateView
import com.telrirex.aii.R
import com.telrirex.aii.webview.ProgressWebView
import com.telrirex.aii.widget.titlebar.TitleBar

/**
 * Gives BaseFragment title-bar, multi-state-view and web-view properties, found by id under its
 * rootView on every read. The !! throws NullPointerException while rootView is still null, and
 * nothing is cached between reads.
 */
inline val BaseFragment.mTitleBar: TitleBar get() = rootView!!.findViewById(R.id.mTitleBar)
inline val BaseFragment.mMultiStateView: MultiStateView get() = rootView!!.findViewById(R.id.mMultiStateView)
inline val BaseFragment.mWebView: ProgressWebView get() = rootView!!.findViewById(R.id.mWebView)
