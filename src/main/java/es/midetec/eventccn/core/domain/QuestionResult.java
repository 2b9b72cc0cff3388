package es.midetec.eventccn.core.domain;

import com.google.gson.Gson;

/**
 * Result with an error flag, a boolean data value and a message. toString and fromJson convert it
 * to and from JSON through Gson, using the field names as JSON keys; fromJson returns null for
 * null or empty input.
 */
public class QuestionResult extends BaseDomain {

    public boolean error;
    public boolean data;
    public String message;

    @Override
    public String toString() {
        Gson gson = new Gson();
        String jsonResult = gson.toJson(this);

        return jsonResult;
    }

    public static QuestionResult fromJson(String json) {
        Gson gson = new Gson();
        QuestionResult result = gson.fromJson(json, QuestionResult.class);
        return result;
    }

}
