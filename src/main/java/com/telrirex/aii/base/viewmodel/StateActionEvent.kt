package com.telrirex.aii.base.viewmodel

/**
 * 事件：显示或关闭加载提示对话框，密封类
 */
sealed class StateActionEvent
