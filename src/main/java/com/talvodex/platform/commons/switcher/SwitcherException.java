/*
 * Unchecked base for switcher errors, so callers need not declare it; the four constructors pass
 * message and cause straight to RuntimeException.
 */
package com.talvodex.platform.commons.switcher;

/**
 * 开关异常的基类。所有的与开关有关的异常，均会继承此类
 */
public class SwitcherException extends RuntimeException {

    private static final long serialVersionUID = -2968779530742478292L;

    public SwitcherException() {
    }

    public SwitcherException(String message) {
        super(message);
    }

    public SwitcherException(Throwable cause) {
        super(cause);
    }

    public SwitcherException(String message, Throwable cause) {
        super(message, cause);
    }

}
