/*
 * Fixes DataResponse's T to Banner, so Gson builds Banner elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Banner;

public class BannersResponse extends DataResponse<Banner> {

    public static BannersResponse fromJson(String json) {
        return fromJson(json, BannersResponse.class);
    }
}
