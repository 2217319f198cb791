/*
 * Parsed data of one terminal event as stored in the search index, carrying the event's identity,
 * resource, spec, time and protocol fields next to the parsed values.
 */
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class TerminalDataPoint {

    private String dataPointId;
    private String terminalEventId;
    private String resourceId;
    private String resourceSpecId;
    private String resourceName;
    private String messageTopic;
    private String eventSpecId;
    private String eventTypeName;
    private String messageTypeId;
    private Timestamp eventTime;
    private String eventTimeStr;
    private String dataExchangeProtocol;
    private String physicalProtocol;
    private String detailInfo;
    /**
     * The parsed data as a JSON list of EventDataDto.
     */
    private String dataPointValue;
}
