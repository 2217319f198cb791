/*
 * Builds error message text by appending a fixed suffix to a parameter name, one for a missing
 * value and one for an illegal one.
 */
package com.ai.bss.infrastructure.constant;

public class ExceptionMsgConsts {

    public static String paramNotNull(String paramName) {
        return paramName + "不能为空！";
    }

    public static String illegalParam(String paramName) {
        return paramName + "不合法！";
    }
}
