/*
 * Fixes DataResponse's T to Sala, so Gson builds Sala elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Sala;

public class RoomsResponse extends DataResponse<Sala> {

    public static RoomsResponse fromJson(String json) {
        return fromJson(json, RoomsResponse.class);
    }
}
