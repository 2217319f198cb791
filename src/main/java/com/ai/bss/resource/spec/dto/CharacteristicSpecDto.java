/*
 * One characteristic that a spec uses, read from res_spec_char_use; its type decides how its value
 * is obtained.
 */
package com.ai.bss.resource.spec.dto;

import lombok.Data;

@Data
public class CharacteristicSpecDto {

    private Long specId;
    private String charSpecCode;
    private String charSpecName;
    /**
     * "1" static, "2" measure, "3" calculated by derivationFormula.
     */
    private String charSpecType;
    private String derivationFormula;
}
