/*
 * A Lombok bean holding three strings: code, name and value.
 */
package com.ai.bss.terminal.event.model;

import lombok.Data;

@Data
public class EventDataDto {

    private String code;
    private String name;
    private String value;
}
