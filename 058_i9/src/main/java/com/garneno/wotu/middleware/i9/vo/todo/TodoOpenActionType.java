package com.garneno.wotu.middleware.i9.vo.todo;

import java.io.Serializable;

/**
 * Both flags default to 1, and the no-arg constructor keeps those defaults.
 */
public class TodoOpenActionType implements Serializable {
    /**
     * 待办完成时是否通知
     */
    public int deal = 1;
    /**
     * 点击时是否自动转为已读
     */
    public int read = 1;

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getDeal() {
        return deal;
    }

    public int getRead() {
        return read;
    }

    /**
     * The arguments come in the order deal, then read.
     */
    public TodoOpenActionType(int deal, int read) {
        this.deal = deal;
        this.read = read;
    }

    public TodoOpenActionType() {
    }
}
