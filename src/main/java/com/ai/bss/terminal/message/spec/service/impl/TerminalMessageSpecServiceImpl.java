/*
 * Reads message specs through the EntityManager: a JPQL query picks one spec by topic and resource
 * spec id, and both id lookups end in the same null-guarded find.
 */
package com.ai.bss.terminal.message.spec.service.impl;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalMessageSpecServiceImpl implements TerminalMessageSpecService {

    @Autowired
    EntityManager entityManager;

    @Override
    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
        // setMaxResults(1) with getResultList avoids the NoResultException and
        // NonUniqueResultException that getSingleResult would raise; with several matches, the row
        // returned is whichever the database yields first, because the query has no ordering.
        List<TerminalMessageSpec> list = entityManager.createQuery("from TerminalMessageSpec where messageTopic = :messageTopic and resourceSpecId = :resourceSpecId", TerminalMessageSpec.class)
                .setParameter("messageTopic", messageTopic).setParameter("resourceSpecId", resourceSpecId).setMaxResults(1).getResultList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
        // Delegates, so both id lookups share one null check.
        return findBySpecId(specId);
    }

    /**
     * null for a null id.
     */
    @Override
    public TerminalMessageSpec findBySpecId(Long specId) {
        // The guard is needed because EntityManager.find throws IllegalArgumentException on a null
        // key.
        return specId == null ? null : entityManager.find(TerminalMessageSpec.class, specId);
    }
}
