/*
 * JPA entity for one row of res_terminal_message_spec: a message spec that belongs to a resource
 * spec and is found by its topic within it.
 */
package com.ai.bss.terminal.message.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "res_terminal_message_spec")
public class TerminalMessageSpec {

    @Id
    private Long specId;
    private String specName;
    private String messageTopic;
    private String messageCode;
    private Long upSpecId;
    private Long resourceSpecId;
}
