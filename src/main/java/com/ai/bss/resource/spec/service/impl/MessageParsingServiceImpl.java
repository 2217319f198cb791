package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.service.MessageParsingService;

import org.springframework.stereotype.Service;

/**
 * Injected by the terminal event services, which call none of its members.
 */
@Service
public class MessageParsingServiceImpl implements MessageParsingService {
}
