// Replaces the removed kotlin-android-extensions synthetic properties of layout activity_main
// (used by MainActivity).
@file:Suppress("unused")
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.telrirex.aii.R
import com.telrirex.aii.widget.bottombar.BottomBar

/**
 * Gives any Activity a mBottomBar property that looks up the bottom bar by id on every read and
 * caches nothing.
 */
inline val Activity.mBottomBar: BottomBar get() = findViewById(R.id.mBottomBar)
