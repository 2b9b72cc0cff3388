/*
 * Fixes DataResponse's T to Answer, so Gson builds Answer elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Answer;

public class AnswersResponse extends DataResponse<Answer> {

    public static AnswersResponse fromJson(String json) {
        return fromJson(json, AnswersResponse.class);
    }
}
