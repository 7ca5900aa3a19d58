/*
 * Checked exception that carries only a log message.
 */
package com.telrirex.aii.exception;

/**
 * 自定义异常
 */
public class WebViewException extends Exception {
    public WebViewException(String logMessage) {
        super(logMessage);
    }
}
