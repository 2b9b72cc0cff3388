/*
 * Hosts two FAQ tabs in a ViewPager driven by a custom tab strip: position 0 is the send-question
 * page, and any other position is the answers page. The pager adapter creates both child fragments
 * when it is constructed and returns those same instances from getItem. onResume plays a slide
 * animation on every resume after the first.
 */
package app.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.view.MainTabLayout;

/**
 * Fragment contenedor de las pestañas de Faqs: envío de preguntas y respuestas
 */
public class FaqsTabsFragment extends Fragment
{
    
    public FaqsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public MainTabLayout tabLayout;
    public boolean initialized = false;
    public String  query       = null;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        viewPager = view.findViewById(R.id.faqs_viewpager);
        // With only two pages and a limit of 1, both pages stay loaded, so swiping does not
        // recreate the answers list.
        viewPager.setOffscreenPageLimit(1);
        // The child fragment manager nests the pages inside this fragment's lifecycle.
        pagerAdapter = new FaqsTabsFragment.FaqsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
        tabLayout = view.findViewById(R.id.faqs_tabs);
        // Each tab is inflated from simpleview_tab, with its title placed in tab_maintext.
        tabLayout.setCustomTabView(R.layout.simpleview_tab, R.id.tab_maintext);
        tabLayout.setViewPager(viewPager);
    }
    
    public boolean resumed;
    public boolean wasResumed;
    
    public FaqsTabsFragment()
    {
        App.getLogger().log(FaqsTabsFragment.class, "FaqsTabsFragment creado");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflamos la vista y la devolvemos
        View v = inflater.inflate(R.layout.fragment_faqs_tab, container, false);
        return v;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
        // The first resume only records itself; later resumes play the slide transition on the
        // hosting activity.
        if (wasResumed){
            this.getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        wasResumed = true;
    }
    
    public class FaqsPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Built along with the adapter, so a new view in onViewCreated brings new page instances.
         */
        public FaqsDetailFragment  sendFragment    = FaqsDetailFragment.newInstance();
        public FaqsWrapperFragment answersFragment = FaqsWrapperFragment.newInstance();
        
        public FaqsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            String title;
            switch (position)
            {
                // Any position other than 0 falls to the answers title, in step with getItem.
                case 0:
                    title = getString(R.string.tab_faqs_send);
                    break;
                default:
                    title = getString(R.string.tab_faqs_answers);
            }
            return title;
        }
        
        @Override
        public Fragment getItem(int position)
        {
            
            Fragment result;
            switch (position)
            {
                case 0:
                    result = sendFragment;
                    break;
                default:
                    result = answersFragment;
            }
            return result;
        }
        
        @Override
        public int getCount()
        {
            // Fixed at two pages, matching the two cases in getItem and getPageTitle.
            return 2;
        }
        
    }
    
}
