package com.garneno.wotu.middleware.obs;

/**
 * 可自定义obs类型,来动态切换obs数据桶
 */
public interface CutomObsTypeService {
    /**
     * 获取自定义的obs类型,如华为,腾讯
     */
    String getCustomObsType();
}
