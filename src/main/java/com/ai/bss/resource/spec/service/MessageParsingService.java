/*
 * Interface with no members for the message parsing service.
 */
package com.ai.bss.resource.spec.service;

public interface MessageParsingService {
}
