/*
 * Shows one SpeakerDetailFragment per speaker in a ViewPager, with the page count and the page
 * contents read from the AppSession service. The selected position is shared with AppSession in
 * both directions: the pager opens at getSelectedSpeakerPosition(), and each page change writes
 * the new position back. A "from" extra equal to "fromChat" sets a flag that is handed to every
 * fragment.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.agenda.SpeakerDetailFragment;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import app.device.VisitTracker;
import app.session.AppSession;

/**
 * Muestra el detalle de un ponente seleccionado, permitiendo deslizar entre
 * todos los ponentes.
 */
public class SpeakerDetailActivity extends BaseFragmentActivity {

    /**
     * Constructor
     */
    public SpeakerDetailActivity() {
        super();
        App.getLogger().log(SpeakerDetailActivity.class, "ObraDetailActivity creado");
    }

    public ViewPager viewPager;
    public boolean fromChat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speakerdetail);

        // fromChat stays false when there are no extras or no "from" key. Any value other than
        // "fromChat" also gives false.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            fromChat = getIntent().getExtras().getString("from").equals("fromChat");
        App.getService(VisitTracker.class).registerClass(getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getService(App.class).onActivityPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);

        // viewPager is null only on the first resume of this instance. The adapter and listener
        // are therefore set up once, and later resumes keep the current page.
        if (viewPager == null) {
            // setup UI:
            viewPager = findViewById(R.id.obrasdetail_viewpager);
            viewPager.setAdapter(new SpeakerPagerAdapter(getSupportFragmentManager()));

            // setCurrentItem runs before the listener is attached, so this initial jump is not
            // written back to AppSession.
            viewPager.setCurrentItem(App.getService(AppSession.class).getSelectedSpeakerPosition());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // The stored position is the page a later setup of this screen reads back as
                    // its start.
                    App.getService(AppSession.class).setSelectedSpeakerPosition(position);
                }
            });
        }
    }

    /**
     * Adaptador para los fragments que muestran cada uno de los ponentes.
     */
    public class SpeakerPagerAdapter extends FragmentPagerAdapter {

        public SpeakerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // pos runs from 0 to getCount() - 1. FragmentPagerAdapter calls getItem only for
            // positions that have no fragment yet, so a speaker is read from AppSession when its
            // page is first needed.
            return new SpeakerDetailFragment(App.getService(AppSession.class).getSpeaker(pos), fromChat);
        }

        @Override
        public int getCount() {
            // Read from AppSession on every call, not cached.
            return App.getService(AppSession.class).getSpeakerCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // null: the pages carry no titles.
            return null;
        }

    }

}
