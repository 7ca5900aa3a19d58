// Stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_webview
// (used by PageWebViewFragment). Valid while the fragment has its view.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.fragment_webview

import androidx.fragment.app.Fragment
import com.kennyc.view.MultiStateView
import com.telrirex.aii.R
import com.telrirex.aii.webview.ProgressWebView
import com.telrirex.aii.widget.titlebar.TitleBar

inline val Fragment.mTitleBar: TitleBar get() = requireView().findViewById(R.id.mTitleBar)
inline val Fragment.mMultiStateView: MultiStateView get() = requireView().findViewById(R.id.mMultiStateView)
inline val Fragment.mWebView: ProgressWebView get() = requireView().findViewById(R.id.mWebView)
