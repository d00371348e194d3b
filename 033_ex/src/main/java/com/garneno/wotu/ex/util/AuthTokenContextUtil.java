/*
 * Reads the caller's identity from AuthTokenContext and derives role codes and ids for the SYS,
 * SALE and USER token client types. The three get...DTO methods each fetch one DTO, throw
 * BusinessException when it is absent and log it as JSON. The other methods read the client type
 * first and then call the matching DTO method. getSupplierId, getCompanyId, getUserInfo and
 * getUserId return null for client types they don't handle, while getRoleTypeEnumCode throws
 * whenever no role resolves.
 */
package com.garneno.wotu.ex.util;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.auth.core.context.AuthTokenContext;
import com.garneno.wotu.auth.core.model.SaleEmployeeDTO;
import com.garneno.wotu.auth.core.model.SysOrgEmployeeDTO;
import com.garneno.wotu.auth.core.model.UserBasicInfoDTO;
import com.garneno.wotu.ex.enums.SysRoleTypeEnum;
import com.garneno.wotu.ex.exception.BusinessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一权限中心组件的使用
 */
public class AuthTokenContextUtil {

    private final static Logger log = LoggerFactory.getLogger(AuthTokenContextUtil.class);

    /**
     * These are compared with the token client type by exact equality, so differences in case or
     * surrounding spaces make no branch match.
     */
    public static final String SYS="SYS";
    public static final String SALE="SALE";
    public static final String USER="USER";

    public static SysOrgEmployeeDTO getSysOrgEmployeeDTO() throws BusinessException {
        SysOrgEmployeeDTO sysOrgEmployeeDTO = AuthTokenContext.getSysOrgEmployeeDTO();
        if(Objects.isNull(sysOrgEmployeeDTO)){
            throw new BusinessException("获取Auth用户信息异常");
        }
        // Each successful lookup logs the whole DTO at info level, and every helper below that
        // needs the DTO triggers this again.
        log.info("权限中心->获取Auth用户：{}", JSON.toJSONString(sysOrgEmployeeDTO));
        return sysOrgEmployeeDTO;
    }

    public static SaleEmployeeDTO getSaleEmployeeDTO() throws BusinessException {
        SaleEmployeeDTO saleEmployeeDTO = AuthTokenContext.getSaleEmployeeDTO();
        if(Objects.isNull(saleEmployeeDTO)){
            throw new BusinessException("获取Auth用户信息异常");
        }
        log.info("合营中心->获取Auth用户：{}", JSON.toJSONString(saleEmployeeDTO));
        return saleEmployeeDTO;
    }

    public static UserBasicInfoDTO getUserBasicInfoDTO() throws BusinessException {
        UserBasicInfoDTO userBasicInfoDTO = AuthTokenContext.getUserBasicInfoDTO();
        if(Objects.isNull(userBasicInfoDTO)){
            throw new BusinessException("获取Auth用户信息异常");
        }
        log.info("会员中心->获取Auth用户：{}", JSON.toJSONString(userBasicInfoDTO));
        return userBasicInfoDTO;
    }

    public static Integer getRoleTypeEnumCode() throws BusinessException{
        String tokenPlatformClientType = AuthTokenContext.getTokenPlatformClientType();
        // A blank client type fails here. A non-blank but unknown type skips both branches and
        // reaches the final throw.
        if (StringUtils.isBlank(tokenPlatformClientType)){
            throw new BusinessException("获取Auth用户信息异常");
        }
        if(Objects.equals(AuthTokenContextUtil.SYS, tokenPlatformClientType)){
            // 权限中心
            String roleType = AuthTokenContextUtil.getSysOrgEmployeeDTO().getRoleType();
            if (StringUtils.isBlank(roleType)){
                throw new BusinessException("获取Auth用户信息异常");
            }
            // Role types are a comma-separated list converted by Conv.asInteger. A SYS user
            // resolves only when the PLATFORM code is present; any other SYS roles end at the
            // final throw.
            String[] roleTypeArr = roleType.split(",");
            List<Integer> roleTypeList = Arrays.asList(roleTypeArr).stream().map(c -> Conv.asInteger(c)).collect(Collectors.toList());
            roleTypeList.size();
            if (roleTypeList.contains(SysRoleTypeEnum.PLATFORM.getCode())) {
                return SysRoleTypeEnum.PLATFORM.getCode();
            }
        }else if(Objects.equals(AuthTokenContextUtil.SALE, tokenPlatformClientType)){
            //合营中心
            String roleType = AuthTokenContextUtil.getSaleEmployeeDTO().getRoleType();
            if (StringUtils.isBlank(roleType)){
                throw new BusinessException("获取Auth用户信息异常");
            }
            // SALE roles are checked in a fixed priority, STORE then MERCHANT then TRILATERAL, so
            // a list holding both the STORE and MERCHANT codes resolves to STORE.
            String[] roleTypeArr = roleType.split(",");
            List<Integer> roleTypeList = Arrays.asList(roleTypeArr).stream().map(c -> Conv.asInteger(c)).collect(Collectors.toList());
            roleTypeList.size();
            if (roleTypeList.contains(SysRoleTypeEnum.STORE.getCode())) {
                return SysRoleTypeEnum.STORE.getCode();
            } else if (roleTypeList.contains(SysRoleTypeEnum.MERCHANT.getCode())) {
                return SysRoleTypeEnum.MERCHANT.getCode();
            } else if (roleTypeList.contains(SysRoleTypeEnum.TRILATERAL.getCode())) {
                return SysRoleTypeEnum.TRILATERAL.getCode();
            }
        }
        throw new BusinessException("获取Auth用户信息异常");
    }

    public static List<Long> getStoreIds() throws BusinessException{
        AuthTokenContext.getTokenPlatformClientType();
        List<Long> storeIds = new ArrayList<>();
        // Needs a SALE employee DTO whatever the client type and returns a one-element list. The
        // element is whatever getStoreId returns, and ArrayList accepts it even when it is null.
        storeIds.add(AuthTokenContextUtil.getSaleEmployeeDTO().getStoreId());
        return storeIds;
    }

    public static Long getSupplierId() throws BusinessException {
        String tokenPlatformClientType = AuthTokenContext.getTokenPlatformClientType();
        Long supplierId = null;
        // The && short-circuits, so the role lookup runs only for SALE tokens. A SALE user with no
        // recognised role throws there, and a STORE or TRILATERAL user gets null.
        if(Objects.equals(AuthTokenContextUtil.SALE, tokenPlatformClientType)
                && Objects.equals(AuthTokenContextUtil.getRoleTypeEnumCode(), SysRoleTypeEnum.MERCHANT.getCode())){
            supplierId = AuthTokenContextUtil.getSaleEmployeeDTO().getSupplierId();
            if(Objects.isNull(supplierId)) {
                throw new BusinessException("获取Auth用户信息异常");
            }
        }
        return supplierId;
    }

    public static Long getCompanyId() throws BusinessException {

        String tokenPlatformClientType = AuthTokenContext.getTokenPlatformClientType();
        Long companyId = null;
        // Non-USER tokens get null. A USER token without a company id throws instead.
        if(Objects.equals(AuthTokenContextUtil.USER, tokenPlatformClientType)){
            companyId = AuthTokenContextUtil.getUserBasicInfoDTO().getCompanyId();
            if(Objects.isNull(companyId)) {
                throw new BusinessException("获取Auth用户信息异常");
            }
        }
        return companyId;
    }

    public static UserBasicInfoDTO getUserInfo() throws BusinessException {

        String tokenPlatformClientType = AuthTokenContext.getTokenPlatformClientType();
        UserBasicInfoDTO userBasicInfoDTO = null;
        // Any other client type gets null. For USER, getUserBasicInfoDTO already throws when the
        // DTO is missing.
        if(Objects.equals(AuthTokenContextUtil.USER, tokenPlatformClientType)){
            userBasicInfoDTO = AuthTokenContextUtil.getUserBasicInfoDTO();
            if(Objects.isNull(userBasicInfoDTO)) {
                throw new BusinessException("获取Auth用户信息异常");
            }
        }
        return userBasicInfoDTO;
    }

    public static Long getUserId() throws BusinessException{

        String tokenPlatformClientType = AuthTokenContext.getTokenPlatformClientType();
        // SYS and SALE return the employee id. An unrecognised or absent client type returns null
        // without throwing.
        if(Objects.equals(AuthTokenContextUtil.SYS, tokenPlatformClientType)){
            return AuthTokenContextUtil.getSysOrgEmployeeDTO().getEmployeeId();
        }else if(Objects.equals(AuthTokenContextUtil.SALE, tokenPlatformClientType)){
            return AuthTokenContextUtil.getSaleEmployeeDTO().getEmployeeId();
        }else if(Objects.equals(AuthTokenContextUtil.USER, tokenPlatformClientType)){
            // 会员优先取企业id，没有时取上级用户id
            UserBasicInfoDTO userBasicInfoDTO = AuthTokenContextUtil.getUserBasicInfoDTO();
            // For a USER with companyId null and supUserId 42 the result is 42; if both are null,
            // null is returned.
            Long userId = userBasicInfoDTO.getCompanyId();
            if(Objects.isNull(userId)){
                userId = userBasicInfoDTO.getSupUserId();
            }
            return userId;
        }
        return null;
    }
}
