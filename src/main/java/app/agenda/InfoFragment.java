/*
 * Shows the app's single info object, read from ServiceManager's cache for the current appId, as a
 * one-item pull-to-refresh list. Each resume builds the adapter if it is missing and reinstalls
 * the refresh listener. When nothing was cached, it also schedules a non-forced load after 450 ms;
 * a swipe requests a forced load. The fragment passes itself to loadInfo. Any message to its
 * handler rebuilds the list from the cache, unless onDestroy has already set destroyed.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.InfoAdapter;
import app.service.ServiceManager;
import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *  Pestaña Informacion
 *
 */
public class InfoFragment extends RefreshListFragment implements HandlerHolder, AdapterListener
{
    /**
     * Built on the first resume that finds it null. It stays null if building throws, so the next
     * resume tries again.
     */
    public InfoAdapter  adapter;
    
    public boolean refreshing = false;
    
    /**
     * Set in onDestroy so handler messages arriving after a late load don't touch the list.
     */
    public boolean destroyed;
    
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message, whatever its content, reloads from the cache unless the fragment is
            // gone.
            if (checkDestroyed(InfoFragment.this))
            {
                return;
            }
            updateInfoAdapterOf(InfoFragment.this);
        }
    };
    
    public static void triggerInfoRefresh(InfoFragment infoFragment, boolean force)
    {
        infoFragment.refreshInfo(force);
    }
    
    public String lastTag = null;
    
    public InfoFragment()
    {
        App.getLogger().log(InfoFragment.class, "InfoFragment creado");
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    
    
    
    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Inicializacion/carga de la información
        boolean infoVacia = false;
        // Only adapter creation is guarded; the refresh listener below is set again on every
        // resume.
        if (adapter == null)
        {
            try
            {
                // Holds at most one element, the info object for this appId.
                List informaciones;
                if (App.getService(ServiceManager.class).getInfo(App.getService(AppSession.class).getConfig().appId) != null)
                {
                    // el data es obtenido desde memoria
                    informaciones = new ArrayList<>();
                    informaciones.add(App.getService(ServiceManager.class).getInfo(App.getService(AppSession.class).getConfig().appId));
                }
                else
                {
                    informaciones = new ArrayList<>();
                    // This is the only path that schedules a download. Later resumes find the
                    // adapter built, leave infoVacia false and load nothing.
                    infoVacia =  true;
                }
                
                adapter = new InfoAdapter(getActivity(), 0, informaciones, this);
                setListAdapter(adapter);
            }
            catch (Exception e)
            {
                CrashHandler.reportThrowable(e);
            }
        }
        
        // Instalacion del listener de refresco de SwipeRefreshLayout
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Llamar a la actualizacion de la información
                App.getLogger().log(InfoFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                // Swipes force the load; the automatic first load below does not.
                triggerInfoRefresh(InfoFragment.this, true);
            }
        });
        
        if (infoVacia)
        {
            // La primera vez programamos una descarga de la información y mostramos el indicador de carga
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // inicio de carga de la información
                    App.getLogger().log(InfoFragment.class, "Iniciando carga de obras populares");
                    // The spinner is started by hand because no swipe began this load;
                    // updateInfoAdapter stops it.
                    setRefreshing(true);
                    triggerInfoRefresh(InfoFragment.this, false);
                }
            }, 450);
        }
    }
    
    /**
     * Refresca con o sin forzado la información
     *
     * @param force indica si se debe realizar un refresco tras un OnRefresh
     */
    public final void refreshInfo(boolean force)
    {
        App.getLogger().log(InfoFragment.class, "Iniciando refresco de obras populares");
        // The fragment passes itself as the callback target; it exposes handler through
        // getHandler.
        App.getService(ServiceManager.class).loadInfo(App.getService(AppSession.class).getConfig().appId, getActivity(), this, force);
    }
    
    /**
     * Actualiza la vista con la información despues de una carga.
     */
    public final void updateInfoAdapter()
    {
        App.getLogger().log(InfoFragment.class, "Refresco de obras para museo completado");
        // Read back from the list; after onResume this is the same object as the adapter field.
        InfoAdapter infoAdapter = (InfoAdapter) getListAdapter();
        infoAdapter.clear();
        // The list is cleared first, so a null cache leaves it empty rather than stale.
        if (App.getService(ServiceManager.class).getInfo(App.getService(AppSession.class).getConfig().appId) != null)
        {
            infoAdapter.add(App.getService(ServiceManager.class).getInfo(App.getService(AppSession.class).getConfig().appId));
        }
        infoAdapter.notifyDataSetChanged();
        // Stops the spinner whether the load came from a swipe or from the scheduled first load.
        setRefreshing(false);
    }
    
    @Override
    public Handler getHandler()
    {
        return handler;
    }
    
    public static boolean checkDestroyed(InfoFragment infoFragment)
    {
        return infoFragment.destroyed;
    }
    
    public static void updateInfoAdapterOf(InfoFragment infoFragment)
    {
        infoFragment.updateInfoAdapter();
    }
    
}
