/*
 * Fixes DataResponse's T to Sponsor, so Gson builds the "data" elements as Sponsor objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.Sponsor;

public class SponsorsResponse extends DataResponse<Sponsor> {

    public static SponsorsResponse fromJson(String json) {
        return fromJson(json, SponsorsResponse.class);
    }
}
