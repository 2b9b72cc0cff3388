/*
 * Rebuilds three configuration strings from native code and also holds a shared no-id marker and
 * two enums for chat and agenda kinds. Each string comes from joining two halves returned by
 * native methods in the security-lib library, then Base64-decoding the result into text. The
 * library is loaded in the static block, so the native getters only resolve once the class is
 * initialised. Each public decode method creates a throwaway instance to reach them.
 */
package es.midetec.eventccn.core;

import android.util.Base64;

import es.midetec.eventccn.App;

public final class Configuration {

    static {
        System.loadLibrary("security-lib");
    }


    /**
     * The two halves are joined before decoding because they form a single Base64 text. Any
     * failure is logged and an empty string is returned, so callers cannot tell a failure from
     * empty content.
     */
    public static final String decodeCs() {
        String decoded = "";
        try {
            Configuration conf = new Configuration();
            String txt = conf.getCS1() + conf.getCS2();
            byte[] data = Base64.decode(txt, Base64.DEFAULT);
            decoded = new String(data);
        } catch (Exception e1) {
            App.getLogger().error(Configuration.class.toString(), e1.getMessage() + e1.getStackTrace());
        }
        return decoded;
    }

    public static final String decodeCi() {
        String decoded = "";
        try {
            Configuration conf = new Configuration();
            String txt = conf.getCI1() + conf.getCI2();
            byte[] data = Base64.decode(txt, Base64.DEFAULT);
            decoded = new String(data);
        } catch (Exception e1) {
            App.getLogger().error(Configuration.class.toString(), e1.getMessage() + e1.getStackTrace());
        }
        return decoded;
    }

    /**
     * Last result of decodeMs. It is reset to empty at the start of each call, so it stays empty
     * if decoding fails.
     */
    public static String decodedMs;

    public static final String decodeMs() {
        decodedMs = "";
        try {
            Configuration conf = new Configuration();
            String txt = conf.getMS1() + conf.getMS2();
            byte[] data = Base64.decode(txt, Base64.DEFAULT);
            decodedMs = new String(data);
        } catch (Exception e1) {
            App.getLogger().error(Configuration.class.toString(), e1.getMessage() + e1.getStackTrace());
        }
        return decodedMs;
    }

    private native String getCS1();

    private native String getCS2();

    private native String getCI1();

    private native String getCI2();

    private native String getMS1();

    private native String getMS2();

    public final static Integer noId = -1;

    public static enum ChatType {
        Unknown,
        Agenda,
        Speaker,
        MyAgenda
    };

    public static enum AgendaType {
        Unknown,
        Standard,
        Custom
    };
}
