package app.net;

import java.util.UUID;

/**
 * One reply of the backend, with the control values of the request that asked for it.
 */
public class ServerResponse {

    /* Action name of the request */
    public String command;
    /* Value sent under the "id,dia_id" key, e.g. "5,2" */
    public String params;
    /* Id under which the caller's handler waits */
    public UUID requestId;
    /**
     * Reply body. It starts empty, so a failed request (non-2xx or no connection) reaches the app
     * as an empty reply.
     */
    public String json = "";
}
