/*
 * Answers the characteristic spec value lookup straight from the persistence context by primary
 * key.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueServiceImpl implements CharacteristicSpecValueService {

    @Autowired
    EntityManager entityManager;

    @Override
    public CharacteristicSpecValue acquireCharacteristicSpecValue(Long id) {
        // EntityManager.find returns null when no row has this id and throws
        // IllegalArgumentException for a null id.
        return entityManager.find(CharacteristicSpecValue.class, id);
    }
}
