package com.rj.http.cookie;

import java.util.List;

/**
 * Maps between CookieWrapper and an HTTP library's cookie type.
 */
public interface CookieMapper {
    Object transform(CookieWrapper cookie);

    CookieWrapper transform2Wrapper(Object cookie);

    /**
     * Raw lists, so a wrong element type fails only at the cast.
     */
    List transformList(List cookieList);

    List transform2WrapperList(List cookieList);
}
