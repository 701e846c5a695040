/*
 * Rewrites request hosts for offline environments. A subclass lists the hosts it handles, and
 * convertHost maps a matching host to a name under the environment's test domain, or to the
 * environment itself when that is a host:port pair. A host that isn't handled comes back
 * unchanged, and so does every host when EnvSwitcher counts the environment as online.
 * MultiBaseUrlInterceptor calls convertHost once per request.
 */
package com.galdetix.env.network;

import android.text.TextUtils;

import com.galdetix.env.EnvSwitcher;
import com.galdetix.env.util.EnvLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的域名转换类
 * 其他域名转换可继承该类
 */
public abstract class BaseHostTransformer implements IHostTransform {

    /**
     * Filled once in the constructor from supportHostList, and read afterwards only by support.
     */
    private final List<String> mSupportHost;

    public BaseHostTransformer() {
        mSupportHost = new ArrayList<>();
        mSupportHost.clear();
        // supportHostList is called while the base constructor runs, before subclass field
        // initializers, so it must not rely on subclass instance fields; a null result makes
        // addAll throw.
        List<String> list = supportHostList();
        mSupportHost.addAll(list);
    }

    @Override
    public String convertHost(String originalHost, String env) {
        EnvLogger.log("originalHost:" + originalHost);
        EnvLogger.log("env:" + env);
        // 当且仅当线下环境生效
        if (!EnvSwitcher.isOnline(env) && support(originalHost)) {
            return convertInternalHost(originalHost, env);
        }
        return originalHost;
    }

    /**
     * 判断是否支持该域名转换
     * 子类可覆写该方法
     *
     * @param originalUrl 请求域名
     * @return true：支持 false：不支持
     */
    public boolean support(String originalUrl) {
        // Matching is by substring: true once any listed entry contains originalUrl; an empty list
        // gives false.
        for (String host : mSupportHost) {
            if (host.contains(originalUrl)) {
                return true;
            }
        }
        return false;
    }

    private String convertInternalHost(String origin, String env) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        if (TextUtils.isEmpty(env)) {
            return origin;
        }
        // A custom environment given as host:port (e.g. the local server 127.0.0.1:8080) is the
        // host itself.
        if (env.indexOf(':') > 0) {
            return env;
        }
        try {
            // The first suffix that matches wins; a host with none of these suffixes is returned
            // as is. Example with env st1: api.shop.com loses .com, becomes api-shop and then
            // api-shop.st1.portal-test.example.
            if (origin.endsWith(".portal.example")) {
                return getNormalHost(origin, ".portal.example", env);
            }
            if (origin.endsWith(".portal-test.example")) {
                return getNormalHost(origin, ".portal-test.example", env);
            }
            if (origin.endsWith(".com")) {
                return getNormalHost(origin, ".com", env);
            }
            if (origin.endsWith(".cn")) {
                return getNormalHost(origin, ".cn", env);
            }
            if (origin.endsWith(".org")) {
                return getNormalHost(origin, ".org", env);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return origin;
    }

    private String get2345Host(String origin, String replace, String env) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        if (TextUtils.isEmpty(replace) || TextUtils.isEmpty(env)) {
            return origin;
        }
        origin = origin.replace(replace, "");
        origin = origin + getEnvDomainName(env);
        return origin;
    }

    /**
     * The only caller has already checked that origin ends with replace, so the substring cut
     * removes exactly that suffix.
     */
    private String getNormalHost(String origin, String replace, String env) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        if (TextUtils.isEmpty(replace) || TextUtils.isEmpty(env)) {
            return origin;
        }
        // Only the trailing suffix is removed; the same text elsewhere in the host is kept.
        origin = origin.substring(0, origin.length() - replace.length());
        // Remaining dots become hyphens, so the whole original name forms one label in front of
        // the env domain.
        origin = origin.replace(".", "-");
        origin = origin + getEnvDomainName(env);
        return origin;
    }

    private String getEnvDomainName(String env) {
        if (TextUtils.isEmpty(env)) {
            return "";
        }
        return "." + env + ".portal-test.example";
    }

    public abstract List<String> supportHostList();
}
