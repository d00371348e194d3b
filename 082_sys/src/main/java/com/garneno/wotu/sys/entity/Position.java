/*
 * JPA entity for tb_sys_position, adding only an organisation id to the columns inherited from
 * BaseEntity.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tb_sys_position")
@Schema(title = "岗位")
public class Position extends BaseEntity {

    /**
     * orgId is a bare Long, not a relation, so no existing organisation is enforced.
     */
    @Schema(title = "组织")
    public Long orgId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
