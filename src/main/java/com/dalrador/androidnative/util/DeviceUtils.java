package com.dalrador.androidnative.util;

import com.dailymotion.sdk.util.DigestUtils;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Class used for device related methods
 */
public class DeviceUtils {

    /**
     * Private constructor to prevent class from instantiating.
     */
    private DeviceUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get md5 hash from generated token
     * @return md5 hash for the generated token
     */
    public static String getDeviceMD5Hash() {
        // Hashes the Firebase instance ID token. This depends on that token being available when
        // called.
        return DigestUtils.getMd5Hash(FirebaseInstanceId.getInstance().getToken());
    }
}
