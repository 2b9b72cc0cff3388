/*
 * Builds rows for a list of diary chats, using the speaker layout or the general one depending on
 * the chat type given at construction. Each row shows a star when ServiceManager reports the chat
 * as being in the user's agenda for the session's app id. Non-speaker rows also show a day header
 * where the day changes from the item before. getView builds each row once and takes it from the
 * cache afterwards.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

//archivo de adapter para la lista de diarychats
public class DiaryChatAdapter extends ArrayAdapter<DiaryChat> {
   	/**
   	 * Rows are cached by chat and never recycled; clear() empties this cache.
   	 */
   	private HashMap<DiaryChat, DiaryChatItemView> views;
   	private AdapterListener listener;
   	/**
   	 * Picks the row layout and which time and day fields are filled.
   	 */
   	private Configuration.ChatType chatType;
	
	public DiaryChatAdapter(final Context context, final int viewResourceId, final List<DiaryChat> objects, final AdapterListener listener, final int offset, final Configuration.ChatType chatType) {
		super(context, viewResourceId, objects);
		this.listener = listener;
		this.views = new LinkedHashMap<DiaryChat, DiaryChatItemView>();
		this.chatType = chatType;
    }
	
	/*
	 * clears the list adapter of all items.
	 */
	@Override
	public void clear() {
		views.clear();
	 	super.clear();
	}
	
    protected class DiaryChatItemView extends LinearLayout {
    	public DiaryChatItemView(final Context context, final DiaryChat dc, final int previousDay) {
    		super(context);   		    		
	        		
			final View view;

			if (chatType == Configuration.ChatType.Speaker) {
				view = LinearLayout.inflate(context, R.layout.adapter_speaker_diarychats_line, this);
			} else {
				view = LinearLayout.inflate(context, R.layout.adapter_diarychats_line, this);
			}
			final LinearLayout llFrame = view.findViewById(R.id.obras_adapter_salas_frame);
			final TextView tvHoraInicio = view.findViewById(R.id.obras_adapter_hora_inicio);
			final TextView tvDiaInicio = view.findViewById(R.id.obras_adapter_dia_inicio);
			final TextView tvHoraFin = view.findViewById(R.id.obras_adapter_hora_fin);
			final TextView tvTitulo = view.findViewById(R.id.obras_adapter_salas_titulo);
			final TextView tvAutor = view.findViewById(R.id.obras_adapter_salas_autor);
			final TextView tvDay = view.findViewById(R.id.obras_adapter_day);
			final View starredImg = view.findViewById(R.id.obras_adapter_image_starred);
			boolean isInMyAgenda = false;
			// Only chats with a unique id are checked against the agenda; the others never show
			// the star.
			if (dc.getUniqueId() != null) {
				final ServiceManager sm = App.getService(ServiceManager.class);
				final AppSession session = App.getService(AppSession.class);
				isInMyAgenda = sm.isInMyAgenda(session.getConfig().appId, dc);
			}

			if (isInMyAgenda) {
				starredImg.setVisibility(View.VISIBLE);
			} else {
				starredImg.setVisibility(View.GONE);
			}
			
			tvTitulo.setText(dc.titulo);
			tvAutor.setText(dc.sala_nombre);
			// Speaker rows put the start time in the end-time field and a "day N" label in the
			// start-day field, and they never show a day header.
			if (chatType == Configuration.ChatType.Speaker) {
				tvHoraFin.setText(dc.hora_texto_start);
				tvDiaInicio.setText(String.format("%s %s", getResources().getText(R.string.diary), dc.dia_id));
				tvDiaInicio.setVisibility(TextView.VISIBLE);
			} else {
				// The third argument is the previous item's day number; the day header shows where
				// it differs from this chat's day, as on the first row, where it is 0.
				if (previousDay != dc.getDayNumber()) {
					tvDay.setText(String.format("%s %s - %s", getResources().getText(R.string.diary), dc.dia_id,
							dc.dia_text));
					tvDay.setVisibility(TextView.VISIBLE);
				}
				tvHoraInicio.setText(dc.hora_texto_start);
				tvHoraFin.setText(dc.hora_texto_end);
			}

			// Striping follows the chat's pos field: even values get the gray background, and odd
			// ones keep the layout's own.
			if( (dc.pos % 2) == 0 )
				llFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.alternategray));			 
    	}
    }
        
	@Override
    public View getView(final int position, final View userView, final ViewGroup parent) {
        DiaryChat o = super.getItem(position);
        
	    // The header decision is fixed when a row is first built, so a cached row keeps the header
	    // it got from its neighbour at that time.
	    if( !this.views.containsKey(o) ) {
	    	int previousDay = 0;
	    	if (position != 0) {
	    		// We take the diaryChat before the current one that will appear
	    		final DiaryChat previous = super.getItem(position - 1);
	    		previousDay = previous.getDayNumber();
	    	}
	    	views.put(o, new DiaryChatItemView(super.getContext(), o, previousDay));
	    }
    	
    	return this.views.get(o);
    }
	
}
