/*
 * JPA entity linking a device, relResourceId, to its parent terminal or asset in resourceId, with
 * an id the database generates.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "res_terminal_rela")
public class TerminalRelation {

    /**
     * With IDENTITY the database assigns the id on insert, so a new relation's id stays null until
     * it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * The parent terminal or the asset.
     */
    private String resourceId;
    /**
     * The device.
     */
    private String relResourceId;
}
