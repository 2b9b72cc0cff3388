/*
 * Fixes DataResponse's T to DiaryChat, so Gson builds the "data" elements as DiaryChat objects.
 */
package app.parser;

import es.midetec.eventccn.core.domain.DiaryChat;

public class DiaryChatsResponse extends DataResponse<DiaryChat> {

    public static DiaryChatsResponse fromJson(String json) {
        return fromJson(json, DiaryChatsResponse.class);
    }
}
