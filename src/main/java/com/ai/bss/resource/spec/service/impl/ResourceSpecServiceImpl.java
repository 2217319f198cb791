/*
 * Loads a resource spec by primary key through the EntityManager.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecServiceImpl implements ResourceSpecService {

    @Autowired
    EntityManager entityManager;

    @Override
    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        // find returns null when no row matches and throws IllegalArgumentException on a null id.
        return entityManager.find(ResourceSpec.class, specId);
    }
}
