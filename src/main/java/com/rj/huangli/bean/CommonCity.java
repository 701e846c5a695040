package com.rj.huangli.bean;

import org.json.JSONObject;

/**
 * A city of the city database (domestic or international), also kept as JSON in the city
 * history and the short-name list.
 */
public class CommonCity {
    /**
     * Equality and hashing use cityId, not this id.
     */
    private int id;
    private String cityId;
    private String cityZh;
    private String cityZhShort;
    private String cityPy;
    private String cityEn;
    private String simplePy;
    private String leaderZh;
    private String provinceZh;
    private String countryZh;
    private String countryEn;
    private String continent;
    private boolean international;

    /** A city from its JSON form; null for null input. */
    public static CommonCity parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommonCity city = new CommonCity();
        // Keys that are missing give 0 for id, null for the strings and false for international.
        city.id = json.optInt("id");
        city.cityId = json.optString("cityId", null);
        city.cityZh = json.optString("cityZh", null);
        city.cityZhShort = json.optString("cityZhShort", null);
        city.cityPy = json.optString("cityPy", null);
        city.cityEn = json.optString("cityEn", null);
        city.simplePy = json.optString("simplePy", null);
        city.leaderZh = json.optString("leaderZh", null);
        city.provinceZh = json.optString("provinceZh", null);
        city.countryZh = json.optString("countryZh", null);
        city.countryEn = json.optString("countryEn", null);
        city.continent = json.optString("continent", null);
        city.international = json.optBoolean("international");
        return city;
    }

    /**
     * Uses the same keys parse reads, so a city survives the round trip through preferences or
     * history.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key, so null fields are left
            // out and parse reads them back as null.
            json.put("id", id);
            json.put("cityId", cityId);
            json.put("cityZh", cityZh);
            json.put("cityZhShort", cityZhShort);
            json.put("cityPy", cityPy);
            json.put("cityEn", cityEn);
            json.put("simplePy", simplePy);
            json.put("leaderZh", leaderZh);
            json.put("provinceZh", provinceZh);
            json.put("countryZh", countryZh);
            json.put("countryEn", countryEn);
            json.put("continent", continent);
            json.put("international", international);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** Two cities are the same when their city ids are. */
    @Override
    public boolean equals(Object o) {
        // A city with a null cityId equals no city, not even itself.
        return o instanceof CommonCity && cityId != null && cityId.equals(((CommonCity) o).cityId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same cityId gives the same hash, and a null cityId gives 0.
        return cityId == null ? 0 : cityId.hashCode();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCityId() { return cityId; }
    public void setCityId(String cityId) { this.cityId = cityId; }
    public String getCityZh() { return cityZh; }
    public void setCityZh(String cityZh) { this.cityZh = cityZh; }
    public String getCityZhShort() { return cityZhShort; }
    public void setCityZhShort(String cityZhShort) { this.cityZhShort = cityZhShort; }
    public String getCityPy() { return cityPy; }
    public void setCityPy(String cityPy) { this.cityPy = cityPy; }
    public String getCityEn() { return cityEn; }
    public void setCityEn(String cityEn) { this.cityEn = cityEn; }
    public String getSimplePy() { return simplePy; }
    public void setSimplePy(String simplePy) { this.simplePy = simplePy; }
    public String getLeaderZh() { return leaderZh; }
    public void setLeaderZh(String leaderZh) { this.leaderZh = leaderZh; }
    public String getProvinceZh() { return provinceZh; }
    public void setProvinceZh(String provinceZh) { this.provinceZh = provinceZh; }
    public String getCountryZh() { return countryZh; }
    public void setCountryZh(String countryZh) { this.countryZh = countryZh; }
    public String getCountryEn() { return countryEn; }
    public void setCountryEn(String countryEn) { this.countryEn = countryEn; }
    public String getContinent() { return continent; }
    public void setContinent(String continent) { this.continent = continent; }
    public boolean isInternational() { return international; }
    /** The disk-cache key of this city's weather. */
    public String getWeatherKey() { return "weather_" + cityId; }
    public void setInternational(boolean international) { this.international = international; }
}
