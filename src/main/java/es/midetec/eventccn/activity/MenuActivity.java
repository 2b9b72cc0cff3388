/*
 * Hosts the main menu fragment and runs background checks while the menu is alive. On the first
 * resume that finds a loaded config, it posts two delayed loads on main-thread Handlers: agenda
 * chats and surveys after 500 ms, and system security after 2000 ms. It then either subscribes to
 * push notifications or forwards notification extras to BeaconMessageActivity. The activity is
 * passed to ServiceManager as a HandlerHolder whose handler closes the task when a
 * getSystemSecurity message reports arg1 0. onCreate also schedules a check every 55 s that renews
 * an expired token and closes the task when isRooted() reports true; onDestroy cancels it.
 */
package es.midetec.eventccn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.snail.antifake.jni.EmulatorDetectUtil;
import com.wonderpush.sdk.WonderPush;

import app.agenda.MenuFragment;
import app.device.ToastUtil;
import app.device.VisitTracker;
import app.service.ServiceManager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import security.Bootstrapper;
import app.session.AppSession;
import app.session.HandlerHolder;

public class MenuActivity extends BaseFragmentActivity implements HandlerHolder {

    /**
     * Set on the first resume that has a config, so the delayed loads and the notification
     * handling run once per instance.
     */
    public boolean resumed = false;
    /**
     * Set in onDestroy; after that, messageHandler drops every message.
     */
    public boolean finished;


    //region Cargas diferidas
    public Handler delayedLoadHandler = new Handler();
    public Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs 500 ms after the first resume. It reads the current app each time, so it
            // depends on the onResume check that getConfig() is not null.
            App.getService(ServiceManager.class).loadMyAgendaChats(App.getService(AppSession.class).getConfig().appId, MenuActivity.this, null, false);

            App.getService(ServiceManager.class).loadSurveys(App.getService(AppSession.class).getConfig().appId, MenuActivity.this, null, false);

        }
    };
    public Handler delayedPromoHandler = new Handler();
    /**
     * Posted 2000 ms after the first resume. Like loadRunnable, it reads getConfig().appId only
     * when it runs.
     */
    public Runnable loadConfigRunnable = new Runnable() {

        @Override
        public void run() {
            App.getService(ServiceManager.class).loadSystemSecurity(App.getService(AppSession.class).getConfig().appId, MenuActivity.this, null);
        }
    };
    //endregion

    //region Comprobación SystemSecurity

    public final void exitIfNotOriginal(boolean loadFailed) {
        // Only true closes anything: a toast is shown and finishAndRemoveTask ends this activity
        // and removes its task. false does nothing.
        if (loadFailed) {
            ToastUtil.showLong(this, getString(R.string.app_no_original));
            this.finishAndRemoveTask();
        }
    }

    /**
     * Milliseconds: the first check runs 55000 ms after onCreate, and later checks follow every
     * 55000 ms.
     */
    private static final int TIMEOUT = 55000;
    public ScheduledFuture<?> refreshTask;
    public final Runnable periodicCheck = new Runnable() {
        public void run() {
            // compareTo <= 0 means the expiry is now or already past, so an expiry equal to the
            // current instant also triggers a reload.
            if (App.getService(ServiceManager.class).getTokenExpiration().compareTo(new Date()) <= 0) {
                App.getService(ServiceManager.class).loadSecurityToken(App.getService(AppSession.class).getConfig().appId, MenuActivity.this, null);
            }

            // Runs on a scheduler thread, not the main thread, and builds a fresh Bootstrapper on
            // each pass.
            Bootstrapper rootDetector = new Bootstrapper(MenuActivity.this);
            if (rootDetector.isRooted()) {
                ToastUtil.showLong(MenuActivity.this, MenuActivity.this.getString(R.string.load_error_rooted));
                MenuActivity.this.finishAndRemoveTask();
            }

        }
    };

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!finished) {
                // Only messages whose obj reads "getSystemSecurity" are acted on. arg1 == 0 counts
                // as a failed load and closes the task; any other arg1 leaves it open.
                if ((msg != null) && ("getSystemSecurity".equals(msg.obj.toString()))) {
                    exitIfNotOriginal(msg.arg1 == 0);
                }
            }
        }
    };
    //endregion
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(0);

    public MenuActivity() {
        super();
        App.getLogger().log(MenuActivity.class, "MenuActivity creado");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_menuvisita);


        // carga del fragment que contiene el menu de acciones
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.menuvisita_frame, MenuFragment.newInstance(false));
        ft.commit();

        App.getService(VisitTracker.class).registerClass(getClass());

        // The future is kept so that onDestroy can cancel the repeating check.
        refreshTask = scheduler.scheduleAtFixedRate(periodicCheck, TIMEOUT, TIMEOUT, TimeUnit.MILLISECONDS);


    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so a message already queued on messageHandler is ignored once
        // destruction begins.
        finished = true;


        // cancel(true) stops future runs and interrupts a run in progress. Without it, the check
        // would keep firing after the activity is gone.
        this.refreshTask.cancel(true);


        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getService(App.class).onActivityPaused(false);

        // comprobación de emulador
        if (EmulatorDetectUtil.a(this)) {
            ToastUtil.showLong(this, getString(R.string.load_error_emuled));
            this.finishAndRemoveTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);

        // Without a config the delayed runnables have no appId to read, so the screen closes
        // before anything is scheduled.
        if (App.getService(AppSession.class).getConfig() == null) {
            finish();
            return;
        }

        // Later resumes, such as returning from another screen, skip the loads and the
        // notification handling.
        if (resumed) return;
        resumed = true;

        delayedLoadHandler.postDelayed(loadRunnable, 500);
        delayedPromoHandler.postDelayed(loadConfigRunnable, 2000);


        // Opens the beacon message screen when launched from a notification
        if (getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("Notification")) {
            WonderPush.subscribeToNotifications(true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("tituloTienda", getIntent().getExtras().getString("tituloTienda"));
            bundle.putString("mensajeTienda", getIntent().getExtras().getString("mensajeTienda"));
            Intent iPost = new Intent(getApplicationContext(), BeaconMessageActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started through the
            // application context rather than through this activity.
            iPost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            iPost.putExtras(bundle);
            getApplicationContext().startActivity(iPost);
        }

    }

    @Override
    public Handler getHandler() {
        return messageHandler;
    }

}
