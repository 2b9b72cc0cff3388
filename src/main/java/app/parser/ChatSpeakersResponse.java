/*
 * Fixes DataResponse's T to Speaker, so Gson builds the "data" elements as Speaker objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.Speaker;

public class ChatSpeakersResponse extends DataResponse<Speaker> {

    public static ChatSpeakersResponse fromJson(String json) {
        return fromJson(json, ChatSpeakersResponse.class);
    }
}
