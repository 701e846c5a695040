/*
 * Encryption and decryption are native methods that take the app context and raw bytes.
 * decryptToString wraps decrypt for UTF-8 text.
 */
package com.rj.adsdk.http.security;

import com.rj.app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

public class SecJob {

    public native static byte[] encrypt(Context context, byte[] data);

    public native static byte[] decrypt(Context context, byte[] data);

    //解密
    public static String decryptToString(@NonNull String encryptData){
        Context context = AppContext.context;
        // Returns an empty string on a null context, empty input or any failure, so a failure
        // looks the same as empty plaintext.
        if(context==null || TextUtils.isEmpty(encryptData)) return "";
        try {
            byte[] bytes = decrypt(context, encryptData.getBytes("UTF-8"));
            return new String(bytes, "UTF-8");
        } catch (Throwable e) {

        }
        return "";
    }

}
