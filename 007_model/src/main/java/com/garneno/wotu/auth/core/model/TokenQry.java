/*
 * Query carrying a token and its platform client type, extending COLA's Query; Lombok supplies
 * accessors, a builder and both constructors.
 */
package com.garneno.wotu.auth.core.model;

import com.alibaba.cola.dto.Query;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * @Description token Qry
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TokenQry  extends Query {

    private String token;

    private String tokenPlatformClientType;

}
