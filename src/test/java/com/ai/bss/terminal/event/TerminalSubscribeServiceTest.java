/*
 * Checks three TerminalSubscribeService lookups and its parameter checks. Results are reduced by
 * described to sorted "targetValue:apiName:subscriberDataType" strings, so comparisons ignore the
 * order the service returns.
 */
package com.ai.bss.terminal.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.service.TerminalSubscribeService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TerminalSubscribeServiceTest extends ContextTest {

    @Autowired
    TerminalSubscribeService terminalSubscribeService;

    private static List<String> described(List<APISubscriber> subscribers) {
        return subscribers.stream().map(s -> s.getTargetValue() + ":" + s.getApiName() + ":" + s.getSubscriberDataType()).sorted().collect(Collectors.toList());
    }

    @Test
    void findsTheSubscribersMatchingAllFourValues() {
        // With all four values given, s3 has two http subscribers, data types 1 and 2. Changing
        // the type to mq leaves none.
        assertEquals(List.of("s3:property:1", "s3:property:2"),
                described(terminalSubscribeService.findBySubTargetAndTargetValueAndApiNameAndType("device", "s3", "property", "http")));
        assertEquals(List.of(), terminalSubscribeService.findBySubTargetAndTargetValueAndApiNameAndType("device", "s3", "property", "mq"));
    }

    @Test
    void findsTheSubscribersOfATargetAndApiName() {
        assertEquals(List.of("s1:online:1"), described(terminalSubscribeService.findByParamsAndApiName("s1", "online")));
    }

    @Test
    void gathersTheDeviceProductAndAssetModelSubscribersOfTheApiName() {
        // The first call gathers subscribers of device s1, product 105 and asset model 906 for
        // property. In the second call for online, with no asset model, the expected list has no
        // 906 entry but still keeps the property subscribers of s1 and 105.
        assertEquals(List.of("105:property:2", "906:property:1", "s1:property:1"),
                described(terminalSubscribeService.getAPISubscribers("s1", "105", "906", "property")));
        assertEquals(List.of("105:property:2", "s1:online:1", "s1:property:1"),
                described(terminalSubscribeService.getAPISubscribers("s1", "105", null, "online")));
    }

    @Test
    void refusesMissingOrIllegalParameters() {
        // The checks are tried in this order: a null device, an empty product, a non-numeric
        // product such as 10x, and a null event type. Each gives its own BaseException message.
        assertEquals("设备ID不能为空！", assertThrows(BaseException.class, () -> terminalSubscribeService.getAPISubscribers(null, "105", null, "property")).getMessage());
        assertEquals("产品ID不能为空！", assertThrows(BaseException.class, () -> terminalSubscribeService.getAPISubscribers("s1", "", null, "property")).getMessage());
        assertEquals("产品ID不合法！", assertThrows(BaseException.class, () -> terminalSubscribeService.getAPISubscribers("s1", "10x", null, "property")).getMessage());
        assertEquals("事件类型不能为空！", assertThrows(BaseException.class, () -> terminalSubscribeService.getAPISubscribers("s1", "105", null, null)).getMessage());
    }
}
