/*
 * Pages through sponsors with a ViewPager, one SponsorDetailFragment each, reading the count and
 * the items from AppSession. The pager starts at the sponsor position stored in AppSession and
 * writes each newly selected page back to it. A "from" extra equal to "fromChat" sets a flag
 * handed to every fragment.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.agenda.SponsorDetailFragment;
import app.device.VisitTracker;
import app.session.AppSession;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

public class SponsorDetailActivity extends BaseFragmentActivity {

    public ViewPager viewPager;
    public boolean fromChat;

    public SponsorDetailActivity() {
        super();
        App.getLogger().log(SponsorDetailActivity.class, "ObraDetailActivity creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sponsordetail);

        // Without extras or a "from" key, fromChat stays false.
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

        // The pager is built on the first resume only. Later resumes keep the adapter, the
        // listener and the current page.
        if (viewPager == null) {
            // setup UI:
            viewPager = findViewById(R.id.obrasdetail_viewpager);
            viewPager.setAdapter(new SponsorPagerAdapter(getSupportFragmentManager()));

            // The start page is set before the listener exists, so this jump is not written back.
            viewPager.setCurrentItem(App.getService(AppSession.class).getSelectedSponsorPosition());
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
                    // Keeps AppSession in step with the visible page, which becomes the start page
                    // the next time this screen is built.
                    App.getService(AppSession.class).setSelectedSponsorPosition(position);
                }
            });
        }
    }

    public class SponsorPagerAdapter extends FragmentPagerAdapter {

        public SponsorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls getItem only for positions without a fragment yet, so a
            // sponsor is read from AppSession when its page is first needed.
            return new SponsorDetailFragment(App.getService(AppSession.class).getSponsor(pos), fromChat);
        }

        @Override
        public int getCount() {
            // Read from AppSession on every call, so the page count follows the session's current
            // sponsor list.
            return App.getService(AppSession.class).getSponsorCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

}
