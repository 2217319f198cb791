/*
 * JPA entity for one row of res_terminal, keyed by its resource id and naming the spec it belongs
 * to.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "res_terminal")
public class Terminal {

    @Id
    private String resourceId;
    private String resourceName;
    private Long specId;
    private String imei;
}
