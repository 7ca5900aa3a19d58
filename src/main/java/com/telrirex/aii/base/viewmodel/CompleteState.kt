package com.telrirex.aii.base.viewmodel

/**
 * 事件：关闭加载弹窗对话框..
 */
object CompleteState : StateActionEvent()
