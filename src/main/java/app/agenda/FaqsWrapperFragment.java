package app.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.device.VisitTracker;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;

/**
 *  Encapsula el contenedor de la lista  del FaqsTabsFragment
 */
public class FaqsWrapperFragment extends Fragment
{

    
    public static FaqsWrapperFragment newInstance()
    {
        FaqsWrapperFragment fragment = new FaqsWrapperFragment();
        return fragment;
    }

    public FaqsWrapperFragment()
    {
        App.getLogger().log(FaqsWrapperFragment.class, "FaqsTabSwipeRefreshListFragmentWrapper creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflamos la fragment contenedora y devolvemos la vista
        View v = inflater.inflate(R.layout.fragment_faqs_listwrapper, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Montamos en el faqswrapper fragment el FaqsListFragment
        FragmentTransaction faqsFragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in the frame with a new list fragment each time this view is
        // created.
        faqsFragmentTransaction.replace(R.id.faqswrapper_frame, FaqsListFragment.newInstance());

        // La mandamos a ejecucion
        faqsFragmentTransaction.commit();
        
        // clase actual a la lista de visitas
        App.getService(VisitTracker.class).registerClass(getClass());
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
