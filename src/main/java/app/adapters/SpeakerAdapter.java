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

			final View view = LinearLayout.inflate(context, R.layout.adapter_speakers_line, this);
			final LinearLayout llFrame = ((LinearLayout) view.findViewById(R.id.obras_adapter_salas_frame));
			final ImageView ivFoto = ((ImageView) view.findViewById(R.id.obras_adapter_populares_imgview));
			final TextView tvTitulo = (TextView) view.findViewById(R.id.obras_adapter_populares_titulo);
			final TextView tvAutor = (TextView) view.findViewById(R.id.obras_adapter_populares_autor);

			// Striping follows the speaker's pos field, not the list position.
			if( (s.pos % 2) == 0 )
				llFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.alternategray));	
			
			ivFoto.setContentDescription(s.nombre);
			
			// A missing or empty image address shows the no-avatar picture.
			if (s.imagen != null && !s.imagen.isEmpty()) {
				HttpRequest.loadImageWithLoader(listener, ivFoto, s.imagen, HttpRequest.CacheSizes.NORMAL);
			} else {
				ivFoto.setImageResource(R.drawable.icon_noavatar);
			}
			
			tvTitulo.setText(s.nombre);
			tvAutor.setText(String.format("%s %s", s.posicion, s.empresa));
    	}
    }
	
	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        final Speaker o = super.getItem(position);
    	
    	return new SpeakerItemView(super.getContext(), o);
    }

}
