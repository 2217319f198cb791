/*
 * Thin wrapper over Redis string operations: a global counter for terminal event ids, plus plain
 * get and set by key.
 */
package com.ai.bss.infrastructure.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisCacheUtil {

    private static final String TERMINAL_EVENT_ID_SEQ_KEY = "TERMINAL_EVENT_ID_SEQ";

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    public Long getRedisTerminalEventIdSeq() {
        // INCR runs atomically on the server, so concurrent callers each get a distinct value; the
        // first call on an absent key returns 1.
        return stringRedisTemplate.opsForValue().increment(TERMINAL_EVENT_ID_SEQ_KEY);
    }

    public Object get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    public void setValueByKey(String key, String value) {
        stringRedisTemplate.opsForValue().set(key, value);
    }
}
