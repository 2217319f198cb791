/*
 * Looks up message specs by topic within a resource spec, or by spec id under two method names.
 */
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

public interface TerminalMessageSpecService {

    TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId);

    TerminalMessageSpec findTerminalMessageSpecById(Long specId);

    TerminalMessageSpec findBySpecId(Long specId);
}
