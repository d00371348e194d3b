package com.garneno.wotu.mvc;

/**
 * <p>
 * 接口返回模型
 * </p>
 * The JSON body of a call: {@code success}, {@code msg} and {@code data}. The setters return this
 * model, so a factory result can be finished in one expression, e.g.
 * {@code Model.newSuccess(re).setMsg("保存成功!")}.
 *
 * @param <T> type of the data
 */
public class Model<T> {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 信息描述
     */
    private String msg;

    /**
     * 返回数据
     */
    private T data;

    /**
     * A successful model carrying {@code data}; the message is left unset.
     */
    public static <T> Model<T> newSuccess(T data) {
        return new Model<T>().setSuccess(true).setData(data);
    }

    /**
     * A failed model carrying only the message.
     */
    public static <T> Model<T> newFail(String msg) {
        return new Model<T>().setSuccess(false).setMsg(msg);
    }

    /**
     * A failed model carrying the message and the data that goes with the failure, such as the
     * records that could not be processed.
     */
    public static <T> Model<T> newFail(String msg, T data) {
        return new Model<T>().setSuccess(false).setMsg(msg).setData(data);
    }

    public boolean isSuccess() {
        return success;
    }

    public Model<T> setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public Model<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public T getData() {
        return data;
    }

    public Model<T> setData(T data) {
        this.data = data;
        return this;
    }
}
