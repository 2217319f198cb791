/*
 * Saves terminal events through TerminalEventProcessService.saveTerminalEventObj and checks the
 * returned event, the documents that find returns from es_terminal_event and
 * es_terminal_event_data_parse, and the requests collected in the inherited received queue. Each
 * event comes from TerminalEventServiceTest's static event helper and is saved through save, which
 * fixes its time first.
 */
package com.ai.bss.terminal.event;

import static com.ai.bss.terminal.event.TerminalEventServiceTest.event;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventProcessService;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TerminalEventProcessServiceTest extends ContextTest {

    @Autowired
    TerminalEventProcessService terminalEventProcessService;

    /**
     * Both time fields are set before saving so that upTime can be compared with this exact
     * string. The returned event carries the terminalEventId that every lookup below uses as its
     * key.
     */
    private TerminalEvent save(TerminalEvent terminalEvent) {
        terminalEvent.setEventTime(Timestamp.valueOf("2026-12-01 08:00:00"));
        terminalEvent.setEventTimeStr("2026-12-01 08:00:00 000");
        return terminalEventProcessService.saveTerminalEventObj(terminalEvent);
    }

    @Test
    void storesTheEventAndItsDataPointAndPostsItToLinkageOnce() throws InterruptedException {
        // The detail holds two points, temp and co2, but the expected dataPointValue lists only
        // temp. The parsed point must therefore leave co2 out.
        TerminalEvent terminalEvent = event("dev-1", "100", "uploadInfo", "{\"data\":{\"temp\":\"21\",\"co2\":\"9\"}}");
        terminalEvent.setImei("860001");
        String id = save(terminalEvent).getTerminalEventId();

        JSONObject stored = find("es_terminal_event", "terminalEventId", id).get(0);
        assertEquals("900", stored.getString("assetModelId"));
        assertEquals("String", stored.getString("dataExchangeProtocol"));
        assertEquals("MQTT", stored.getString("physicalProtocol"));
        assertEquals("860001", stored.getString("terminalSN"));
        assertEquals("1", stored.getString("flinkConfig"));
        assertEquals("2026-12-01 08:00:00 000", stored.getString("upTime"));

        List<JSONObject> dataPoints = find("es_terminal_event_data_parse", "terminalEventId", id);
        assertEquals(1, dataPoints.size());
        assertEquals("[{\"code\":\"temp\",\"name\":\"温度\",\"value\":\"21\"}]", dataPoints.get(0).getString("dataPointValue"));

        // Matching on this event's id keeps requests from other saves in the same context out of
        // the count.
        String marker = "\"terminalEventId\":\"" + id + "\"";
        long deadline = System.currentTimeMillis() + 3000;
        int posts = 0;
        // The loop does not stop at the first match. It drains the queue for the full 3 seconds,
        // and each empty poll waits 100 ms. A second post inside that window makes posts 2 and
        // fails the test.
        while (System.currentTimeMillis() < deadline) {
            String request = received.poll(100, TimeUnit.MILLISECONDS);
            if (request != null && request.startsWith("/linkage ") && request.contains(marker)) {
                posts++;
            }
        }
        assertEquals(1, posts);
    }

    @Test
    void setsTheSubscriptionFlagsFromTheSubscribers() {
        // Each row is a resourceId followed by the subcriberPush and subscriberDataType expected
        // for it. The resourceId is also passed as the failure message.
        String[][] flags = {{"s0", "0", "0"}, {"s1", "1", "1"}, {"s2", "1", "2"}, {"s3", "1", "3"}};
        for (String[] flag : flags) {
            TerminalEvent saved = save(event(flag[0], "100", "uploadInfo", "{}"));
            assertEquals(flag[1], saved.getSubcriberPush(), flag[0]);
            assertEquals(flag[2], saved.getSubscriberDataType(), flag[0]);
        }
    }

    @Test
    void leavesOutFlinkAndLinkageForAnotherProtocol() {
        TerminalEvent saved = save(event("d-101", "101", "uploadInfo", "{}"));
        assertEquals("0", saved.getFlinkConfig());
        assertEquals("Hex", saved.getDataExchangeProtocol());
        // This inspects only requests already received, with no wait.
        assertTrue(received.stream().noneMatch(r -> r.contains("\"terminalEventId\":\"" + saved.getTerminalEventId() + "\"")));
    }
}
