package com.garneno.wotu.middleware.notify.vo;

/**
 * 消息详细类型结果集
 **/
public class CategoryMessageResult {
    private String category;

    private Integer num;

    private String action;

    private String staffId;

    public String getCategory() {
        return category;
    }

    public Integer getNum() {
        return num;
    }

    public String getAction() {
        return action;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
}
