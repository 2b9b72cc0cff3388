/*
 * Turns Android Intents into background HTTP posts: enqueue reads the action and extras, builds
 * string key/value entries for that action and starts a RequestTask. The task posts the entries
 * off the main thread and, in onPostExecute, hands the ServerResponse to
 * ServiceManager.dispatchResponse. The tasks list is the shared state: enqueue adds each task
 * before executing it, onPostExecute removes it when done, stop cancels running ones and empties
 * it, and isBusy reports whether any remain. A missing or unmatched action is only logged.
 */
package app.service;

import android.content.Intent;
import android.os.AsyncTask;

import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.core.util.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import app.net.ServerResponse;
import settings.FeatureToggle;

/**
 * Starts one RequestTask per recognised action. Access to tasks is synchronized on the list
 * because it is changed from enqueue, onPostExecute and stop.
 */
public class ApiService {
  /**
   * Holds every task that enqueue started and that has neither finished through onPostExecute nor
   * been dropped by stop; its size is what isBusy reports. Other code touching this public list
   * should lock on it as this class does.
   */
  public final List<RequestTask> tasks = new ArrayList<RequestTask>();
  /**
   * Constructor.
   */
  public ApiService() {
    App.getLogger().log(ApiService.class, "AggregatedDataService creado");
  }
  /**
   * Decode Intent informations.
   *
   * @param intent Intent
   */
  public void enqueue(Intent intent) {
    App.getLogger().log(this, "Intent capturado");
    String uuid = null;
    String action = null;
    String lastSegment = null;
    // Each extra is read only when the intent is non-null, so a null intent leaves action, uuid
    // and lastSegment null and ends in the null-action branch.
    if (intent != null && intent.getAction() != null) {
      action = intent.getAction();
    }
    if (intent != null && intent.hasExtra("uuid")) {
      // Any stored type is accepted for uuid because it is turned into text with toString.
      uuid = intent.getExtras().get("uuid").toString();
    }
    if (intent != null && intent.hasExtra("lastSegment")) {
      // lastSegment is cast, so it must be stored as a String; any other type throws
      // ClassCastException here.
      lastSegment = (String) intent.getExtras().get("lastSegment");
    }
    // Without an action no task is created, so isBusy is unaffected.
    if (action == null) {
      App.getLogger().log(this, "Acci\u00f3n nula: " + action);
    } else if (action.equals("getSecurityToken")) {
      RequestTask task = new RequestTask();
      // The task is registered before execute, so stop can reach it and
      // onPostExecute finds it to remove.
      synchronized (tasks) {
        tasks.add(task);
      }
      // The entries go in as a raw SimpleEntry array that fills the varargs of doInBackground, in
      // the order written here.
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getFullAgendas")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getSpeakers")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getChatsAgenda")) {
      // These branches dereference intent without a null check, which holds because a non-null
      // action can only come from a non-null intent.
      String id = intent.getExtras().getString("id");
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      // Here the combined id,dia_id entry carries only the id, with no day part, unlike
      // getChatSpeakers and getAgendaChatsByDay.
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("id", id),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("id,dia_id", id),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getSpeakerChats")) {
      String id = intent.getExtras().getString("id");
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("id,dia_id", id),
          new AbstractMap.SimpleEntry<String, String>("id", id),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getChatSpeakers")) {
      String id = intent.getExtras().getString("id");
      String dia = intent.getExtras().getString("dia_id");
      // id must contain a hyphen: the second hyphen-separated part becomes the id entry, and an id
      // without one makes idSplit[1] throw ArrayIndexOutOfBoundsException.
      String[] idSplit = id.split("-");
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("id,dia_id", id + "," + dia),
          new AbstractMap.SimpleEntry<String, String>("id", idSplit[1]),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getAgendaChatsByDay")) {
      // Both the separate id and dia_id entries and their joined form are sent; id "5" and dia_id
      // "2" give id,dia_id "5,2".
      String dia = intent.getExtras().getString("dia_id");
      String id = intent.getExtras().getString("id");
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("id", id),
          new AbstractMap.SimpleEntry<String, String>("dia_id", dia),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("id,dia_id", id + "," + dia),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getAgendas")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getSalas")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getSponsors")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getEncuestas")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getInfo")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getBanners")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("sendQuestion")) {
      // sendQuestion takes six extras, each read with getString and sent under its own key next to
      // the common entries.
      String titulo = intent.getExtras().getString("titulo");
      String pregunta = intent.getExtras().getString("pregunta");
      String sala_id = intent.getExtras().getString("sala_id");
      String sala_nombre = intent.getExtras().getString("sala_nombre");
      String pid = intent.getExtras().getString("pid");
      String pres = intent.getExtras().getString("pres");
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("titulo", titulo),
          new AbstractMap.SimpleEntry<String, String>("pregunta", pregunta),
          new AbstractMap.SimpleEntry<String, String>("sala_id", sala_id),
          new AbstractMap.SimpleEntry<String, String>("sala_nombre", sala_nombre),
          new AbstractMap.SimpleEntry<String, String>("pid", pid),
          new AbstractMap.SimpleEntry<String, String>("pres", pres),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else if (action.equals("getAnswers")) {
      RequestTask task = new RequestTask();
      synchronized (tasks) {
        tasks.add(task);
      }
      task.execute(new AbstractMap.SimpleEntry[]{
          new AbstractMap.SimpleEntry<String, String>("uuid", uuid),
          new AbstractMap.SimpleEntry<String, String>("command", action),
          new AbstractMap.SimpleEntry<String, String>("idioma",
              App.getService(FeatureToggle.class).getLanguage()),
          new AbstractMap.SimpleEntry<String, String>("lastSegment", lastSegment)
      });
    } else {
      // Any other action is logged and dropped without creating a task.
      App.getLogger().log(this, "Acci\u00f3n desconocida: " + action);
    }
  }
  /**
   * Cancel all request tasks pending to complete.
   */
  public void stop() {
    App.getLogger().log(this, "Limiando tareas pendientes");
    // Holding the lock keeps enqueue and onPostExecute from changing the list while it is walked,
    // which would otherwise throw ConcurrentModificationException.
    synchronized (tasks) {
      for (RequestTask task : tasks) {
        // Only RUNNING tasks are cancelled. A PENDING task is not cancelled, only removed from the
        // list; FINISHED ones need nothing.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
          // cancel(true) also interrupts the worker thread. AsyncTask then calls onCancelled
          // instead of onPostExecute, so no response is dispatched for this task.
          task.cancel(true);
        }
      }
      // Clearing after the loop, not inside it, avoids changing the list during iteration.
      tasks.clear();
    }
  }
  /**
   * @return True if exist request task pendind to complete.
   */
  public boolean isBusy() {
    // A task counts until onPostExecute removes it or stop clears the list.
    if (tasks.size() > 0) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Tarea para ejecutar la operación y enviar la respuesta del servidor al servicio principal.
   */
  public class RequestTask extends AsyncTask<AbstractMap.SimpleEntry<String, String>,
      Integer, ServerResponse> {
    /**
     * Constructor.
     */
    public RequestTask() {
      // Each new task sets a CrashHandler as the default uncaught exception handler for the whole
      // process, replacing any earlier default; it is not limited to this task's thread.
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(RequestTask.class));
    }
    @Override
    public ServerResponse doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
      // Runs on a background thread. All entries are posted to one endpoint, the backend address
      // set in the system property "eventccn.backend.url" or by default the event's own.
      return HttpRequest.postRequest(System.getProperty("eventccn.backend.url", "https://backend.example/v1"), params);
    }
    /**
     * Runs on the main thread once doInBackground returns, and only for tasks that were not
     * cancelled.
     */
    @Override
    public void onPostExecute(ServerResponse result) {
      super.onPostExecute(result);
      //Enviar los resultados al servicio principal.
      App.getService(ServiceManager.class).dispatchResponse(result);
      synchronized (tasks) {
        // The task may already be gone if stop cleared the list while it was
        // pending.
        if (tasks.contains(this)) {
          tasks.remove(this);
        }
      }
    }
  }
}
