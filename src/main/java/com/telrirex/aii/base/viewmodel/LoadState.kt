package com.telrirex.aii.base.viewmodel

/**
 * 事件：显示加载弹窗对话框...
 */
object LoadState : StateActionEvent()
