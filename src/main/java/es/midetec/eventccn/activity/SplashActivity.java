/*
 * Shows a progress wheel while a chain of server loads runs, then opens MenuActivity or shows why
 * it cannot. Two loops share state. progressRunnable ticks on the main thread, adding 2 to
 * progress until it reaches 360. runLoadStep, fed by messageHandler with the name of each finished
 * call, starts the next load or records a loadError. The wheel stops only once loadEnded is set,
 * progress is 360 and ApiService is not busy. It then shows the error toast, or, after root and
 * emulator checks, starts MenuActivity with the incoming extras. finished, set in onDestroy, stops
 * both loops.
 */
package es.midetec.eventccn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.snail.antifake.jni.EmulatorDetectUtil;

import app.device.NetworkUtil;
import app.device.ToastUtil;
import app.device.VisitTracker;
import app.service.ApiService;
import app.service.ServiceManager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;
import es.midetec.eventccn.core.widget.ProgressWheel;

import security.Bootstrapper;
import app.session.AppSession;
import app.session.HandlerHolder;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseFragmentActivity implements HandlerHolder {

    //region Process
    public ProgressWheel progressWheel;

    /**
     * Set in onDestroy. Both progressRunnable and messageHandler check it and stop.
     */
    public boolean finished;

    public int progress = 0;
    public Bootstrapper rootDetector;
    /**
     * Stays NONE unless a step fails. progressRunnable reads it only after loading has ended and
     * the wheel is full.
     */
    public ErroresLanzamiento loadError = ErroresLanzamiento.NONE;

    public boolean loadEnded;
    /**
     * 100 ms per tick while loading; every end of the chain lowers it to 15 ms. Going from 0 to
     * 360 takes 180 ticks: 18 s at 100 ms, or 2.7 s at 15 ms.
     */
    public long progressDelay = 100;
    /**
     * Set from EmulatorDetectUtil.a before the chain starts and again just before MenuActivity
     * would open. The getSponsors step turns a true value into EMULED.
     */
    public boolean emulated = false;
    public final Handler progressHandler = new Handler();
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // After onDestroy the runnable returns without reposting itself, which ends the loop.
            if (finished) return;

            // do the real incrementing:
            if (progress < 360) {
                progress += 2;
                progressWheel.setProgress(progress);
            }

            // check termination:
            boolean busy = App.getService(ApiService.class).isBusy();


            // finished:
            if (loadEnded && progress == 360 && !busy) {
                if (loadError != ErroresLanzamiento.NONE) {
                    switch (loadError) {
                        case ERROR_CARGA_DATOS:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_cargamuseos));
                            break;
                        case PLIST_BILLING:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_plistbilling));
                            break;
                        case SETUP_BILLING:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_setupbilling));
                            break;
                        case SIN_CONEXION:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_conexion));
                            break;
                        case ROOTED:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_rooted));
                            break;
                        case EMULED:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_emuled));
                            break;
                        case WRONG_SIGNATURE:
                            ToastUtil.showLong(getApplicationContext(), getString(R.string.app_no_original));
                            break;
                        case UNKNOWN:
                        default:
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_unknown));
                            break;
                    }

                } else {
                    // A rooted result here shows a toast and leaves the splash open. Nothing is
                    // reposted, so the flow stops at this point.
                    if (rootDetector.isRooted()) {
                        ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_rooted));

                    } else {
                        emulated = EmulatorDetectUtil.a(SplashActivity.this);

                        Bundle bundle = getIntent().getExtras();
                        Intent iPost = new Intent(SplashActivity.this, MenuActivity.class);

                        // Extras from the launching intent, such as a notification's, are passed
                        // on so MenuActivity can read them.
                        if (bundle != null)
                            iPost.putExtras(bundle);

                        if (emulated) {
                            ToastUtil.showLong(SplashActivity.this, getString(R.string.load_error_emuled));
                        } else {
                            startActivity(iPost);
                            // Finishing means Back from the menu does not return to the splash.
                            finish();
                        }

                    }
                }
            } else
                progressHandler.postDelayed(this, progressDelay);
        }
    };
    //endregion
    //region Loading checks
    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler(Looper.myLooper()) {
        // The handler is bound to Looper.myLooper(), the main looper at construction. A null
        // message or null obj becomes "UNKNOWN", which matches no step and falls through to the
        // final data check.
        public void handleMessage(Message msg) {
            if (!finished) {
                Object obj = null;

                if (msg != null && msg.obj != null)
                    obj = msg.obj;

                runLoadStep(obj == null ? "UNKNOWN" : obj.toString());
            }
        }
    };

    public SplashActivity() {
        super();
        App.getLogger().log(SplashActivity.class, "SplashActivity creado");
    }

    /**
     * Drives the load chain. Each step name is the callback that finished, and it starts the next
     * load. Every failure sets loadError, sets loadEnded and speeds the wheel to 15 ms.
     */
    public final void runLoadStep(String step) {
        // Root and network are checked before every step, so a failure at any point ends the
        // chain.
        if (rootDetector.isRooted()) {
            loadError = ErroresLanzamiento.ROOTED;
            loadEnded = true;
            progressDelay = 15;
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            loadError = ErroresLanzamiento.SIN_CONEXION;
            loadEnded = true;
            progressDelay = 15;
            return;
        }

        // This needs a loaded config, because getConfig() is dereferenced on every step.
        String appId = App.getService(AppSession.class).getConfig().appId;
        String token = App.getService(ServiceManager.class).getToken();

        // "FIRST" comes from onResume and starts the chain with the token request, which is the
        // only step that does not need a token.
        if (step.equals("FIRST")) {
            App.getLogger().log(SplashActivity.class, "Lanzando carga de token");
            App.getService(ServiceManager.class).loadSecurityToken(appId, this, this);
        } else if (token != null && step.equals("getSecurityToken")) {
            App.getLogger().log(SplashActivity.class, "Lanzando precarga de sec check");
            if (App.getService(App.class).isBeaconEnabled())
                App.getService(ServiceManager.class).checkSecurity(appId, this, this);
            else {
                loadError = ErroresLanzamiento.WRONG_SIGNATURE;
                loadEnded = true;
                progressDelay = 15;
            }
        } else if (token != null && step.equals("getCheckSecurity")) {
            App.getLogger().log(SplashActivity.class, "Lanzando precarga de speakers");
            App.getService(ServiceManager.class).loadSpeakers(appId, this, this, false);
        } else if (token != null && step.equals("getSpeakers")) {
            App.getLogger().log(SplashActivity.class, "Precarga de speakers finalizada. Lanzando precarga de chats");
            if (App.getService(App.class).isBeaconActive())
                App.getService(ServiceManager.class).loadFullAgendas(appId, this, this);
            else {
                loadError = ErroresLanzamiento.WRONG_SIGNATURE;
                loadEnded = true;
                progressDelay = 15;
            }
        } else if (token != null && step.equals("getFullAgendas")) {
            App.getLogger().log(SplashActivity.class, "Precarga de agendas finalizada. Lanzando precarga de sponsors");
            if (App.getService(App.class).isBeaconSupported())
                App.getService(ServiceManager.class).loadSponsors(appId, this, this, false);
            else {
                loadError = ErroresLanzamiento.WRONG_SIGNATURE;
                loadEnded = true;
                progressDelay = 15;
            }
        } else if (token != null && step.equals("getSponsors")) {
            App.getLogger().log(SplashActivity.class, "Precarga de agendas finalizada. Lanzando precarga de sponsors");
            if (emulated) {
                loadError = ErroresLanzamiento.EMULED;
                loadEnded = true;
                progressDelay = 15;
            } else
                App.getService(ServiceManager.class).loadBanners(appId, this, this, false);
        } else if (token != null && step.equals("getBanners")) {
            App.getLogger().log(SplashActivity.class, "Precarga de banners finalizada. Lanzando precarga de info");
            App.getService(ServiceManager.class).loadInfo(appId, this, this, false);
        } else if (token != null && step.equals("getInfo")) {
            App.getLogger().log(SplashActivity.class, "Precarga de info finalizada. Lanzando precarga de salas");
            App.getService(ServiceManager.class).loadRooms(appId, this, this);
        } else if (token != null && step.equals("getSalas")) {
            App.getLogger().log(SplashActivity.class, "Precarga de salas finalizada. Lanzando precarga de answers");
            App.getService(ServiceManager.class).loadAnswers(appId, this, this, false);
        } else if (!(token != null && App.getService(ServiceManager.class).getSpeakers(appId) != null &&
                !App.getService(ServiceManager.class).getPublicAgendas(appId).isEmpty() && App.getService(ServiceManager.class).getSponsors(appId) != null)) {

            loadError =
                    // required data missing
                    ErroresLanzamiento.ERROR_CARGA_DATOS;

            loadEnded = true;
            progressDelay = 15;
        } else { // successful termination

            // Success leaves loadError at NONE, so progressRunnable goes on to the root and
            // emulator checks.
            loadEnded = true;
            progressDelay = 15;
        }


    }

    /**
     * Launch outcomes. Every value except NONE selects a toast in progressRunnable, and UNKNOWN
     * shares the default branch.
     */
    public enum ErroresLanzamiento {
        NONE,
        UNKNOWN,
        SIN_CONEXION,
        ERROR_CARGA_DATOS,
        SETUP_BILLING,
        PLIST_BILLING,
        ROOTED,
        EMULED,
        WRONG_SIGNATURE
    }

    //endregion
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        App.getService(VisitTracker.class).registerClass(getClass());
        // Built here because onResume calls runLoadStep, which uses it at once.
        rootDetector = new Bootstrapper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // finished is set first so a tick or message already queued is ignored, and
        // removeCallbacks drops pending ticks.
        finished = true;
        if (progressHandler != null)
            progressHandler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getService(App.class).onActivityPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(true);

        progressWheel = findViewById(R.id.splash_progress);
        // A tick still pending from before the pause is dropped, so one loop runs.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        // Once loading has ended, a later resume restarts only the wheel, not the chain. While a
        // chain is still running, a new resume starts another chain from FIRST.
        if (!loadEnded) {
            emulated = EmulatorDetectUtil.a(this);
            runLoadStep("FIRST");
        }
    }

    @Override
    public Handler getHandler() {
        return messageHandler;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


}
