/*
 * Fixes DataResponse's T to Speaker, so Gson builds the "data" elements as Speaker objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.Speaker;

public class SpeakersResponse extends DataResponse<Speaker> {

    public static SpeakersResponse fromJson(String json) {
        return fromJson(json, SpeakersResponse.class);
    }
}
