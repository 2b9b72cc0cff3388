/*
 * Builds a fresh row for each info item on every getView call. The title and description are
 * rendered from HTML, links in the description are made clickable, and the image is loaded through
 * HttpRequest, with a placeholder used when there is none.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Info;
import es.midetec.eventccn.core.util.HttpRequest;
import app.device.HtmlText;
import app.session.AdapterListener;

import java.util.List;

//archivo de adapter para la lista de info
public class InfoAdapter extends ArrayAdapter<Info> {
    private AdapterListener listener;
    /**
     * Context used for every new row instead of the adapter's own getContext().
     */
    private Context context;
    
	public InfoAdapter(final Context context, final int viewResourceId, final List<Info> objects, final AdapterListener listener) {
		super(context, viewResourceId, objects);
		this.listener = listener;
		this.context = context;
    }

    protected class InfoItemView extends LinearLayout {
    	public InfoItemView(final Context context, final Info info) {
    		super(context);   		    		
	        		
			final View view = LinearLayout.inflate(context, R.layout.adapter_info, this);
			final ImageView image = view.findViewById(R.id.foto);
			final TextView desc = view.findViewById(R.id.descripcion);
			final TextView title = view.findViewById(R.id.titulo_info);
			
			App.getService(HtmlText.class);
			title.setText(Html.fromHtml(HtmlText.toHtml(info.titulo), Html.FROM_HTML_MODE_COMPACT));
			
			App.getService(HtmlText.class);
			desc.setText(Html.fromHtml(HtmlText.toHtml(info.descripcion), Html.FROM_HTML_MODE_COMPACT));
			// Without LinkMovementMethod, links rendered from the description's HTML would show
			// but not respond to taps.
			desc.setMovementMethod(LinkMovementMethod.getInstance());
			// A null or empty image URL gets the no-photo drawable; any other value is loaded at
			// ORIGINAL cache size, with the listener passed to the loader.
			if (info.imagen != null && !info.imagen.isEmpty()) {
				HttpRequest.loadImageWithLoader(listener, image, info.imagen, HttpRequest.CacheSizes.ORIGINAL);
			} else {
				image.setImageResource(R.drawable.nophoto_available);
			}
    	}
    }
        
	/*
	 * When the view will be created
	 */
	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        // The recycled userView is ignored, so every call inflates a new row.
        final Info o = super.getItem(position);
        
    	return new InfoItemView(context, o);
    }

}
