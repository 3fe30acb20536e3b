/*
 * Holds the app's custom push-info permission name as a string constant.
 */
package com.pelmevex.app210381;

public final class Manifest {
    public static final class permission {
        public static final String app210381 = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.pelmevex.app210381";
    }
}
