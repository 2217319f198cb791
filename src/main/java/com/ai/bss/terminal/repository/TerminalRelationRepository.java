/*
 * Finds every relation row whose relResourceId is the given device, giving the device's parents or
 * assets.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TerminalRelationRepository extends JpaRepository<TerminalRelation, Long> {

    List<TerminalRelation> findByRelResourceId(String relResourceId);
}
