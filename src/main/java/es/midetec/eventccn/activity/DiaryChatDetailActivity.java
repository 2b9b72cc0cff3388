/*
 * Pages through chat entries in a ViewPager whose adapter reads counts and items live from
 * AppSession. It reads either the speaker chat list (extra "from" equal to "fromSpeaker") or the
 * current agenda's chats for the "day" extra. The first page comes from the position stored in
 * AppSession, and every page change writes the new position back, so reopening returns to the last
 * page viewed. The pager is built on the first onResume, not in onCreate.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.VisitTracker;
import app.agenda.DiaryChatDetailSwipeFragment;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.base.BaseFragmentActivity;
import es.midetec.eventccn.core.domain.DiaryChat;

import app.session.AppSession;

public class DiaryChatDetailActivity extends BaseFragmentActivity {

    public ViewPager viewPager;
    public boolean hasResumed;
    public int dayIndex;
    public boolean fromSpeaker;

    public DiaryChatDetailActivity() {
        App.getLogger().log(DiaryChatDetailActivity.class, "DiaryChatDetailActivity creado");
    }

    public void refreshDays()
    {
        // Acts only when dayIndex equals Configuration.noId. New item ids force fresh fragments,
        // notifyDataSetChanged rebuilds the pages, and the screen closes if no chats remain.
        if (dayIndex == Configuration.noId) {
            ((DiaryChatPagerAdapter) viewPager.getAdapter()).shiftItemIds(1);
            viewPager.getAdapter().notifyDataSetChanged();
            if (viewPager.getAdapter().getCount() == 0)
                this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diarychatdetail);
        // Defaults to day 0 when the "day" extra is absent.
        dayIndex = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("day")) {
            dayIndex = getIntent().getExtras().getInt("day");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")) {
            // If the "from" extra is present it must be non-null, or equals throws; any other
            // value selects agenda mode.
            fromSpeaker = getIntent().getExtras().getString("from").equals("fromSpeaker");
        }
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

        // The slide animation is applied from the second resume on, when returning from another
        // screen, not on first display.
        if (hasResumed) {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        hasResumed = true;

        // Built once; later resumes keep the existing adapter and current page.
        if (viewPager == null) {
            viewPager = findViewById(R.id.salasdetail_viewpager);
            viewPager.setAdapter(new DiaryChatPagerAdapter(getSupportFragmentManager()));
            if (fromSpeaker)  {
                // ViewPager clamps the stored position to the valid page range.
                viewPager.setCurrentItem(App.getService(AppSession.class).getSpeakerChatPosition());
            } else {
                String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
                viewPager.setCurrentItem(App.getService(AppSession.class).getChatPosition(agendaId, dayIndex));
            }

            // The listener is attached after setCurrentItem, so the initial positioning does not
            // fire onPageSelected or rewrite the stored position.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (fromSpeaker) {
                        App.getService(AppSession.class).setSpeakerChatPosition(position);
                    } else {
                        String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
                        if (dayIndex != 0) {
                            App.getService(AppSession.class).setChatPosition(agendaId, position, dayIndex);
                        } else {
                            App.getService(AppSession.class).setChatPosition(agendaId, position, dayIndex);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * FragmentPagerAdapter keys its cached fragments by getItemId. The offset lets refreshDays
     * make every page use a new id, so new fragments are built.
     */
    public class DiaryChatPagerAdapter extends FragmentPagerAdapter {

        public long itemIdOffset = 0;

        public DiaryChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts are read from AppSession on every call, so after notifyDataSetChanged they
            // reflect the session's current data.
            if (fromSpeaker)  {
                return App.getService(AppSession.class).getSpeakerChatCount();
            } else {
                String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
                return App.getService(AppSession.class).getChatCount(agendaId, dayIndex);

            }
        }

        @Override
        public Fragment getItem(int position) {
            DiaryChat diaryChat;
            if (fromSpeaker)  {
                diaryChat = App.getService(AppSession.class).getSpeakerChat(position);
            } else {
                String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
                if (dayIndex != 0) {
                    diaryChat =  App.getService(AppSession.class).getChat(agendaId, position, dayIndex);
                } else {
                    diaryChat =  App.getService(AppSession.class).getChat(agendaId, position, dayIndex);

                }
            }
            return DiaryChatDetailSwipeFragment.newInstance(diaryChat, fromSpeaker);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop every page on notifyDataSetChanged and request
            // them again through the new ids.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public long getItemId(int position) {
            // With 3 chats and an offset of 0 the ids are 0 to 2; if the count is still 3,
            // shiftItemIds(1) sets the offset to 0 + 3 + 1 = 4, so the ids become 4 to 6.
            return itemIdOffset + position;
        }

        public void shiftItemIds(int scroll) {
            this.itemIdOffset = itemIdOffset + getCount() + scroll;
        }
    }
}
