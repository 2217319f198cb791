/*
 * Spring Data derived queries over API subscribers; each method name spells equality conditions
 * joined with AND, and every matching row comes back in an ArrayList.
 */
package com.ai.bss.terminal.event.repository;

import com.ai.bss.terminal.event.model.APISubscriber;

import java.util.ArrayList;

import org.springframework.data.jpa.repository.JpaRepository;

public interface APISubscriberRepository extends JpaRepository<APISubscriber, Long> {

    ArrayList<APISubscriber> findBySubscribeTargetAndTargetValueAndApiNameAndType(String subscribeTarget, String targetValue, String apiName, String type);

    ArrayList<APISubscriber> findByTargetValueAndApiName(String targetValue, String apiName);

    /**
     * Matches on targetValue alone, whatever the api name or target kind.
     */
    ArrayList<APISubscriber> findByTargetValue(String targetValue);
}
