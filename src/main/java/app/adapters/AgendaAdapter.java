/*
 * Shows each agenda in a list row with its title, and its name as the image's content description.
 * Row views are built once per agenda id and kept in a map until clear(), so getView never uses
 * the recycled view that Android passes in.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Agenda;
import app.session.AdapterListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

//archivo de adapter para la lista de agendas
public class AgendaAdapter extends ArrayAdapter<Agenda> {
	/**
	 * Row cache keyed by agenda id; the LinkedHashMap keeps rows in the order they were first
	 * built.
	 */
	private HashMap<String, AgendaItemView> views;
	private AdapterListener listener;
	
	public AgendaAdapter(final Context context, final int viewResourceId, final List<Agenda> objects, final AdapterListener listener) {
		super(context, viewResourceId, objects);
		this.listener = listener;
		this.views = new LinkedHashMap<String, AgendaItemView>();
    }

	// clears the list adapter of all items.
    @Override
    public void clear() {
    	// Emptying the cache along with the items stops old rows coming back for ids that are
    	// added again later.
    	views.clear();
    	super.clear();
    }

	protected class AgendaItemView extends LinearLayout {
    	public AgendaItemView(final Context context, final Agenda agenda) {
    		super(context);
    		
			// 1.- find controls 
			// 2.- fill controls with data
			
			final View view = LinearLayout.inflate(context, R.layout.adapter_agendas_line, this);
			final ImageView ivFoto = view.findViewById(R.id.exhibitors_adapter_imgview);
			final TextView tvTitulo = view.findViewById(R.id.exhibitors_adapter_titulo);

			ivFoto.setContentDescription(agenda.nombre);
			tvTitulo.setText(agenda.titulo);
    		
    	}
    }

	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        final Agenda o = super.getItem(position);
        
    	// Agendas sharing an id get the one view built for the first of them.
    	if( !this.views.containsKey(o.id) ) {
    		views.put(o.id, new AgendaItemView(super.getContext(), o));
    	}
    	  	
    	return this.views.get(o.id);
    }

}
