package com.garneno.wotu.auth.core.model;

import java.io.Serializable;

/**
 * Base of the account views (SysOrgEmployeeDTO).
 */
public class CommonAccountDTO implements Serializable {
}
