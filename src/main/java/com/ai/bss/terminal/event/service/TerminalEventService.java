/*
 * Entry point for saving one terminal event; it returns the saved event.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface TerminalEventService {

    TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent);
}
