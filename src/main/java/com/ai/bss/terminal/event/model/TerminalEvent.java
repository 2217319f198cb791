/*
 * One terminal event as saved and read back: its identity and reporting device fields, the
 * resource and message spec it belongs to, its time, parsed payload, state, and protocol and
 * subscriber settings. saveTerminalEvent takes one parsed from JSON and returns the saved event.
 */
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class TerminalEvent {

    private String terminalEventId;
    private String resourceId;
    private String resourceSpecId;
    private String resourceName;
    private String imei;
    private String terminalSN;
    private String assetModelId;
    private String customerId;
    private Timestamp eventTime;
    /**
     * "yyyy-MM-dd HH:mm:ss SSS".
     */
    private String eventTimeStr;
    private String upTime;
    private String messageTopic;
    private String topic;
    private String eventSpecId;
    private String eventSpecName;
    private String eventTypeName;
    private String messageTypeId;
    private String messageType;
    private String detailInfo;
    private String eventDataParseList;
    private String eventPosition;
    private String positionId;
    private String eventState;
    private String eventStateDisplay;
    /**
     * Boolean wrapper, so besides true or false it can be null when the input leaves it out.
     */
    private Boolean childTerminalUpload;
    /**
     * Codes of the product's characteristic spec values, e.g. "String".
     */
    private String dataExchangeProtocol;
    private String physicalProtocol;
    /**
     * fastjson names JSON keys after the getters, so subcriberPush and subscriberDataType appear
     * exactly so in stored documents; renaming a field renames the stored key.
     */
    private String subcriberPush;
    private String subscriberDataType;
    private String flinkConfig;
}
