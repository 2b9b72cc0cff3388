/*
 * Fixes DataResponse's T to Info, so Gson builds Info elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Info;

public class InfoResponse extends DataResponse<Info> {

    public static InfoResponse fromJson(String json) {
        return fromJson(json, InfoResponse.class);
    }
}
