/*
 * Checks that the surveys screen loads the survey page into its WebView, reading the last URL that
 * the Robolectric shadow recorded. The expected link is built from AppRun's backend URL in setUp.
 * The tests cover a survey loaded before the screen opens, the fragment detached and attached
 * again, a screen that must fetch the survey itself, and a backend that cannot be reached.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SurveysActivityTest {

    private String link;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        link = AppRun.backend.url().replace("/v1", "/encuesta/valoracion");
    }

    private ShadowWebView open() {
        SurveysActivity activity = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.surveysdetail_webview));
    }

    @Test
    public void showsTheLoadedSurveyPage() throws Exception {
        // AppRun.load calls loadSurveys with "NO_CODE" and false before the activity exists. The
        // first URL the screen shows therefore comes from a survey that is already loaded.
        AppRun.load((m, c, h) -> m.loadSurveys("NO_CODE", c, h, false));

        assertEquals(link, open().getLastLoadedUrl());
    }

    @Test
    public void aNewViewOfTheSurveyLoadsThePageAgain() throws Exception {
        AppRun.load((m, c, h) -> m.loadSurveys("NO_CODE", c, h, false));
        SurveysActivity activity = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment survey = fragments.findFragmentById(R.id.surveys_fragment);

        // Detaching and attaching again destroys and recreates the fragment's view. The WebView
        // found afterwards is new and must be given the page again.
        fragments.beginTransaction().detach(survey).commitNow();
        fragments.beginTransaction().attach(survey).commitNow();

        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.surveysdetail_webview)).getLastLoadedUrl());
    }

    @Test
    public void withNoSurveyLoadedItFetchesItFirst() throws Exception {
        ShadowWebView web = open();
        // Right after building, nothing is loaded yet. The URL only appears once the fetch the
        // screen starts has returned.
        assertNull(web.getLastLoadedUrl());

        AppRun.runUntil(() -> web.getLastLoadedUrl() != null);
        assertEquals(link, web.getLastLoadedUrl());
    }

    @Test
    public void whenNoSurveyCanBeLoadedItSaysSo() throws Exception {
        String url = System.getProperty("eventccn.backend.url");
        // The property is changed only while the screen is built and the toast awaited. It is
        // restored before the asserts, so a failing assert cannot leave it changed.
        System.setProperty("eventccn.backend.url", "http://127.0.0.1:9/v1");
        ShadowWebView web;
        try {
            web = open();
            AppRun.runUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            System.setProperty("eventccn.backend.url", url);
        }

        assertEquals("No hay ninguna encuesta disponible.", ShadowToast.getTextOfLatestToast());
        // When no survey is available, the WebView is never given a URL.
        assertNull(web.getLastLoadedUrl());
    }
}
