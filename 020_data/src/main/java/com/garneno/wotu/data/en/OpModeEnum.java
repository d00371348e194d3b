/*
 * Kinds of data change, each with a fixed numeric index, 1 to 3 in declaration order, and a
 * display name.
 */
package com.garneno.wotu.data.en;

/**
 * 数据变更操作类型
 */
public enum OpModeEnum {
    INSERT(1, "新增"),
    UPDATE(2, "修改"),
    DELETE(3, "删除");

    private final int index;
    private final String name;

    OpModeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
