/*
 * Uniform reply wrapper: a success flag with a payload, or a failure flag with a message.
 */
package com.ai.bss.infrastructure.protocol;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponseResult {

    private boolean success;
    private String message;
    private Object result;

    /**
     * A success leaves message null; an error leaves result null.
     */
    public static ResponseResult sucess(Object result) {
        return new ResponseResult(true, null, result);
    }

    public static ResponseResult error(String message) {
        return new ResponseResult(false, message, null);
    }
}
