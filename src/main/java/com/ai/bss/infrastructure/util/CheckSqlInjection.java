/*
 * Rejects values whose text contains quotes, semicolons, SQL comment markers or listed SQL
 * keywords by throwing a BaseException that has no code.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.util.regex.Pattern;

public class CheckSqlInjection {

    /**
     * The \b bounds match keywords only as whole words, so "selection" passes but "Select x"
     * fails; CASE_INSENSITIVE covers any letter case.
     */
    private static final Pattern SQL_INJECTION = Pattern.compile(
            "['\";]|--|/\\*|\\b(select|insert|update|delete|drop|truncate|alter|union|exec)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Throws when the value's text looks like SQL injection. null passes.
     */
    public static void checkObject(Object value) {
        if (value != null && SQL_INJECTION.matcher(value.toString()).find()) {
            throw new BaseException("参数含有非法字符！");
        }
    }
}
