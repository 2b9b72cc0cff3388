package app.parser;

import com.google.gson.Gson;

import java.util.List;

/**
 * A backend reply: the list under "data", e.g. {"data": [ ... ]}.
 */
public class DataResponse<T> {

    public List<T> data;

    /**
     * Gson returns null for null or empty json, such as a failed request's empty reply.
     */
    public static <R> R fromJson(String json, Class<R> type) {
        return new Gson().fromJson(json, type);
    }
}
