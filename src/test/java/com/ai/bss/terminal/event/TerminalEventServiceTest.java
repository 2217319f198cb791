/*
 * Tests TerminalEventService.saveTerminalEvent and the impl's findTerminalEventByterminlId against
 * the running context. Events go in with a Base64-encoded detailInfo, and the stored documents are
 * read back through find. The tests check the numbering, the spec fields, how the detail is
 * decoded per product and topic, the fan-out of gateway envelopes, and the BaseException messages
 * for bad input. The static event and base64 helpers are also imported by
 * TerminalEventProcessServiceTest.
 */
package com.ai.bss.terminal.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.event.service.impl.TerminalEventServiceImpl;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class TerminalEventServiceTest extends ContextTest {

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalEventServiceImpl terminalEventServiceImpl;

    @Autowired
    StringRedisTemplate redisTemplate;

    /**
     * Sets only these four fields and leaves the rest null. It is static so that the other test
     * class can import it.
     */
    static TerminalEvent event(String resourceId, String resourceSpecId, String messageTopic, String detailInfo) {
        TerminalEvent terminalEvent = new TerminalEvent();
        terminalEvent.setResourceId(resourceId);
        terminalEvent.setResourceSpecId(resourceSpecId);
        terminalEvent.setMessageTopic(messageTopic);
        terminalEvent.setDetailInfo(detailInfo);
        return terminalEvent;
    }

    /**
     * Encodes the UTF-8 bytes, so non-ASCII text such as 无协议 survives the round trip through the
     * service's decoding.
     */
    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Requires exactly one document per id, so a duplicate save of the same event fails here.
     */
    private JSONObject stored(TerminalEvent saved) {
        List<JSONObject> stored = find("es_terminal_event", "terminalEventId", saved.getTerminalEventId());
        assertEquals(1, stored.size());
        return stored.get(0);
    }

    @Test
    void savesTheDecodedEventNumberedFromRedisWithItsSpecs() {
        String detail = "{\"data\":{\"temp\":\"21\"}}";
        TerminalEvent saved = terminalEventService.saveTerminalEvent(event("dev-1", "100", "uploadInfo", base64(detail)));

        // The id must equal the Redis counter's value read right after the save. This ties the id
        // to TERMINAL_EVENT_ID_SEQ, assuming no other save runs in between.
        assertEquals(redisTemplate.opsForValue().get("TERMINAL_EVENT_ID_SEQ"), saved.getTerminalEventId());
        JSONObject stored = stored(saved);
        assertEquals(detail, stored.getString("detailInfo"));
        assertEquals("dev-1", stored.getString("resourceId"));
        assertEquals("属性上报", stored.getString("eventSpecName"));
        assertEquals("1001", stored.getString("eventSpecId"));
        assertEquals("属性", stored.getString("eventTypeName"));
        assertEquals("1000", stored.getString("messageTypeId"));
        assertEquals("property", stored.getString("messageType"));
    }

    @Test
    void decodesTheDetailByTheProductsExchangeProtocol() {
        // The decoding depends on the product. Product 101 stores the decoded bytes of "Aas=" as
        // lowercase hex.
        assertEquals("01ab", stored(terminalEventService.saveTerminalEvent(event("d-101", "101", "uploadInfo", "Aas="))).getString("detailInfo"));
        // Product 102 stores the decoded UTF-8 text.
        assertEquals("{\"a\":1}", stored(terminalEventService.saveTerminalEvent(event("d-102", "102", "uploadInfo", base64("{\"a\":1}")))).getString("detailInfo"));
        // Product 103 stores the decoded text, including non-ASCII characters.
        assertEquals("无协议", stored(terminalEventService.saveTerminalEvent(event("d-103", "103", "uploadInfo", base64("无协议")))).getString("detailInfo"));
        // Product 104 keeps the input exactly as sent.
        assertEquals("Aas=", stored(terminalEventService.saveTerminalEvent(event("d-104", "104", "uploadInfo", "Aas="))).getString("detailInfo"));
        // Product 100 keeps an input that is not valid Base64 unchanged rather than failing.
        assertEquals("not base64!", stored(terminalEventService.saveTerminalEvent(event("dev-1", "100", "uploadInfo", "not base64!"))).getString("detailInfo"));
        // The status topic keeps the raw text even for product 100, which decodes on uploadInfo.
        assertEquals("Aas=", stored(terminalEventService.saveTerminalEvent(event("dev-1", "100", "status", "Aas="))).getString("detailInfo"));
    }

    /**
     * Uses a Set, so the order and any repeats from find do not matter. Each case uses unique
     * detail text so its documents stay apart from the others.
     */
    private Set<String> resourceIdsWithDetail(String detailInfo) {
        return find("es_terminal_event", "detailInfo", detailInfo).stream().map(e -> e.getString("resourceId")).collect(Collectors.toSet());
    }

    @Test
    void savesAGatewayEnvelopeForTheChildAndUpItsParentChain() {
        // An envelope from gw-1 naming clientId child-1 must store its data for child-1 and for
        // hub-1 and top-1. Because the expected set holds exactly these three, gw-1 itself gets no
        // document with this detail.
        terminalEventService.saveTerminalEvent(event("gw-1", "100", "uploadInfo",
                base64("{\"clientId\":\"child-1\",\"topic\":\"uploadInfo\",\"data\":\"first level\"}")));
        assertEquals(Set.of("child-1", "hub-1", "top-1"), resourceIdsWithDetail("first level"));

        // The same envelope nested inside a data field is unwrapped the same way.
        terminalEventService.saveTerminalEvent(event("gw-1", "100", "uploadInfo",
                base64("{\"data\":{\"clientId\":\"child-1\",\"topic\":\"uploadInfo\",\"data\":\"inside data\"}}")));
        assertEquals(Set.of("child-1", "hub-1", "top-1"), resourceIdsWithDetail("inside data"));

        // Without a clientId, no document with this detail is stored for any resource, gw-1
        // included.
        terminalEventService.saveTerminalEvent(event("gw-1", "100", "uploadInfo",
                base64("{\"topic\":\"uploadInfo\",\"data\":\"no client\"}")));
        assertEquals(Set.of(), resourceIdsWithDetail("no client"));
    }

    @Test
    void anUnknownTopicOrProductIsRefused() {
        // An unknown topic and a device whose product has no record are each refused with their
        // own message.
        assertEquals("messageTopic或eventSpecId不正确！", assertThrows(BaseException.class,
                () -> terminalEventService.saveTerminalEvent(event("dev-1", "100", "nope", "Aas="))).getMessage());
        assertEquals("该设备无产品信息！", assertThrows(BaseException.class,
                () -> terminalEventService.saveTerminalEvent(event("dev-9", "109", "uploadInfo", "Aas="))).getMessage());
    }

    @Test
    void findsATerminalWithItsParentLeavingOutTheGivenOne() {
        // The second argument names a parent to skip. Skipping gw-1 gives hub-1 as the parent, and
        // skipping hub-1 gives gw-1, so child-1 has both as parents.
        TerminalEventDto terminal = terminalEventServiceImpl.findTerminalEventByterminlId("child-1", "gw-1");
        assertEquals("child-1", terminal.getResourceId());
        assertEquals("100", terminal.getResourceSpecId());
        assertEquals("子设备", terminal.getResourceName());
        assertEquals("860002", terminal.getImei());
        assertEquals("hub-1", terminal.getParentTerminalId());
        assertEquals("gw-1", terminalEventServiceImpl.findTerminalEventByterminlId("child-1", "hub-1").getParentTerminalId());
        // An unknown id gives null rather than an exception.
        assertNull(terminalEventServiceImpl.findTerminalEventByterminlId("nobody", null));
        // An id containing quote characters is refused with BaseException instead of being looked
        // up.
        assertThrows(BaseException.class, () -> terminalEventServiceImpl.findTerminalEventByterminlId("x' or '1'='1", null));
    }
}
