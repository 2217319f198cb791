/*
 * Fetches a resource spec entity by its spec id.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpec;

public interface ResourceSpecService {

    ResourceSpec findResourceSpecSimpleBySpecId(Long specId);
}
