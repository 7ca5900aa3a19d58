/*
 * Title-bar base without a ViewModel. It sets activity_base, adjusts the status bar for mTitleBar,
 * adds the inflated subclass layout to mContentFL, then calls initView and initData in that order.
 */
package com.telrirex.aii.base.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.telrirex.aii.R
import com.telrirex.aii.widget.titlebar.TitleBar

import com.gyf.immersionbar.ImmersionBar

abstract class BaseTitleActivity :AppCompatActivity(){
    abstract fun getContentLayout(): Int
    abstract fun initView()
    abstract fun initData()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        ImmersionBar.with(this).apply {
            titleBar(findViewById<TitleBar>(R.id.mTitleBar))
            statusBarDarkFont(true)
            init()
        }
        // No parent is given at inflate, so layout_ attributes on the content layout's root are
        // not applied.
        findViewById<FrameLayout>(R.id.mContentFL).addView(View.inflate(this,getContentLayout(),null))
        initView()
        initData()
    }
}
