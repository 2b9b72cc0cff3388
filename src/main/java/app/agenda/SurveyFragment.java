/*
 * Loads the survey link that ServiceManager holds for the config's appId into a WebView with
 * JavaScript and DOM storage turned on, keeping the spinner on until the page reports progress 100
 * and showing a toast on load errors. When no survey is held yet, the resume schedules a
 * non-forced survey load 450 ms later and passes itself to ServiceManager. mHandler, handed out by
 * getHandler, runs loadSurvey on any message until destroyed is set; loadSurvey repeats the
 * WebView setup, or shows an error toast if there is still no survey. started gates the setup per
 * view and is cleared in onDestroyView.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.crash.CrashHandler;
import app.device.ToastUtil;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.widget.SpinnerFragment;

import java.util.HashMap;

/**
 * Shows the app's survey link in a WebView. Setup happens once per view.
 */
public class SurveyFragment extends SpinnerFragment implements HandlerHolder, AdapterListener {

    /**
     * Set after super.onDestroy; handler messages arriving afterwards do nothing.
     */
    public boolean destroyed = false;
    /**
     * True once the current view's WebView has been set up.
     */
    public boolean started;

    public SurveyFragment(){
        App.getLogger().log(SurveyFragment.class, "RoomDetailSwipeFragment creado");
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                loadSurvey();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup parent   = (ViewGroup) inflater.inflate(R.layout.fragment_survey, container, false);
        // The fragment shows the view that SpinnerFragment.onCreateView returns when given the
        // inflated survey layout as its container.
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view has a new WebView, which the next resume configures and loads.
        started = false;
    }

    public void onResume()
    {
        super.onResume();
        // Only the first resume of each view configures and loads the WebView. Later resumes
        // leave the page as it is.
        if (started) return;

        started = true;


        View view = getView();
        // Stays empty, so loadUrl adds no headers.
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        WebView webview = view.findViewById(R.id.surveysdetail_webview);


        boolean refresh = false;

        // A null survey means none is loaded yet; refresh then schedules the load below.
        if(App.getService(ServiceManager.class).getSurvey(App.getService(AppSession.class).getConfig().appId) != null) {

            try {

                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setDomStorageEnabled(true);

                // The spinner stays on until the chrome client sees progress 100.
                setRefreshing(true);

                final Activity activity = getActivity();

                webview.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // WebView progress runs from 0 to 100.
                        if (progress == 100) setRefreshing(false);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Every load error reported through this callback shows its own toast.
                        ToastUtil.showLong(activity, getString(R.string.error_survey_load));
                    }
                });
                webview.loadUrl(App.getService(ServiceManager.class).getSurvey(App.getService(AppSession.class).getConfig().appId).link, extraHeaders);

            } catch (Exception ex) {
                App.getLogger().log(SurveyFragment.class, "Error cargando survey: " + ex.getMessage());
                // Failures are logged and reported.
                CrashHandler.reportThrowable(ex);
            }
        }
        else {
            refresh = true;
        }

        if (refresh) {
            // After 450 ms the spinner is turned on, then surveys are requested with forceRefresh
            // false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.getLogger().log(SpeakersListFragment.class, "Iniciando carga de obras populares");
                    setRefreshing(true);
                    App.getService(ServiceManager.class).loadSurveys(App.getService(AppSession.class).getConfig().appId, getActivity(), SurveyFragment.this, false);
                }
            }, 450);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void loadSurvey() {
        if(App.getService(ServiceManager.class).getSurvey(App.getService(AppSession.class).getConfig().appId) != null) {

            try {
                // Reads the WebView from the current view, so this needs the fragment's view to
                // exist.
                WebView webview = getView().findViewById(R.id.surveysdetail_webview);

                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setDomStorageEnabled(true);

                setRefreshing(true);

                final Activity activity = getActivity();


                webview.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // Activity progress runs from 0 to 10000, so WebView progress 50 becomes
                        // 5000.
                        activity.setProgress(progress * 100);
                        if (progress == 100) setRefreshing(false);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        ToastUtil.showLong(activity, getString(R.string.error_survey_load));
                    }
                });
                webview.loadUrl(App.getService(ServiceManager.class).getSurvey(App.getService(AppSession.class).getConfig().appId).link);

            } catch (Exception ex) {
                App.getLogger().log(SurveyFragment.class, "Error cargando survey: " + ex.getMessage());
                CrashHandler.reportThrowable(ex);
            }
        }
        else {

            // Shown when the survey is still missing when the handler fires.
            ToastUtil.showLong(getActivity(), getString(R.string.error_surve));

        }

    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }
}
