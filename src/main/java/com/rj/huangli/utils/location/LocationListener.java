package com.rj.huangli.utils.location;

import com.rj.huangli.bean.CommonCity;

/**
 * 定位回调接口
 */
public interface LocationListener {
    /**
     * 定位成功
     * @param city 匹配到的城市
     */
    void onLocationSuccess(CommonCity city);

    /**
     * 定位失败
     */
    void onLocationFailed();
}
