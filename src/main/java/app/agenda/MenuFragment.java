/*
 * Main menu screen: seven tappable rows each start an activity with a middle-out transition, and a
 * banner carousel scrolls on its own. The fromMenu flag, passed in newInstance and read in
 * onCreate, chooses the layout variant and whether the host activity finishes after opening a
 * screen. Click handlers and the carousel are set up only on the first onResume; later resumes
 * just replay the transition.
 */
package app.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adapters.BannerPagerAdapter;
import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.AgendasActivity;
import es.midetec.eventccn.activity.DiaryChatsActivity;
import es.midetec.eventccn.activity.FaqsDetailActivity;
import es.midetec.eventccn.activity.InformacionActivity;
import es.midetec.eventccn.activity.SpeakersActivity;
import es.midetec.eventccn.activity.SponsorsActivity;
import es.midetec.eventccn.activity.SurveysActivity;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.util.AutoScrollViewPager;
import es.midetec.eventccn.core.widget.CirclePageIndicator;
import es.midetec.eventccn.core.widget.SpinnerFragment;
import app.session.AdapterListener;
import app.session.AppSession;

import java.util.ArrayList;

/**
 * Pantalla principal del menu. Menu fragment de opciones.
 */
public class MenuFragment extends SpinnerFragment implements AdapterListener
{
    
    /**
     * Must be set through newInstance's arguments before the view is created, because it is
     * unboxed in onCreateView and in every click handler.
     */
    public Boolean fromMenu;
    
    /**
     * Marks that rows and carousel are already wired, so a return to this screen doesn't rebuild
     * the banner adapter.
     */
    public boolean menuShown;
    
    public MenuFragment()
    {
        App.getLogger().log(MenuFragment.class, "MenuFragment creado");
    }
    
    // OnClick agenda
    private void openAgendas(View v)
    {
        // Lanzamos la actividad de agendas
        Intent i = new Intent(this.getActivity(), AgendasActivity.class);
        startActivity(i);
        // Called right after startActivity, so the from_middle and to_middle animations apply to
        // this launch.
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        // When the menu was opened from another screen, its activity finishes and is removed from
        // the back stack.
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    // OnClick mi agenda
    private void openDiary(View v)
    {
        // Lanzamos la actividad de la agenda personal
        Intent i = DiaryChatsActivity.createIntent(getActivity(), Configuration.AgendaType.Custom);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    private void openSpeakers(View v)
    {
        // Same pattern as the other rows: launch, animate, then finish when fromMenu.
        Intent i = new Intent(this.getActivity(), SpeakersActivity.class);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    private void openFaqs(View v)
    {
        // Lanzamos la actividad
        Intent i = new Intent(this.getActivity(), FaqsDetailActivity.class);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    private void openSponsors(View v)
    {
        // Lanzamos la actividad
        Intent i = new Intent(this.getActivity(), SponsorsActivity.class);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    private void openSurveys(View v)
    {
        // Lanzamos la actividad
        Intent i = new Intent(this.getActivity(), SurveysActivity.class);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    private void openInformation(View v)
    {
        // Lanzamos la actividad de información
        Intent i = new Intent(this.getActivity(), InformacionActivity.class);
        // Opened by the menu_about row set up in onResume.
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        if (fromMenu){
            requireActivity().finish();
        }
    }
    
    /**
     * Use this factory method to create a new instance of MenuFragment.
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance(boolean fromMenu)
    {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreate; keeping the value in the arguments bundle lets it
        // survive fragment recreation.
        args.putBoolean("param_menu_frommenu", fromMenu);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Bundle.getBoolean returns false if the key is absent.
            fromMenu = getArguments().getBoolean("param_menu_frommenu");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated menu layout is handed to the superclass as its container, and the view the
        // superclass returns serves as the root.
        View rootView = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_menuvisita, container, false), savedInstanceState);
        View fragmentLayout = rootView.findViewById(R.id.fragmentlayout_menu);
        LinearLayout sublayout = rootView.findViewById(R.id.container_menu);
        
        // In the fromMenu variant the menu uses its own background and its rows sit at the bottom
        // instead of being centred vertically.
        if (fromMenu){
            fragmentLayout.setBackgroundResource(R.drawable.bkgfragment_menu);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sublayout.getLayoutParams();
            // Both rules are swapped on the layout params already attached, so the change takes
            // effect when layout runs.
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        
        return rootView;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Already wired: only the transition is replayed.
        if (menuShown){
            requireActivity().overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            return;
        }
        menuShown = true;
        
        View fragmentView =  getView();
        
        LinearLayout view_about = fragmentView.findViewById(R.id.menu_about);
        LinearLayout view_agenda = fragmentView.findViewById(R.id.menu_agenda);
        LinearLayout view_diary = fragmentView.findViewById(R.id.menu_my_agenda);
        LinearLayout view_speakers = fragmentView.findViewById(R.id.menu_altoparlanti);
        LinearLayout view_faqs = fragmentView.findViewById(R.id.menu_faqs);
        // Row ids are used as they stand; this one opens SponsorsActivity and menu_altoparlanti
        // opens SpeakersActivity.
        LinearLayout view_exhibitors = fragmentView.findViewById(R.id.menu_espositori);
        LinearLayout view_surveys = fragmentView.findViewById(R.id.menu_sondaggio);
        
        view_agenda.setOnClickListener(v -> openAgendas(v));
        view_diary.setOnClickListener(v -> openDiary(v));
        view_speakers.setOnClickListener(v -> openSpeakers(v));
        view_faqs.setOnClickListener(v -> openFaqs(v));
        view_exhibitors.setOnClickListener(v -> openSponsors(v));
        view_surveys.setOnClickListener(v -> openSurveys(v));
        view_about.setOnClickListener(v -> openInformation(v));
        
        AutoScrollViewPager pager = fragmentView.findViewById(R.id.view_pager);
        // Copies the banner map's values for this appId into a raw list; getBanners must not
        // return null here.
        ArrayList banners = new ArrayList<>(App.getService(ServiceManager.class).getBanners(App.getService(AppSession.class).getConfig().appId).values());
        pager.setAdapter(new BannerPagerAdapter(this.getContext(), banners));
        
        // Cycling wraps from the last banner back to the first.
        pager.setCycle(true);
        pager.setInterval(3500);
        
        CirclePageIndicator mIndicator = fragmentView.findViewById(R.id.cicle_indicator);
        mIndicator.setViewPager(pager);
        // Auto-scroll starts only after the indicator is attached, using the same 3500 ms as the
        // interval.
        pager.startAutoScroll(3500);
    
    }
    
    @Override
    public boolean isRefreshing()
    {
        // Only delegates to SpinnerFragment.
        return super.isRefreshing();
    }
    
    @Override
    public void setRefreshing(boolean refreshing)
    {
        super.setRefreshing(refreshing);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
    }
}
