/*
 * Reads the characteristics a spec uses from res_spec_char_use with a native query whose rows are
 * mapped straight onto CharacteristicSpecDto. findTerminalMessageSpecDto runs that same query for
 * a spec id and wraps the list as the message spec's output parameters. Each call runs a fresh
 * query against the database.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecModelServiceImpl implements ResourceSpecModelService {

    @Autowired
    EntityManager entityManager;

    /**
     * The characteristics used by the spec characteristicSpecDto.specId, a product or a message spec.
     */
    @Override
    public List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(CharacteristicSpecDto characteristicSpecDto) {
        // The column aliases equal the DTO's property names, which the alias-to-bean transformer
        // needs in order to find a setter for each column.
        Query query = entityManager.createNativeQuery("select SPEC_ID specId,CHAR_SPEC_CODE charSpecCode,CHAR_SPEC_NAME charSpecName,CHAR_SPEC_TYPE charSpecType,DERIVATION_FORMULA derivationFormula from res_spec_char_use where SPEC_ID = :specId");
        query.setParameter("specId", characteristicSpecDto.getSpecId());
        // Each addScalar fixes an alias's Java type, so SPEC_ID arrives as Long and the text
        // columns as String, matching the setter types of CharacteristicSpecDto; the transformer
        // has to be set before getResultList runs.
        query.unwrap(SQLQuery.class).addScalar("specId", StandardBasicTypes.LONG).addScalar("charSpecCode", StandardBasicTypes.STRING).addScalar("charSpecName", StandardBasicTypes.STRING).addScalar("charSpecType", StandardBasicTypes.STRING).addScalar("derivationFormula", StandardBasicTypes.STRING).setResultTransformer(Transformers.aliasToBean(CharacteristicSpecDto.class));
        // The raw list holds CharacteristicSpecDto instances; a spec with no rows gives an empty
        // list.
        return query.getResultList();
    }

    /**
     * The message spec's output params are the characteristics it uses.
     */
    @Override
    public TerminalMessageSpecDto findTerminalMessageSpecDto(Long specId) {
        CharacteristicSpecDto characteristicSpecDto = new CharacteristicSpecDto();
        characteristicSpecDto.setSpecId(specId);
        TerminalMessageSpecDto terminalMessageSpecDto = new TerminalMessageSpecDto();
        // The output params are exactly the list the query returns for this spec id.
        terminalMessageSpecDto.setEventOutputParams(findBusinessSpecCharacteristicUseList(characteristicSpecDto));
        return terminalMessageSpecDto;
    }
}
