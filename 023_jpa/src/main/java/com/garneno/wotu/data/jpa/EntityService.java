package com.garneno.wotu.data.jpa;

public interface EntityService<ID> {

    /**
     * 根据 id 和数据结构名称获取数据
     *
     * @param id        id
     * @param bizName   数据结构名称
     * @param returnDto 是否返回 dto
     * @return 带数据结构的对象（实体类或DTO）
     */
    Object getEntityById(ID id, String bizName, Boolean returnDto);

    /**
     * 保存数据
     *
     * @param obj       对象
     * @param bizSchema 数据结构名称
     * @return 保存后的对象
     */
    Object save(Object obj, String bizSchema);

    /**
     * 以对象的类名作为参数保存数据
     *
     * @param obj 对象
     * @return 保存后的对象
     */
    default Object save(Object obj) {
        // The type name serves as the schema name. For example, an object of class a.b.Order is
        // saved under "a.b.Order".
        return save(obj, obj.getClass().getTypeName());
    }
}
