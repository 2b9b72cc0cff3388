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
import es.midetec.eventccn.core.domain.Sponsor;
import es.midetec.eventccn.core.util.HttpRequest;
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

			final View view = LinearLayout.inflate(context, R.layout.adapter_speakers_line, this);
			final LinearLayout llFrame = ((LinearLayout) view.findViewById(R.id.obras_adapter_salas_frame));
			final ImageView ivFoto = ((ImageView) view.findViewById(R.id.obras_adapter_populares_imgview));
			final TextView tvTitulo = (TextView) view.findViewById(R.id.obras_adapter_populares_titulo);
			final TextView tvAutor = (TextView) view.findViewById(R.id.obras_adapter_populares_autor);

			// Striping follows the sponsor's pos field, not the list position.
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
			tvAutor.setText(s.descripcion_corta);
    	}
    }

	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        final Sponsor o = super.getItem(position);

    	return new SponsorItemView(super.getContext(), o);
    }

}
