package com.ai.bss.terminal.event.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "api_subscriber")
public class APISubscriber {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String subscribeTarget;
    /**
     * A device id, a product id or an asset model id.
     */
    private String targetValue;
    private String apiName;
    private String type;
    /**
     * "1" raw data, "2" parsed data.
     */
    private String subscriberDataType;
}
