/*
 * Shows speakers as list rows, building a new SpeakerItemView on each getView call. The static
 * fillLine inflates the speakers' line layout into a given LinearLayout and fills its stripe,
 * photo, name and subtitle. SpeakerItemView passes a speaker's fields to it, and other lists can
 * pass their own.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Speaker;
import es.midetec.eventccn.core.util.HttpRequest;
import app.session.AdapterListener;

import java.util.List;

//archivo de adapter para la lista de Speakers
public class SpeakerAdapter extends ArrayAdapter<Speaker> {
	private AdapterListener listener;

	public SpeakerAdapter(final Context context, final int viewResourceId, final List<Speaker> objects, final AdapterListener listener) {
		super(context, viewResourceId, objects);
		this.listener = listener;
    }

    protected class SpeakerItemView extends LinearLayout {
    	public SpeakerItemView(final Context context, final Speaker s) {
			super(context);

			// The subtitle is position and company joined by a space; a null field prints as the
			// text "null", so a speaker with no company reads for example "CEO null".
			fillLine(this, listener, s.pos, s.nombre, s.imagen, String.format("%s %s", s.posicion, s.empresa));
    	}
    }
	
	/**
	 * Fills a line of the speakers' layout into line; the sponsors' list draws its lines with it
	 * too.
	 */
	static void fillLine(final LinearLayout line, final AdapterListener listener, final int pos, final String nombre, final String imagen, final String subtitle) {
		final Context context = line.getContext();
		// The layout is attached to line, so each call adds another copy of it; call this once per
		// line.
		final View view = LinearLayout.inflate(context, R.layout.adapter_speakers_line, line);
		final LinearLayout llFrame = view.findViewById(R.id.obras_adapter_salas_frame);
		final ImageView ivFoto = view.findViewById(R.id.obras_adapter_populares_imgview);
		final TextView tvTitulo = view.findViewById(R.id.obras_adapter_populares_titulo);
		final TextView tvAutor = view.findViewById(R.id.obras_adapter_populares_autor);

		// Striping follows the item's pos field, not the list position.
		if( (pos % 2) == 0 )
			llFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.alternategray));	
		
		ivFoto.setContentDescription(nombre);
		
		// A null or empty image URL shows the no-avatar icon; anything else loads at NORMAL cache
		// size, with the listener passed to the loader.
		if (imagen != null && !imagen.isEmpty()) {
			HttpRequest.loadImageWithLoader(listener, ivFoto, imagen, HttpRequest.CacheSizes.NORMAL);
		} else {
			ivFoto.setImageResource(R.drawable.icon_noavatar);
		}
		
		tvTitulo.setText(nombre);
		tvAutor.setText(subtitle);
	}

	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        // No view reuse: every call builds and inflates a new row.
        final Speaker o = super.getItem(position);
    	
    	return new SpeakerItemView(super.getContext(), o);
    }

}
