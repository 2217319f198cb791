/*
 * Reads which characteristics a spec uses, either as a bare list or wrapped as a message spec's
 * output parameters.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;

import java.util.List;

public interface ResourceSpecModelService {

    List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(CharacteristicSpecDto characteristicSpecDto);

    TerminalMessageSpecDto findTerminalMessageSpecDto(Long specId);
}
