/*
 * JPA entity for one row of res_resource_spec, giving a spec's data exchange and physical protocol
 * as value ids.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "res_resource_spec")
public class ResourceSpec {

    @Id
    private Long specId;
    /**
     * Ids of characteristic spec values, e.g. 701002001.
     */
    private Long dataExchangeProtocol;
    private Long physicalProtocol;
}
