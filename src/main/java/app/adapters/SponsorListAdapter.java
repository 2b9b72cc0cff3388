/*
 * Shows sponsors as list rows. getView takes the Sponsor at the given position and wraps it in a
 * SponsorItemView, whose constructor passes the sponsor's fields and the screen's AdapterListener
 * to SpeakerAdapter.fillLine to fill the row.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import es.midetec.eventccn.core.domain.Sponsor;
import app.session.AdapterListener;

import java.util.List;

//archivo de adapter para la lista de Sponsors; usa la misma línea que la de Speakers
public class SponsorListAdapter extends ArrayAdapter<Sponsor> {
	private AdapterListener listener;

	public SponsorListAdapter(final Context context, final int viewResourceId, final List<Sponsor> objects, final AdapterListener listener) {
		super(context, viewResourceId, objects);
		this.listener = listener;
    }

    protected class SponsorItemView extends LinearLayout {
    	public SponsorItemView(final Context context, final Sponsor s) {
			super(context);

			SpeakerAdapter.fillLine(this, listener, s.pos, s.nombre, s.imagen, s.descripcion_corta);
    	}
    }

	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        final Sponsor o = super.getItem(position);

    	// Each call builds a new row view from the adapter's context, whatever view is passed in.
    	return new SponsorItemView(super.getContext(), o);
    }

}
