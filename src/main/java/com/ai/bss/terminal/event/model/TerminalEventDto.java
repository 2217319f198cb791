/*
 * Identity of a terminal: resource id, spec, name, IMEI and the id of its parent terminal.
 */
package com.ai.bss.terminal.event.model;

import lombok.Data;

@Data
public class TerminalEventDto {

    private String resourceId;
    private String resourceSpecId;
    private String resourceName;
    private String imei;
    private String parentTerminalId;
}
