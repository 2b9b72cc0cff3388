package library.version;

/**
 * Gives the user agent built from the library versions known to the app.
 */
public interface HeartBeatInfo {

   /**
    * Each known library contributes its "name/version" form.
    */
   String getUserAgent();
}
