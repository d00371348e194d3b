/*
 * Holds one user's account state as plain mutable fields: a token and its client type, basic user
 * info, several employee records and a technical-control flag. Each getter returns the stored
 * field and each setter replaces it, with no validation, copying or synchronization, so whatever
 * code fills the context decides which fields are present.
 */
package com.garneno.wotu.auth.core.context;

import com.garneno.wotu.auth.core.model.SaleEmployeeDTO;
import com.garneno.wotu.auth.core.model.SysOrgEmployeeDTO;
import com.garneno.wotu.auth.core.model.UserBasicInfoDTO;
import com.garneno.wotu.auth.core.model.ZncgUserDTO;

public class ThreadUserAccountContextImpl implements ThreadUserAccountContext {

    /**
     * Every reference field starts as null, and its getter returns null until the matching setter
     * runs; setters also accept null to clear a value.
     */
    private String token;

    /**
     * Stored independently of the token, so replacing the token leaves this value unchanged unless
     * it is set too.
     */
    private String tokenPlatformClientType;
    private UserBasicInfoDTO userBasicInfoDTO;

    private SysOrgEmployeeDTO sysOrgEmployeeDTO;

    /**
     * Has the same type as the organisation employee field above but is a separate slot; setting
     * one never changes the other.
     */
    private SysOrgEmployeeDTO beaconOrgEmployeeDTO;

    private SaleEmployeeDTO saleEmployeeDTO;
    private ZncgUserDTO zncgUserDTO;

    /**
     * Defaults to false until the setter is called.
     */
    private boolean isTechnicalControl;


    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public UserBasicInfoDTO getUserBasicInfoDTO() {
        return this.userBasicInfoDTO;
    }

    @Override
    public void setUserBasicInfoDTO(UserBasicInfoDTO userBasicInfoDTO) {
        this.userBasicInfoDTO = userBasicInfoDTO;
    }

    @Override
    public SysOrgEmployeeDTO getSysOrgEmployeeDTO() {
        return this.sysOrgEmployeeDTO;
    }

    @Override
    public void setSysOrgEmployeeDTO(SysOrgEmployeeDTO sysOrgEmployeeDTO) {
        this.sysOrgEmployeeDTO = sysOrgEmployeeDTO;
    }
    @Override
    public SaleEmployeeDTO getSaleEmployeeDTO() {
        return this.saleEmployeeDTO;
    }

    @Override
    public void setSaleEmployeeDTO(SaleEmployeeDTO saleEmployeeDTO) {
        this.saleEmployeeDTO = saleEmployeeDTO;
    }

    @Override
    public String getTokenPlatformClientType() {
        return this.tokenPlatformClientType;
    }

    @Override
    public void setTokenPlatformClientType(String tokenPlatformClientType) {
        this.tokenPlatformClientType = tokenPlatformClientType;
    }

    @Override
    public SysOrgEmployeeDTO getBeaconOrgEmployeeDTO() {
        return beaconOrgEmployeeDTO;
    }

    @Override
    public void setBeaconOrgEmployeeDTO(SysOrgEmployeeDTO beaconOrgEmployeeDTO) {
        this.beaconOrgEmployeeDTO = beaconOrgEmployeeDTO;
    }

    @Override
    public boolean isTechnicalControl() {
        return isTechnicalControl;
    }

    @Override
    public void setTechnicalControl(boolean technicalControl) {
        isTechnicalControl = technicalControl;
    }

    @Override
    public ZncgUserDTO getZncgUserDTO() {
        return zncgUserDTO;
    }

    @Override
    public void setZncgUserDTO(ZncgUserDTO zncgUserDTO) {
        this.zncgUserDTO = zncgUserDTO;
    }
}
