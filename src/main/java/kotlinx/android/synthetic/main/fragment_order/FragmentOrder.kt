// Replaces the removed kotlin-android-extensions synthetic properties of layout fragment_order
// (used by AcceptOrderFragment and ExamineOrderFragment). Valid while the fragment has its view.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.fragment_order

import androidx.fragment.app.Fragment
import com.kennyc.view.MultiStateView
import com.telrirex.aii.R
import com.telrirex.aii.widget.titlebar.TitleBar
import com.telrirex.aii.widget.xlistview.XListView

/**
 * Gives every Fragment title-bar, multi-state-view and list-view properties for the order layout.
 * Each read runs findViewById on requireView(), so it caches nothing and throws while the fragment
 * has no view.
 */
inline val Fragment.mTitleBar: TitleBar get() = requireView().findViewById(R.id.mTitleBar)
inline val Fragment.mMultiStateView: MultiStateView get() = requireView().findViewById(R.id.mMultiStateView)
inline val Fragment.mXListView: XListView get() = requireView().findViewById(R.id.mXListView)
