package es.midetec.eventccn.core.util;

import android.content.Context;

import com.wonderpush.sdk.WonderPush;
import com.wonderpush.sdk.WonderPushInitializer;

import es.midetec.eventccn.core.Configuration;

public class WonderPushAppInitializer implements WonderPushInitializer {

    /**
     * The user id is reset before initialize, so no earlier user identity carries over into the
     * new session.
     */
    @Override
    public void initialize(Context context) {
        // Unset the current user id
        WonderPush.setUserId(null);

        // Initialize WonderPush with the client id and secret
        WonderPush.initialize(context,
                Configuration.decodeCi(),
                Configuration.decodeCs());
    }

}
