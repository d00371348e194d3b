/*
 * Holds one recorded field change, with table, property, old and new values in both plain and
 * original form, and maps it to TB_GOS_DATACHANGEHISTORY for both MyBatis-Plus and JPA. Lombok's
 * @Data generates the accessors, but it skips the setters for newFk and qryCategory because they
 * are written by hand here.
 */
package com.garneno.wotu.data.domain;

import com.alibaba.druid.util.StringUtils;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.garneno.wotu.data.annotation.MapperBean;
import com.garneno.wotu.data.annotation.ModifyTime;
import com.garneno.wotu.data.annotation.SetParentId;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

@TableName("TB_GOS_DATACHANGEHISTORY")
@MapperBean("dataChangeHistoryMapper")
@Entity
@Table(name = "TB_GOS_DATACHANGEHISTORY")
@Data
public class DataChangeHistory {

    /**
     * JPA takes the key from the custom IdGenerator, while MyBatis-Plus treats the same field as
     * its table id.
     */
    @Id
    @TableId
    @GenericGenerator(
            name = "dataChangeHistory_id",
            strategy = "com.garneno.wotu.data.jpa.IdGenerator"
    )
    @GeneratedValue(generator = "dataChangeHistory_id")
    private Long pk;

    private Long fk;
    
    private Long newFk;
    
    /**
     * The SetParentId annotation names the new_fk column; the method body only stores the value.
     */
    @SetParentId(FK = "new_fk")
    public void setNewFk(Long newFk) {
        this.newFk = newFk;
    }
    

    /**
     * Marked as the optimistic-locking version for both MyBatis-Plus and JPA.
     */
    @Version
    private Integer version;

    private Integer lineId;

    private Date createTime;

    @ModifyTime
    private Date lastModifyTime;

    private String branchId;

    private String note;

    private String opId;

    private String className;

    private String tableName;

    private String propertyName;

    private String fieldName;

    private Long recPk;

    private String oldValue;

    private String newValue;

    private String dataCategory;

    private String dataCategoryName;

    @TableField(exist = false)
    private String appSource;

    private String noteStaffid;

    private String oldValueOriginal;

    private String newValueOriginal;

    private Integer opMode;

    private String opName;

    private String displayInfo;

    private String fieldChineseName;

    private Long groups;
    
    private String qryCategory;
    
    public String getQryCategory() {
		return qryCategory;
	}

	// Falls back to the data category when no query category is given
	public void setQryCategory(String qryCategory) {
		// Set dataCategory first: if it is unset, an empty or null argument leaves qryCategory
		// null.
		if (StringUtils.isEmpty(qryCategory)) {
			this.qryCategory = this.dataCategory;
		} else {
			this.qryCategory = qryCategory;
		}
	}

	/**
	 * Like appSource, this field is skipped only by the MyBatis-Plus mapping.
	 */
	@TableField(exist = false)
    private String mapperBean;

}
