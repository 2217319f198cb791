/*
 * Query criteria for parsed data points: exact-match ids and topic, a list of resource ids, and an
 * optional time window.
 */
package com.ai.bss.terminal.event.dto;

import java.util.List;

import lombok.Data;

@Data
public class TerminalDataPointDto {

    private String dataPointId;
    private String terminalEventId;
    private String resourceId;
    private String eventSpecId;
    private String messageTypeId;
    private String messageTopic;
    private List<String> resourceIdInArr;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String startTime;
    /**
     * Same text format as startTime.
     */
    private String endTime;
}
