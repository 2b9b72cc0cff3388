package app.session;

import android.os.Handler;

/**
 * A screen that takes the result of a load: ServiceManager keeps its handler under the request id
 * and sends it one message when the reply comes.
 */
public interface HandlerHolder {

    /**
     * The handler returned when a load starts is the one that gets its reply.
     */
    Handler getHandler();
}
