package com.garneno.wotu.auth.core.model;

import java.io.Serializable;

/**
 * A role of an account (SaleEmployeeDTO, SysOrgEmployeeDTO roleList).
 */
public class RoleDTO implements Serializable {
}
