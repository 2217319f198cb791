/*
 * JPA entity for one row of cb_char_spec_value, read by its numeric id to get its code.
 */
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_char_spec_value")
public class CharacteristicSpecValue {

    @Id
    private Long id;
    private String code;
}
