/*
 * Opens the sponsor detail screen for sponsors of the loaded event and checks the page its view
 * pager shows. It covers the name, the description, the web icon and the browser intent it starts,
 * the page after the activity is recreated, and the drawer menu. A sponsor is chosen by storing it
 * as AppSession's selected sponsor before the activity is built, so open and the recreation test
 * both set it first. The page is reached through the pager adapter's instantiateItem at the
 * current item and cast to SponsorDetailFragment.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.agenda.SponsorDetailFragment;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SponsorDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
    }

    /** Opens the detail on the sponsor with that id and returns the page shown. */
    private SponsorDetailFragment open(String id) {
        // getSponsor is called with the id and "NO_CODE". The result becomes the selection that
        // the activity built on the next line shows.
        App.getService(AppSession.class).setSelectedSponsor(App.getService(ServiceManager.class).getSponsor(id, "NO_CODE"));
        SponsorDetailActivity activity = Robolectric.buildActivity(SponsorDetailActivity.class).setup().get();
        return (SponsorDetailFragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    @Test
    public void showsTheSponsorAndItsWeb() {
        SponsorDetailFragment page = open("1");
        View view = page.getView();

        assertEquals("Farmacéutica Ibérica", ((TextView) view.findViewById(R.id.speaker_detail_speaker_name)).getText().toString());
        assertEquals("Patrocinador principal de las Jornadas.",
                ((TextView) view.findViewById(R.id.speaker_text_description)).getText().toString());
        View web = view.findViewById(R.id.speaker_image_web);
        assertEquals(View.VISIBLE, web.getVisibility());

        web.performClick();
        Intent browser = shadowOf(page.requireActivity()).getNextStartedActivity();
        // The click must start an ACTION_VIEW intent whose data is the sponsor's web address
        // parsed as a Uri.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://farmaiberica.example"), browser.getData());
    }

    @Test
    public void theSponsorIsShownAgainWhenTheScreenIsRecreated() {
        App.getService(AppSession.class).setSelectedSponsor(App.getService(ServiceManager.class).getSponsor("2", "NO_CODE"));
        // recreate() destroys and rebuilds the activity after setup. The page must therefore show
        // sponsor 2 again after a rebuild, not only on first creation.
        SponsorDetailActivity activity = Robolectric.buildActivity(SponsorDetailActivity.class).setup().recreate().get();
        SponsorDetailFragment page = (SponsorDetailFragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());

        assertEquals("Redes Médicas", ((TextView) page.getView().findViewById(R.id.speaker_detail_speaker_name)).getText().toString());
    }

    @Test
    public void withoutAWebTheWebIconIsHidden() {
        // The web of sponsor 2 is set to an empty string before the screen opens. The icon must
        // then be GONE, not merely INVISIBLE.
        App.getService(ServiceManager.class).getSponsor("2", "NO_CODE").web = "";

        View view = open("2").getView();

        assertEquals("Redes Médicas", ((TextView) view.findViewById(R.id.speaker_detail_speaker_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.speaker_image_web).getVisibility());
    }

    @Test
    public void theMenuIconOpensTheDrawerWhoseItemsOpenTheirScreen() throws Exception {
        SponsorDetailFragment page = open("1");
        View view = page.getView();
        DrawerLayout drawer = view.findViewById(R.id.drawer_layout);
        View menu = view.findViewById(R.id.menu_frame);
        // The drawer must start closed, so that the later open state can only come from the menu
        // icon click.
        assertFalse(drawer.isDrawerOpen(menu));

        view.findViewById(R.id.imgview_menu).performClick();
        // the drawer slides in as the window draws its frames
        View window = page.requireActivity().getWindow().getDecorView();
        // The canvas is as large as the decor view, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawing happens inside the poll, so the drawer gets a new frame on every check until
        // it reports the menu open.
        AppRun.runUntil(() -> {
            window.draw(canvas);
            return drawer.isDrawerOpen(menu);
        });

        // Clicking menu_altoparlanti must start SpeakersActivity and also finish the detail
        // activity.
        menu.findViewById(R.id.menu_altoparlanti).performClick();
        Intent next = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(SpeakersActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.requireActivity().isFinishing());
    }
}
