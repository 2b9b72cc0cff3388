/*
 * Fixes DataResponse's T to Agenda, so Gson builds the "data" elements as Agenda objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.Agenda;

public class FullAgendasResponse extends DataResponse<Agenda> {

    public static FullAgendasResponse fromJson(String json) {
        return fromJson(json, FullAgendasResponse.class);
    }
}
