/*
 * Checks that with termianl.eventdata.persistence.type set to influxdb, saving an event sends an
 * InfluxDB line-protocol write to the local recorder, tagged by the resource and carrying the
 * event id and up time, and that the event stays out of the es_terminal_event index.
 */
package com.ai.bss.terminal.event;

import static com.ai.bss.terminal.event.TerminalEventServiceTest.base64;
import static com.ai.bss.terminal.event.TerminalEventServiceTest.event;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.influxdb.client.WriteApi;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "termianl.eventdata.persistence.type=influxdb")
class TerminalEventInfluxDbTest extends ContextTest {

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    WriteApi writeApi;

    @DynamicPropertySource
    static void influx(DynamicPropertyRegistry registry) {
        // Pointing influx.url at the recorder also switches on the WriteApi bean, whose condition
        // needs that property.
        registry.add("influx.url", () -> "http://localhost:" + http.getAddress().getPort());
    }

    @Test
    void writesTheEventAsAMeasurementWithItsUpTime() throws InterruptedException {
        TerminalEvent saved = terminalEventService.saveTerminalEvent(event("dev-1", "100", "uploadInfo", base64("{}")));
        // flush sends the buffered point now instead of waiting for the batch interval.
        writeApi.flush();

        String write;
        // The queue also holds linkage posts, so entries are skipped until one targets the write
        // endpoint; poll gives null after ten seconds of silence, which ends the loop.
        do {
            write = received.poll(10, TimeUnit.SECONDS);
        } while (write != null && !write.startsWith("/api/v2/write"));
        // The query string names the org and bucket the WriteApi was built with.
        assertTrue(write.startsWith("/api/v2/write?org=terminal-event&bucket=terminal_event"), write);
        assertTrue(write.contains(" terminal_event,resourceId=dev-1 "), write);
        assertTrue(write.contains("terminalEventId=\"" + saved.getTerminalEventId() + "\""), write);
        // The up time written equals the saved event's eventTimeStr.
        assertTrue(write.contains("upTime=\"" + saved.getEventTimeStr() + "\""), write);
        // With influxdb persistence the event is not written to the search index.
        assertTrue(find("es_terminal_event", "terminalEventId", saved.getTerminalEventId()).isEmpty());
    }
}
