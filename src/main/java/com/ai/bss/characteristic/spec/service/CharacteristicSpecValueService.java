/*
 * Contract for fetching one characteristic spec value by its id.
 */
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

public interface CharacteristicSpecValueService {

    CharacteristicSpecValue acquireCharacteristicSpecValue(Long id);
}
