/*
 * Fixes DataResponse's T to Token, so Gson builds Token elements under "data".
 */
package app.parser;

import es.midetec.eventccn.core.domain.Token;

public class TokenResponse extends DataResponse<Token> {

    public static TokenResponse fromJson(String json) {
        return fromJson(json, TokenResponse.class);
    }
}
