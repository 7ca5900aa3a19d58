/*
 * Declares the two loading-dialog signals a ViewModel can raise; BaseViewModel implements both by
 * posting state events.
 */
package com.telrirex.aii.base.viewmodel

/**
 * 每个BaseViewModel都实现了该接口，用来统一管理showLoading、dismissLoading
 * 这两个方法，需要显示加载中对话框、关闭加载中对话框的地方，只需要调用showLoading()、dismissLoading()
 * 就可以了，所有的ViewModel都继承BaseViewModel，BaseViewModel实现了IViewModelAction的showLoading()、dismissLoading()
 * 都会通知XXXFragment，XXXFragment负责显示或关闭加载中对话框
 */
interface IViewModelAction {

    fun dismissLoading()

    fun showLoading()
}
