package es.midetec.eventccn;

public final class BuildConfig {
    public static final String WONDERPUSH_SENDER_ID = "YOUR_WONDERPUSH_SENDER_ID";
}
