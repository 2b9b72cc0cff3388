package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        AppRun.load((m, c, h) -> m.loadSurveys("NO_CODE", c, h, false));

        assertEquals(link, open().getLastLoadedUrl());
    }

    @Test
    public void withNoSurveyLoadedItFetchesItFirst() throws Exception {
        ShadowWebView web = open();
        assertNull(web.getLastLoadedUrl());

        AppRun.runUntil(() -> web.getLastLoadedUrl() != null);
        assertEquals(link, web.getLastLoadedUrl());
    }
}
