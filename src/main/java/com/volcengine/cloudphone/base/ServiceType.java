/*
 * A source-only annotation that declares two service type codes; it does not survive compilation.
 */
package com.volcengine.cloudphone.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ServiceType {
    int CLOUD_PHONE_GAME = 1; // 云游戏
    int CLOUD_PHONE = 2;      // 云手机
}
