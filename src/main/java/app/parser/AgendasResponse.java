/*
 * Fixes DataResponse's T to Agenda, so Gson builds Agenda elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Agenda;

public class AgendasResponse extends DataResponse<Agenda> {

    public static AgendasResponse fromJson(String json) {
        return fromJson(json, AgendasResponse.class);
    }
}
