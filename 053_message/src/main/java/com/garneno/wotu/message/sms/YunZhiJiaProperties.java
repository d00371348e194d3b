/*
 * Binds gateway settings under the yunzhijia prefix. The bean exists only when yunzhijia.basic-url
 * is set, and through ConditionalOnBean that also decides whether SmsYunzhijiaService and
 * ThirdPartLoginService are created. Instance fields carry the base URL, scopes, secrets and
 * enterprise id, and the static constants are request paths appended to basicUrl. The public
 * static mutable fields form a process-wide token cache shared across beans.
 */
package com.garneno.wotu.message.sms;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "yunzhijia")
@ConditionalOnProperty(name = "yunzhijia.basic-url")
public class YunZhiJiaProperties {

    /**
     * 地址
     */
    private String basicUrl = "https://www.yunzhijia.com";


    /**
     * 获取openId
     */
    public static final String acquirecontextUrl = "/gateway/ticket/user/acquirecontext";
    /**
     * 获取accessToken
     */
    public static final String getAccessTokenUrl = "/gateway/oauth2/token/getAccessToken";
    /**
     * 刷新accessToken
     */
    public static final String refreshTokenUrl = "/gateway/oauth2/token/refreshToken";

    /**
     * 云之家登录地址
     */
    public static final String loginUrl = "/opencloud/openthird/qrconnet";
    /**
     * 获取用户信息地址
     */
    public static final String personGetUrl = "/gateway/openimport/open/person/get";
    /**
     * 短信发送地址
     */
    public static final String smsUrl = "/gateway/smsconfigService/sms/send";

    /**
     * 获取token的权限
     */
    private String scope;
    /**
     * 获取token的权限
     */
    private String scopeRes;

    /**
     * secret
     */
    private String groupSecret;
    /**
     * SmsYunzhijiaService passes this as the secret when it requests an access token.
     */
    private String smsSecret;

    /**
     * 云企业网络号
     */
    private String eid;
    private String appid;

    /**
     * 应用的秘钥
     */
    private String appSecret;


    public static String accessToken = "";
    public static String refreshToken = "";
    public static Long expireInDate;
    public static int expireIn;
    /**
     * The Res fields are written by SmsYunzhijiaService and read by the cache check in
     * ThirdPartLoginService.
     */
    public static String accessTokenRes = "";
    public static String refreshTokenRes = "";
    /**
     * Null until the first successful token fetch. After that it holds an absolute
     * epoch-millisecond expiry, which is compared against the current time plus one minute.
     */
    public static Long expireInDateRes;
    /**
     * Lifetime in seconds from the last successful reply, used to derive expireInDateRes.
     */
    public static Long expireInRes;
    public static String accessTokenSmsRes = "";
    public static String refreshTokenSmsRes = "";
    public static Long expireInDateSmsRes;
    public static Long expireInSmsRes;


    /**
     * Base for every request path. The path constants are appended directly, so a trailing slash
     * here would produce a double slash.
     */
    public String getBasicUrl() {
        return basicUrl;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Sent as the scope field when ThirdPartLoginService requests a token.
     */
    public String getScopeRes() {
        return scopeRes;
    }


    public String getGroupSecret() {
        return groupSecret;
    }

    public String getSmsSecret() {
        return smsSecret;
    }

    public String getEid() {
        return eid;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppSecret() {
        return appSecret;
    }


    /**
     * Bound from yunzhijia.basic-url, which must be present for this bean to exist, so the bound
     * value replaces the default.
     */
    public void setBasicUrl(String basicUrl) {
        this.basicUrl = basicUrl;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeRes(String scopeRes) {
        this.scopeRes = scopeRes;
    }

    public void setGroupSecret(String groupSecret) {
        this.groupSecret = groupSecret;
    }


    public void setSmsSecret(String smsSecret) {
        this.smsSecret = smsSecret;
    }


    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
