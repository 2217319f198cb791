/*
 * Stores and queries parsed terminal event data in the search index: data points, target records
 * and per-event stream records. The save methods return nothing; every query returns a
 * ResponseResult wrapping its records, except the newest-per-resource lookup, which returns a
 * JSONArray directly. saveParseTargeValue takes a record's identity fields plus its parsed values
 * as text and as numbers.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface TerminalEventParseESService {

    void saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint);

    /**
     * Same save as the object overload, with the data point already given as field names mapped to
     * values.
     */
    void saveTerminalEventDataParseForES(Map terminalDataPointMap);

    void saveTerminalEventTargetForES(Map terminalDataPointMap);

    /**
     * beanMap carries the record's identity fields such as resourceId, resourceSpecId and
     * eventTime; either JSON string holds parsed values keyed by code.
     */
    void saveParseTargeValue(JSONObject beanMap, String parseStringJsonStr, String parseNumberJsonStr);

    ResponseResult findEventTargetForEs(Map eventTarget);

    ResponseResult findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo pageInfo);

    ResponseResult findTerminalDataStreamResolveDetail(TerminalEvent terminalEvent);

    /**
     * Matches on whichever criteria the dto sets and returns the matching records as the result.
     */
    ResponseResult findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto);

    /**
     * Returns a JSONArray rather than a ResponseResult, one newest record per listed resource.
     */
    JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto);
}
