/*
 * Fixes DataResponse's T to Survey, so Gson builds Survey elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Survey;

public class SurveysResponse extends DataResponse<Survey> {

    public static SurveysResponse fromJson(String json) {
        return fromJson(json, SurveysResponse.class);
    }
}
