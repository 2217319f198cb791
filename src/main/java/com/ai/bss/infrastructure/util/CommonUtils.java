package com.ai.bss.infrastructure.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class CommonUtils {

    public static boolean isInteger(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /**
     * The bean's non-null properties by name, valued as fastjson writes them (a date as epoch
     * milliseconds).
     */
    public static Map<String, Object> beanToMap(Object bean) {
        return JSON.parseObject(JSON.toJSONString(bean));
    }
}
