package com.ai.bss.terminal.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class TerminalEventServiceTest extends ContextTest {

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    StringRedisTemplate redisTemplate;

    static TerminalEvent event(String resourceId, String resourceSpecId, String messageTopic, String detailInfo) {
        TerminalEvent terminalEvent = new TerminalEvent();
        terminalEvent.setResourceId(resourceId);
        terminalEvent.setResourceSpecId(resourceSpecId);
        terminalEvent.setMessageTopic(messageTopic);
        terminalEvent.setDetailInfo(detailInfo);
        return terminalEvent;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void savesTheDecodedEventNumberedFromRedis() {

        String detail = "{\"data\":{\"temp\":\"21\"}}";
        TerminalEvent saved = terminalEventService.saveTerminalEvent(event("dev-1", "100", "uploadInfo", base64(detail)));

        assertEquals(redisTemplate.opsForValue().get("TERMINAL_EVENT_ID_SEQ"), saved.getTerminalEventId());
        List<JSONObject> stored = find("es_terminal_event", "terminalEventId", saved.getTerminalEventId());
        assertEquals(1, stored.size());
        assertEquals(detail, stored.get(0).getString("detailInfo"));
        assertEquals("属性上报", stored.get(0).getString("eventSpecName"));
        assertEquals("dev-1", stored.get(0).getString("resourceId"));
    }
}
