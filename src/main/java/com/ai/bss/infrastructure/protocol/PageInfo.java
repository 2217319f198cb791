/*
 * Page request: which page to read and how many records each page holds.
 */
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class PageInfo {

    /**
     * From 1.
     */
    private Integer pageNumber;
    private Integer pageSize;
}
