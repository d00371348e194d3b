/*
 * Enumerates the SMS providers that configuration can select; HuaweiCloud is the only one.
 */
package com.garneno.wotu.middleware.sms;

public enum ProviderType {
    HuaweiCloud;
}
