package com.garneno.wotu.mvc;

/**
 * <p>
 * 操作类接口返回模型
 * </p>
 * A {@link Model} whose data may be of any type, for operations such as saving, creating or
 * uploading. A new instance is neither successful nor carries a message or data until they are
 * set. The inherited setters return the {@link Model} type.
 */
public class ModelOps extends Model<Object> {

    /**
     * A successful model with no message and no data.
     */
    public static ModelOps newSuccess() {
        ModelOps model = new ModelOps();
        model.setSuccess(true);
        return model;
    }

    /**
     * A failed model carrying only the message. It hides {@link Model#newFail(String)}, which
     * returns a model typed by the caller, hence the unchecked warning suppressed here.
     */
    @SuppressWarnings("unchecked")
    public static ModelOps newFail(String msg) {
        ModelOps model = new ModelOps();
        model.setSuccess(false);
        model.setMsg(msg);
        return model;
    }
}
