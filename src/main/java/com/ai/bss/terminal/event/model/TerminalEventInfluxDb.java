/*
 * InfluxDB point shape for a terminal event: the influxdb-client annotations write it to
 * measurement terminal_event, with eventTime as the point's timestamp, resourceId as its one tag
 * and every other annotated member as a field. Field keys are the Java field names, since no
 * @Column gives a name.
 */
package com.ai.bss.terminal.event.model;

import com.influxdb.annotations.Column;
import com.influxdb.annotations.Measurement;

import java.time.Instant;

import lombok.Data;

@Data
@Measurement(name = "terminal_event")
public class TerminalEventInfluxDb {

    @Column(timestamp = true)
    private Instant eventTime;
    /**
     * As the tag, resourceId becomes part of the series key, written as
     * terminal_event,resourceId=dev-1 in line protocol.
     */
    @Column(tag = true)
    private String resourceId;
    /**
     * String fields are written quoted in line protocol, for example terminalEventId="...".
     */
    @Column
    private String terminalEventId;
    @Column
    private String resourceSpecId;
    @Column
    private String resourceName;
    @Column
    private String imei;
    @Column
    private String terminalSN;
    @Column
    private String customerId;
    @Column
    private String eventTimeStr;
    @Column
    private String upTime;
    @Column
    private String messageTopic;
    @Column
    private String topic;
    @Column
    private String eventSpecId;
    @Column
    private String eventSpecName;
    @Column
    private String eventTypeName;
    @Column
    private String messageTypeId;
    @Column
    private String messageType;
    @Column
    private String detailInfo;
    @Column
    private String eventDataParseList;
    @Column
    private String eventPosition;
    @Column
    private String positionId;
    @Column
    private String eventState;
    @Column
    private String eventStateDisplay;
    /**
     * Written as a boolean field, unquoted unlike the string fields.
     */
    @Column
    private Boolean childTerminalUpload;
    @Column
    private String dataExchangeProtocol;
    @Column
    private String physicalProtocol;
    @Column
    private String subcriberPush;
    @Column
    private String subscriberDataType;
}
