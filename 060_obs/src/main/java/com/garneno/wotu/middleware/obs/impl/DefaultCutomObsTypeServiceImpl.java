/*
 * Supplies the fallback type "tencent" whenever obsconfig.obsType is not set.
 */
package com.garneno.wotu.middleware.obs.impl;

import com.garneno.wotu.middleware.obs.CutomObsTypeService;

import org.springframework.stereotype.Service;

@Service
public class DefaultCutomObsTypeServiceImpl implements CutomObsTypeService {

    @Override
    public String getCustomObsType() {
        return "tencent";
    }
}
