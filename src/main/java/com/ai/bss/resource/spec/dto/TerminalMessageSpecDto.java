/*
 * Holds the characteristics a message spec emits as its event output parameters.
 */
package com.ai.bss.resource.spec.dto;

import java.util.List;

import lombok.Data;

@Data
public class TerminalMessageSpecDto {

    private List<CharacteristicSpecDto> eventOutputParams;
}
