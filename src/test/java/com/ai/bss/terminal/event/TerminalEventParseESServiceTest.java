/*
 * Exercises the parsed-data search-index service end to end on the shared context: saving data
 * points from objects and maps, finding them by each criterion, paging newest first within time
 * bounds, taking the newest record per resource, expanding stream records by their key names, and
 * saving and reading target records, including the split of parsed values into static, measure and
 * calculated targets with Redis caching. Each test uses its own resource and event ids, so records
 * other tests leave in the shared index do not change its results.
 */
package com.ai.bss.terminal.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.exception.BaseException;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class TerminalEventParseESServiceTest extends ContextTest {

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    @Autowired
    StringRedisTemplate redisTemplate;

    /**
     * Each point gets a topic built from its event id, so topic queries can reach it, and an
     * eventTime from Timestamp.valueOf, which needs text of the form 2026-01-01 09:00:00.
     */
    private void saveDataPoint(String resourceId, String terminalEventId, String time) {
        TerminalDataPoint terminalDataPoint = new TerminalDataPoint();
        terminalDataPoint.setResourceId(resourceId);
        terminalDataPoint.setTerminalEventId(terminalEventId);
        terminalDataPoint.setMessageTopic("topic-" + terminalEventId);
        terminalDataPoint.setEventTime(Timestamp.valueOf(time));
        terminalEventParseESService.saveTerminalEventDataParseForES(terminalDataPoint);
    }

    /**
     * Criteria passed as null stay unset, so each query narrows by only the fields given.
     */
    private static TerminalDataPointDto query(String resourceId, String terminalEventId, String messageTopic, List<String> resourceIdInArr) {
        TerminalDataPointDto terminalDataPointDto = new TerminalDataPointDto();
        terminalDataPointDto.setResourceId(resourceId);
        terminalDataPointDto.setTerminalEventId(terminalEventId);
        terminalDataPointDto.setMessageTopic(messageTopic);
        terminalDataPointDto.setResourceIdInArr(resourceIdInArr);
        return terminalDataPointDto;
    }

    @SuppressWarnings("unchecked")
    private static List<String> eventIds(Object result) {
        // Reduces a result list to its event ids in returned order, so the assertions check order
        // as well as content.
        return ((List<JSONObject>) result).stream().map(e -> e.getString("terminalEventId")).collect(Collectors.toList());
    }

    @Test
    void savesDataPointsAndMapsAndFindsThemByEachField() {
        saveDataPoint("r1", "e1", "2026-01-01 09:00:00");
        // The map form carries no eventTime; the record is still found like one saved from an
        // object.
        terminalEventParseESService.saveTerminalEventDataParseForES(Map.of("resourceId", "r2", "terminalEventId", "e2", "messageTopic", "topic-e2"));

        // Each query sets one criterion: resource id, then event id, then topic, then a list of
        // resource ids matching both records.
        assertEquals(List.of("e1"), eventIds(terminalEventParseESService.findTerminalDataPointESDetail(query("r1", null, null, null)).getResult()));
        assertEquals(List.of("e2"), eventIds(terminalEventParseESService.findTerminalDataPointESDetail(query(null, "e2", null, null)).getResult()));
        assertEquals(List.of("e2"), eventIds(terminalEventParseESService.findTerminalDataPointESDetail(query(null, null, "topic-e2", null)).getResult()));
        assertEquals(List.of("e1", "e2"), eventIds(terminalEventParseESService.findTerminalDataPointESDetail(query(null, null, null, List.of("r1", "r2"))).getResult()));
    }

    @Test
    void pagesTheNewestFirstWithinTheTimeBounds() {
        // Saved out of time order, so the expected order can only come from eventTime, not from
        // insertion.
        saveDataPoint("r3", "e3-10", "2026-01-01 10:00:00");
        saveDataPoint("r3", "e3-12", "2026-01-01 12:00:00");
        saveDataPoint("r3", "e3-11", "2026-01-01 11:00:00");
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNumber(1);
        pageInfo.setPageSize(2);
        // Page 1 of size 2 over the 10:00, 11:00 and 12:00 points gives the two newest, e3-12 then
        // e3-11.
        assertEquals(List.of("e3-12", "e3-11"), eventIds(terminalEventParseESService.findTerminalEventDataParseES(query("r3", null, null, null), pageInfo).getResult()));

        // Bounds 10:30 to 12:30 keep the 11:00 and 12:00 points; newest first they are e3-12,
        // e3-11, so page 2 of size 1 is e3-11.
        TerminalDataPointDto bounded = query("r3", null, null, null);
        bounded.setStartTime("2026-01-01 10:30:00");
        bounded.setEndTime("2026-01-01 12:30:00");
        pageInfo.setPageNumber(2);
        pageInfo.setPageSize(1);
        assertEquals(List.of("e3-11"), eventIds(terminalEventParseESService.findTerminalEventDataParseES(bounded, pageInfo).getResult()));

        // Text not in the yyyy-MM-dd HH:mm:ss form is rejected with a BaseException whose code is
        // 10010, not a date parse error.
        bounded.setStartTime("2026/01/01");
        assertEquals("10010", assertThrows(BaseException.class, () -> terminalEventParseESService.findTerminalEventDataParseES(bounded, pageInfo)).getCode());
    }

    @Test
    void findsTheNewestRecordOfEachResource() {
        // r4 gets two records an hour apart and r5 a single earlier one.
        saveDataPoint("r4", "e4-old", "2026-01-01 10:00:00");
        saveDataPoint("r4", "e4-new", "2026-01-01 11:00:00");
        saveDataPoint("r5", "e5", "2026-01-01 09:00:00");
        // One record per resource comes back: r4's newer e4-new and r5's only e5, with e5 first;
        // e4-old is dropped.
        List<Object> last = terminalEventParseESService.findTerminalEventDataParseInResourceIdsLastData(query(null, null, null, List.of("r5", "r4")));
        assertEquals(List.of("e5", "e4-new"), eventIds(last));
    }

    @Test
    void expandsTheStreamRecordByItsKeyNames() {
        // The stream record goes straight through EsService into idx100_1001, the table named from
        // resource spec 100 and event spec 1001 used below.
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setTableName("idx100_1001");
        // keyName lists key:name pairs separated by commas, and each key is also a field holding
        // that key's value.
        requestEntity.setEntity("{\"terminalEventId\":\"e6\",\"keyName\":\"temp:温度,hum:湿度\",\"temp\":\"21\",\"hum\":\"40\"}");
        esService.saveEsEntity(requestEntity);
        TerminalEvent terminalEvent = new TerminalEvent();
        terminalEvent.setResourceSpecId("100");
        terminalEvent.setEventSpecId("1001");
        terminalEvent.setTerminalEventId("e6");
        // Expansion gives one map of key, value and name per pair, in keyName order: temp 21 then
        // hum 40.
        assertEquals(List.of(Map.of("key", "temp", "value", "21", "name", "温度"), Map.of("key", "hum", "value", "40", "name", "湿度")),
                terminalEventParseESService.findTerminalDataStreamResolveDetail(terminalEvent).getResult());

        // An event id with no stream record gives an empty list rather than an error.
        terminalEvent.setTerminalEventId("e7");
        assertEquals(List.of(), terminalEventParseESService.findTerminalDataStreamResolveDetail(terminalEvent).getResult());
    }

    /**
     * Polls up to 100 times, 100 ms apart, about ten seconds in all, so a record that becomes
     * visible only after the save call returns still counts; it waits until the first match
     * carries the expected eventTime.
     */
    private JSONObject newestTarget(Map<String, Object> eventTarget, long eventTime) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The first element of the result is taken as the newest match.
            List<JSONObject> found = (List<JSONObject>) terminalEventParseESService.findEventTargetForEs(eventTarget).getResult();
            if (!found.isEmpty() && found.get(0).getLongValue("eventTime") == eventTime) {
                return found.get(0);
            }
            Thread.sleep(100);
        }
        // Reached only when no poll saw the expected eventTime.
        throw new AssertionError("no target record of " + eventTime);
    }

    @Test
    void savesTargetRecordsAndFindsTheNewestOfAResourceAndTask() throws InterruptedException {
        // The first record has no task and the later eventTime 2; the second belongs to task t1
        // with eventTime 1.
        terminalEventParseESService.saveTerminalEventTargetForES(Map.of("resourceId", "r7", "eventTime", 2));
        terminalEventParseESService.saveTerminalEventTargetForES(Map.of("resourceId", "r7", "eventTime", 1, "taskInstanceId", "t1"));
        // With a task id given, the newest match is t1's record at eventTime 1, even though r7
        // also has a later record without a task.
        newestTarget(Map.of("resourceId", "r7", "taskInstanceId", "t1"), 1);
        // With no task id, the newest record of r7 is the one at eventTime 2.
        newestTarget(Map.of("resourceId", "r7"), 2);
    }

    @Test
    void sortsParsedValuesIntoCachedStaticMeasureAndCalculatedTargets() throws InterruptedException {
        // String values model and temp, numeric value temp 21, for resource spec 100 at eventTime
        // 1.
        terminalEventParseESService.saveParseTargeValue(new JSONObject().fluentPut("resourceId", "r8").fluentPut("resourceSpecId", 100).fluentPut("eventTime", 1),
                "{\"model\":\"TH-1\",\"temp\":\"21\"}", "{\"temp\":21}");
        JSONObject first = newestTarget(Map.of("resourceId", "r8"), 1);
        // model appears only in the string JSON and ends up as a static target.
        assertEquals("{\"model\":\"TH-1\"}", first.getString("staticTarget"));
        // temp becomes a measure written as 21.0, so numeric values are kept as doubles.
        assertEquals("{\"temp\":21.0}", first.getString("measureTarget"));
        // The calculated temp2 of 42.0 is twice the measured 21.0.
        assertEquals("{\"temp2\":42.0}", first.getString("calculateTarget"));
        // The measures are also cached in Redis under MEASURE_TARGET_ followed by the resource id.
        assertEquals("{\"temp\":21.0}", redisTemplate.opsForValue().get("MEASURE_TARGET_r8"));

        // No string JSON this time, and only a new numeric hum.
        terminalEventParseESService.saveParseTargeValue(new JSONObject().fluentPut("resourceId", "r8").fluentPut("resourceSpecId", 100).fluentPut("eventTime", 2),
                null, "{\"hum\":40}");
        JSONObject second = newestTarget(Map.of("resourceId", "r8"), 2);
        // staticTarget still holds model from the first call, though this call sent no string
        // values.
        assertEquals("{\"model\":\"TH-1\"}", second.getString("staticTarget"));
        // measureTarget merges the cached temp with the new hum; the texts are compared as objects
        // because the key order in stored JSON is not fixed.
        assertEquals(JSONObject.parseObject("{\"temp\":21.0,\"hum\":40.0}"), second.getJSONObject("measureTarget"));

        // Same resource, now with task t1.
        terminalEventParseESService.saveParseTargeValue(new JSONObject().fluentPut("resourceId", "r8").fluentPut("resourceSpecId", 100).fluentPut("eventTime", 3).fluentPut("taskInstanceId", "t1"),
                null, "{\"hum\":50}");
        // The task record starts its own measures: only hum 50.0, without the resource's earlier
        // temp.
        assertEquals("{\"hum\":50.0}", newestTarget(Map.of("resourceId", "r8", "taskInstanceId", "t1"), 3).getString("measureTarget"));
        // The task's cache key appends an underscore and the task id to the resource's key.
        assertEquals("{\"hum\":50.0}", redisTemplate.opsForValue().get("MEASURE_TARGET_r8_t1"));
    }
}
