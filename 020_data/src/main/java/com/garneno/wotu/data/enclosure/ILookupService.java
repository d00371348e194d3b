package com.garneno.wotu.data.enclosure;

/**
 * 维表内连接接口
 *
 *
 */
public interface ILookupService<T> {

    <T> void loadAllLookUp(T parent);

}
