/*
 * Stand-in for the platform's Elasticsearch access library, as Elasticsearch cannot be had here:
 * it keeps each table's documents in memory for the life of the process.
 */
package com.ai.bss.es.esmanage.service;

import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class EsService {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    public synchronized void saveEsEntity(RequestEntity requestEntity) {
        tables.computeIfAbsent(requestEntity.getTableName(), k -> new ArrayList<>()).add(JSON.parseObject(requestEntity.getEntity()));
    }

    /**
     * The table's documents whose fields equal, as text, each field of the entity (any of its
     * values for a list) and whose time field lies within the bounds, sorted, then paged.
     */
    public synchronized ResponseResult findEsEntityList(RequestEntity requestEntity) {
        JSONObject query = JSON.parseObject(requestEntity.getEntity());
        String timeFieldName = requestEntity.getTimeFieldName();
        ArrayList<JSONObject> found = new ArrayList<>();
        for (JSONObject document : tables.getOrDefault(requestEntity.getTableName(), Collections.emptyList())) {
            if ((query == null || query.entrySet().stream().allMatch(e -> matches(document.get(e.getKey()), e.getValue())))
                    && (timeFieldName == null || inTime(document.getLong(timeFieldName), requestEntity))) {
                found.add(document);
            }
        }
        if (requestEntity.getSortFieldName() != null) {
            Comparator<JSONObject> order = Comparator.comparing(d -> d.get(requestEntity.getSortFieldName()), Comparator.nullsFirst(EsService::compare));
            found.sort("desc".equals(requestEntity.getSortType()) ? order.reversed() : order);
        }
        if (requestEntity.getPageSize() != null) {
            int pageSize = requestEntity.getPageSize();
            int from = Math.min(found.size(), ((requestEntity.getStartNumber() == null ? 1 : requestEntity.getStartNumber()) - 1) * pageSize);
            found = new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageSize)));
        }
        return ResponseResult.sucess(found);
    }

    private static boolean matches(Object value, Object wanted) {
        if (wanted instanceof List) {
            return ((List<?>) wanted).stream().anyMatch(w -> matches(value, w));
        }
        return String.valueOf(wanted).equals(String.valueOf(value));
    }

    private static boolean inTime(Long time, RequestEntity requestEntity) {
        return time != null && (requestEntity.getStartTime() == null || time >= Long.parseLong(requestEntity.getStartTime()))
                && (requestEntity.getEndTime() == null || time <= Long.parseLong(requestEntity.getEndTime()));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
