/*
 * Maps one data-change summary row to table TB_GOS_DATACHANGEHISTORYSUM for both MyBatis-Plus and
 * JPA, with its DataChangeHistory detail rows attached as a cascaded child list. Lombok's @Data
 * generates the accessors, equals and hashCode, and fields marked @TableField(exist = false) are
 * skipped by MyBatis-Plus only, not by JPA.
 */
package com.garneno.wotu.data.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.garneno.wotu.data.annotation.Cascade;
import com.garneno.wotu.data.annotation.MapperBean;
import com.garneno.wotu.data.annotation.ModifyTime;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Data;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

@Data
@TableName("TB_GOS_DATACHANGEHISTORYSUM")
@MapperBean(value = "dataChangeHistorySumMapper")
@javax.persistence.Table(name = "TB_GOS_DATACHANGEHISTORYSUM")
@javax.persistence.Entity
public class DataChangeHistorySum {
    /**
     * MyBatis-Plus treats this as the key column, while JPA fills it on insert through the
     * IdGenerator strategy registered under the dataChangeHistorySum_id name.
     */
    @TableId
    @javax.persistence.Id
    @GenericGenerator(name = "dataChangeHistorySum_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "dataChangeHistorySum_id")
    private Long pk;
    private Long fk;
    @Version
    private Integer version;
    private Integer lineId;
    private Date createTime;
    @ModifyTime
    private Date lastModifyTime;
    private String branchId;
    private String note;
    private String opId;
    private Date billingDate;
    private String workFlowGuid;
    private String workFlowState;
    private Integer opMode;
    private String opName;
    private Long recPk;
    private String dataCategory;
    private String dataCategoryName;
    private String appSource;
    private String opStaffName;
    private String displayInfo;
    @TableField(exist = false)
    private String mapperBean;
    /**
     * Not a MyBatis-Plus column. JPA loads the children eagerly through one join on their newFk
     * column (the one the cascade fills through @SetParentId), and orphanRemoval deletes any
     * child dropped from this list when saved.
     */
    @TableField(exist = false)
    @Cascade
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @Fetch(value = FetchMode.JOIN)
    @JoinColumn(name = "newFk")
    private List<DataChangeHistory> DataChangeList;
    /**
     * New instances start at 0 unless a caller sets another value, so a row built in code carries
     * 0 here until it is changed.
     */
    private Integer DeleteFlag = 0;
    @TableField(exist = false)
    private String BillId;
}
