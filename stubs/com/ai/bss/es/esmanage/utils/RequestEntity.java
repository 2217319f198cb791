/*
 * Stand-in for the request of the platform's Elasticsearch access library, which cannot be had
 * here: the fields its callers set, read by the in-memory EsService beside it.
 */
package com.ai.bss.es.esmanage.utils;

import lombok.Data;

@Data
public class RequestEntity {

    private String tableName;
    private String type;
    private String methods;
    /**
     * A JSON document to save, or the fields a found document must match.
     */
    private String entity;
    /**
     * A field of epoch milliseconds bounded by startTime and endTime.
     */
    private String timeFieldName;
    private String startTime;
    private String endTime;
    private String sortFieldName;
    /**
     * "desc" reverses the order.
     */
    private String sortType;
    /**
     * The page, from 1.
     */
    private Integer startNumber;
    private Integer pageSize;
}
