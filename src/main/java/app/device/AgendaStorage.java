/*
 * Persists an Agenda as JSON in a file under the app base path, one file per uri string placed
 * into a name pattern. load reads the whole file, parses it with Gson, and falls back to a new
 * Agenda on a missing file or any failure. It also makes sure the chats map holds an entry under
 * Configuration.noId. save creates the base directory if needed, overwrites the file with the Gson
 * output and reports success as a boolean. getFile and getDataDir build paths in the cache and
 * private "Data" directories, separate from the agenda file.
 */
package app.device;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.Agenda;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;

public final class AgendaStorage {

    public static final String agendaFilePattern;

    static {
        // %1$s is replaced by the uri verbatim, so uri "abc" gives the base path followed by
        // "customagendaabc.dat".
        agendaFilePattern = App.getBasePath() + "customagenda" + "%1$s" + ".dat";
    }

    /**
     * Resolves a name inside the app cache directory without checking that the file exists.
     */
    public static File getFile(Context context, String file) {
        String path = context.getCacheDir().getPath();
        return new File(path + File.separator + file);
    }

    public static Agenda load(String uri) {
        Agenda agenda = null;
        File f = new File(String.format(agendaFilePattern, uri));
        FileInputStream fi = null;
        InputStreamReader ir = null;
        BufferedReader r = null;

        if (f.exists()) {
            try {
                fi = new FileInputStream(f);
                ir = new InputStreamReader(fi);
                r = new BufferedReader(ir);

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // readLine strips line endings, so each one is put back; Gson ignores the
                    // whitespace between tokens either way.
                    builder.append(line).append("\n");
                }
                Gson gson = new Gson();
                // Gson returns null for empty input, so an empty file ends in the null check below
                // and yields a fresh Agenda.
                agenda = gson.fromJson(builder.toString(), new TypeToken<Agenda>() {
                }.getType());

            } catch (Exception e) {
                // Any exception, malformed JSON included, is reported and swallowed, leaving
                // agenda null so a default is returned instead.
                CrashHandler.reportThrowable(e);
                App.getLogger().log(AgendaStorage.class, "Error cargando my agenda.");
            } finally {
                // Readers are closed in reverse order of opening, and close errors are ignored
                // because the data has already been read.
                if (r != null)
                    try {
                        r.close();
                    } catch (IOException e) {
                    }
                if (ir != null)
                    try {
                        ir.close();
                    } catch (IOException e) {
                    }
                if (fi != null)
                    try {
                        fi.close();
                    } catch (IOException e) {
                    }
            }
        }
        if (agenda == null)
            agenda = new Agenda();
        // Callers always get at least one chat group: an agenda with no chats, loaded or new, gets
        // an empty ordered map keyed by Configuration.noId.
        if (agenda.chats.isEmpty()) {
            agenda.chats.put(Configuration.noId, new LinkedHashMap<>());
        }

        return agenda;
    }

    public static boolean save(String uri, Agenda agenda) {

        boolean saved = true;

        File basePath = new File(App.getBasePath());
        if (!basePath.exists()) {
            // If the directory cannot be created, saved turns false and the write is skipped
            // entirely.
            saved = basePath.mkdirs();
        }

        if (saved) {

            FileOutputStream fo = null;
            OutputStreamWriter ow = null;

            try {
                // Append mode is false, so each save truncates and replaces the previous file.
                fo = new FileOutputStream(String.format(agendaFilePattern, uri), false);
                ow = new OutputStreamWriter(fo);
                Gson gson = new Gson();
                String json = gson.toJson(agenda, new TypeToken<Agenda>() {
                }.getType());
                ow.write(json);
            } catch (Exception e) {
                CrashHandler.reportThrowable(e);
                App.getLogger().log(AgendaStorage.class, "Error guardando my agenda.");
                saved = false;
            } finally {
                if (ow != null)
                    try {
                        // Closing the writer flushes the buffered JSON. Without it the file can
                        // stay empty or be cut short, so a failure here fails the save.
                        ow.close();
                    } catch (IOException e) {
                        saved = false;
                    }
                if (fo != null)
                    try {
                        // OutputStreamWriter.close already closes this stream, so this close
                        // matters mainly when the writer was never created.
                        fo.close();
                    } catch (IOException e) {
                    }
            }
        }
        return saved;
    }

    /**
     * getDir creates the private "Data" directory if missing; its File is turned into its path
     * string by concatenation.
     */
    public static String getDataDir() {
        return "" + App.getService(Context.class).getDir("Data", Context.MODE_PRIVATE);
    }
}
