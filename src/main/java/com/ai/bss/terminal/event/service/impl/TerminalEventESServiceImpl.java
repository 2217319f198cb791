/*
 * Writes a terminal event into the es_terminal_event index as its fastjson JSON text, through
 * EsService.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalEventESServiceImpl implements TerminalEventESService {

    @Autowired
    EsService esService;

    /**
     * 保存ES表单数据 es_terminal_event
     */
    @Override
    public void saveTerminalEventForES(TerminalEvent terminalEvent) {
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setTableName("es_terminal_event");
        requestEntity.setType("");
        // fastjson leaves null properties out by default, so unset fields of the event are absent
        // from the stored document rather than stored as null.
        requestEntity.setEntity(JSONObject.toJSONString(terminalEvent));
        // Runs on the caller's thread with no catch, so any exception from EsService reaches the
        // caller.
        esService.saveEsEntity(requestEntity);
    }
}
