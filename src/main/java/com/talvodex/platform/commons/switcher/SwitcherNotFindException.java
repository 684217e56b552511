/*
 * Signals a switcher looked up by name that does not exist; as a SwitcherException subclass it is
 * unchecked, and its constructors forward message and cause unchanged.
 */
package com.talvodex.platform.commons.switcher;

/**
 * 找不到指定的开关，报此异常。比如，获取开关，未发现此开关，则直接抛出
 */
public class SwitcherNotFindException extends SwitcherException {

    private static final long serialVersionUID = -1279964914956915480L;

    public SwitcherNotFindException() {
    }

    public SwitcherNotFindException(String message) {
        super(message);
    }

    public SwitcherNotFindException(Throwable cause) {
        super(cause);
    }

    public SwitcherNotFindException(String message, Throwable cause) {
        super(message, cause);
    }
}
