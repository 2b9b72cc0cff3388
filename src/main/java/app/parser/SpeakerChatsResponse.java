/*
 * Fixes DataResponse's T to DiaryChat, so Gson builds the "data" elements as DiaryChat objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.DiaryChat;

public class SpeakerChatsResponse extends DataResponse<DiaryChat> {

    public static SpeakerChatsResponse fromJson(String json) {
        return fromJson(json, SpeakerChatsResponse.class);
    }
}
