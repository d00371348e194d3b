package com.garneno.wotu.middleware.i9.constants;

/**
 * Default Yunzhijia account values: the team (eid), the public account and its secret, and the
 * secrets and scopes used to get access tokens. Replace them per deployment through the setters
 * of the value objects that start from them.
 */
public final class MsgConstants {

    public static final String EID = "YOUR_EID";

    public static final String PUB = "YOUR_PUB_ID";

    public static final String PUB_SERCET = "YOUR_PUB_SECRET";

    public static final String EID_SECRET = "YOUR_EID_SECRET";

    public static final String EID_SCOPE = "resGroupSecret";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String APP_SCOPE = "app";

    private MsgConstants() {
    }
}
