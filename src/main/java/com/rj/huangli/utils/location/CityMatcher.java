/*
 * Matches a reverse-geocoded province, city and district to a stored city in three stages, each
 * narrowing the next database query. It takes the first stored province whose name contains, or is
 * contained in, the given province. Then it takes the first leader name in that province matched
 * the same way against the city. Last, it searches the cities under that province and leader. It
 * returns null if any input is empty or any stage finds nothing.
 */
package com.rj.huangli.utils.location;

import android.content.Context;
import android.text.TextUtils;

import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.database.CityDatabase;

import java.util.List;

/**
 * 城市匹配器
 * 将逆地理编码结果匹配到数据库中的城市
 */
public class CityMatcher {

    /**
     * 匹配城市，优先级：区县 > 地级市
     * @param province  省份名称
     * @param city      城市名称
     * @param district  区县名称
     * @return 匹配到的城市，如果没有找到则返回null
     */
    public static CommonCity matchCity(Context context, String province, String city, String district) {
        if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) return null;

        List<String> provinceList = CityDatabase.getProvinces(false);
        String provinceDb = null;
        if(provinceList != null && provinceList.size() > 0) {
            for(String item : provinceList) {
                // Containment either way lets a stored name such as 广东 match a geocoded 广东省. The
                // first hit wins, so the order of the stored list decides ties.
                if(province.contains(item) || item.contains(province)) {
                    provinceDb = item;
                    break;
                }
            }
        }
        if(TextUtils.isEmpty(provinceDb)) return null;


        List<String> leaders = CityDatabase.getLeaders(provinceDb, false);
        String leader = null;
        if(leaders != null && leaders.size() > 0) {
            for (String item : leaders) {
                if(item.contains(city) || city.contains(item)) {
                    leader = item;
                    break;
                }
            }
        }

        // No leader in the chosen province means the district search below has nothing to scan.
        if(TextUtils.isEmpty(leader)) return null;

        List<CommonCity> cityList = CityDatabase.getCitiesByLeaderAndProvince(provinceDb, leader);
        if(cityList != null && cityList.size() > 0) {
            CommonCity result = null;
            for (CommonCity item : cityList) {
                // Appending "" turns a null name into the text "null", so the contains and equals
                // calls below cannot throw.
                String cityName = item.getCityZh() + "";
                String leaderName = item.getLeaderZh() + "";

                // A district match returns at once, which gives districts priority over the
                // prefecture-level entry.
                if(cityName.contains(district) || district.contains(cityName)) {
                    return item;
                }
                // Otherwise this remembers the entry whose city name equals its leader name. A
                // later entry of that kind overwrites an earlier one, and it is returned only when
                // no district matched.
                if(leaderName.equals(cityName)) {
                    if(cityName.contains(leader) || district.contains(leader)) result = item;
                }
            }
            return result;
        }

        return null;
    }
}
