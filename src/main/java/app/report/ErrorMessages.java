/*
 * Holds a static lookup from numeric ad error codes to short message strings, filled once when the
 * class loads.
 */
package app.report;

import android.util.SparseArray;

import org.jetbrains.annotations.NotNull;

public final class ErrorMessages {

    @NotNull
    public static final SparseArray<String> messages;

    static {
        // SparseArray keeps its keys sorted as they are inserted, so out-of-order puts such as 207
        // before 206 or 509 before 503 still leave ordered keys for index-based iteration.
        messages = new SparseArray<>();
        messages.put(1001, "-容器异常");
        messages.put(1002, "-adpos不合法");
        messages.put(1003, "-context为空");
        messages.put(1004, "-activity不合法");
        messages.put(1005, "-广告关闭");
        messages.put(1006, "-adlist为空");
        messages.put(1007, "-aditem为空");
        messages.put(1008, "-adid为空");
        messages.put(1009, "-超时");
        messages.put(1010, "-插屏广告超时未展示");
        messages.put(1011, "-广告SDK还未初始化完成");
        // Several codes in different blocks share identical text; for example, 101, 201, 301, 401,
        // 501 and 1501 all map to the same string.
        messages.put(1501, "-请求失败");
        messages.put(1502, "-数据为空");
        messages.put(1503, "-云控关闭");
        messages.put(1504, "-数据无效");
        messages.put(1505, "-图片加载失败");
        // A code not listed here gives null from SparseArray.get, or the caller's default when
        // get(key, default) is used.
        messages.put(101, "-请求失败");
        messages.put(102, "-无广告");
        messages.put(103, "-sdk异常");
        messages.put(104, "-图片无效");
        messages.put(105, "-视频播放错误");
        messages.put(106, "-view渲染超时");
        messages.put(107, "-sdk未初始化成功");
        messages.put(199, "-创建view异常");
        messages.put(201, "-请求失败");
        messages.put(202, "-无广告");
        messages.put(203, "-sdk异常");
        messages.put(204, "-图片无效");
        messages.put(205, "-图片加载失败");
        messages.put(207, "-图片加载超时");
        messages.put(206, "数据过期");
        messages.put(299, "-创建view异常");
        messages.put(301, "-请求失败");
        messages.put(302, "-返回数据异常-");
        messages.put(303, "-snippet为空");
        messages.put(304, "-snippet非法");
        messages.put(305, "-dp_url为空");
        messages.put(306, "-图片加载失败");
        messages.put(310, "-图片加载超时");
        messages.put(307, "-无广告");
        messages.put(308, "-视频格式非法");
        messages.put(309, "-视频数据为空");
        messages.put(399, "-创建view异常");
        messages.put(401, "-请求失败");
        messages.put(402, "-无广告");
        messages.put(403, "-sdk异常");
        messages.put(404, "-图片无效");
        messages.put(405, "-图片加载失败");
        messages.put(407, "-图片加载超时");
        messages.put(406, "数据过期");
        messages.put(499, "-创建view异常");
        messages.put(501, "-请求失败");
        messages.put(502, "-返回数据异常");
        messages.put(509, "-appid为空");
        messages.put(503, "-无广告");
        messages.put(504, "-图片加载中止");
        messages.put(505, "-图片无效");
        messages.put(506, "-图片加载失败");
        messages.put(507, "-图片加载异常");
        messages.put(508, "-图片加载超时");
        messages.put(510, "-跳转链接为空");
        messages.put(599, "-创建view异常");
        messages.put(901, "-无广告");
        messages.put(902, "-图片加载失败");
        messages.put(903, "-图片加载超时");
        messages.put(999, "-创建view异常");
    }
}
