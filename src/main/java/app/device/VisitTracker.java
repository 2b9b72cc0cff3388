/*
 * Holds per-instance visit state: maps from speakers to times and from names to speaker lists, a
 * tag and the last event. It also keeps a WifiManager, fetched lazily and cached.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.domain.Speaker;

import java.util.HashMap;
import java.util.List;

public final class VisitTracker {

    public String lastEvent;
    public String tag;
    public WifiManager wifiManager;
    public HashMap<Speaker, Long> visitTimes;
    public HashMap<String, List<Speaker>> visitsByName;

    public VisitTracker() {
        this.lastEvent = null;
        this.wifiManager = null;
        App.getLogger().log(VisitTracker.class, "Creada clase para registrar los eventos");
        this.reset();
    }

    /**
     * Caches the service on first success; on an exception it reports it and returns the current
     * field, possibly null, so the next call tries again.
     */
    public final WifiManager getWifiManager() {
        try {
            if (wifiManager == null)
                wifiManager = (WifiManager) App.getService(App.class).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception ex) {
            CrashHandler.reportThrowable(ex);
        }
        return wifiManager;
    }

    public void onChatChange(DiaryChat chat) {
    }

    public void reset() {
        App.getLogger().log(VisitTracker.class, "Reseteando variables");
        // Existing maps are cleared in place rather than replaced, so references held elsewhere
        // stay valid but see no entries.
        if (this.visitsByName == null) {
            App.getLogger().log(VisitTracker.class, "Nuevo diccionario de visitas creado");
            this.visitsByName = new HashMap<>();
        } else {
            App.getLogger().log(VisitTracker.class, "Borrado diccionario de visitas");
            this.visitsByName.clear();
        }

        if (this.visitTimes == null) {
            this.visitTimes = new HashMap<>();
            App.getLogger().log(VisitTracker.class, "Nuevo diccionario de obras visitadas");
        } else {
            this.visitTimes.clear();
            App.getLogger().log(VisitTracker.class, "Limpieza del diccionario de obras existente");
        }

        // reset clears tag but leaves lastEvent untouched.
        this.tag = null;
        // Fetches the manager now if it is not yet cached; otherwise this reassigns the same
        // object.
        this.wifiManager = getWifiManager();
    }

    public void onMessage(String section) {
    }

    public synchronized void onSpeakerVisit(Speaker s) {
    }

    public void onSpeakerLeave(Speaker s) {
    }

    public <T> void registerClass(Class<T> type) {
    }
}
