/*
 * Contract for the per-thread account state that AuthTokenContext hands out. It covers the token
 * and the client type it was issued for, several account views (basic user info, org employee,
 * sale employee, a second org employee view named beacon, and ZncgUserDTO) and a technical-control
 * flag, each with a getter and a setter.
 */
package com.garneno.wotu.auth.core.context;

import com.garneno.wotu.auth.core.model.SaleEmployeeDTO;
import com.garneno.wotu.auth.core.model.SysOrgEmployeeDTO;
import com.garneno.wotu.auth.core.model.UserBasicInfoDTO;
import com.garneno.wotu.auth.core.model.ZncgUserDTO;

/**
 * The signed-in account of the current call: its token, client type and account views.
 */
public interface ThreadUserAccountContext {

    String getToken();

    void setToken(String token);

    UserBasicInfoDTO getUserBasicInfoDTO();

    void setUserBasicInfoDTO(UserBasicInfoDTO userBasicInfoDTO);

    SysOrgEmployeeDTO getSysOrgEmployeeDTO();

    void setSysOrgEmployeeDTO(SysOrgEmployeeDTO sysOrgEmployeeDTO);

    SaleEmployeeDTO getSaleEmployeeDTO();

    void setSaleEmployeeDTO(SaleEmployeeDTO saleEmployeeDTO);

    String getTokenPlatformClientType();

    void setTokenPlatformClientType(String tokenPlatformClientType);

    SysOrgEmployeeDTO getBeaconOrgEmployeeDTO();

    void setBeaconOrgEmployeeDTO(SysOrgEmployeeDTO beaconOrgEmployeeDTO);

    boolean isTechnicalControl();

    void setTechnicalControl(boolean technicalControl);

    ZncgUserDTO getZncgUserDTO();

    void setZncgUserDTO(ZncgUserDTO zncgUserDTO);
}
