package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;
import app.device.HtmlText;
import app.session.AdapterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

//archivo de adapter para la lista "DiarySections"
public class DiarySectionAdapter extends ArrayAdapter<DiaryChat> implements SectionIndexer {
	private AdapterListener listener;
	/**
	 * Maps each section title to the first index where it appears; insertion order is kept but
	 * sections are sorted separately.
	 */
	private HashMap<String, Integer> sectionPositions;
	private String sections[];
	private int day;
	private Configuration.ChatType chatType;
	private List<DiaryChat> chats;

	public DiarySectionAdapter(final Context context, final int viewResourceId, final List<DiaryChat> objects,
			final AdapterListener listener, int day, Configuration.ChatType chatType) {
		super(context, viewResourceId, objects);
		this.day = day;
		this.listener = listener;
		this.chatType = chatType;
		sectionPositions = new LinkedHashMap<String, Integer>();
		this.chats = objects;

		buildSections();
	}

	@Override
	public void addAll(final Collection<? extends DiaryChat> objects) {
		// Sections are rebuilt from the new items; the position map is not cleared first, so
		// earlier entries for a title are kept.
		this.chats = new ArrayList<DiaryChat>(objects);
		buildSections();
		super.addAll(objects);
	}

	// clears the list adapter of all items.
	@Override
	public void clear() {
		sectionPositions.clear();
		chats.clear();
		super.clear();
	}

	/**
	 * The section a chat falls under: its agenda title as uppercase plain text in the app locale,
	 * or "#" for a null or empty title. The section map and the row headers both use it.
	 */
	private static String sectionOf(final DiaryChat dc) {
		if ((dc.agenda_titulo == null) || (dc.agenda_titulo.equals(""))) {
			return "#";
		}
		return HtmlText.toPlainText(dc.agenda_titulo).toUpperCase(App.getLocale());
	}

	// Maps each section title to the first position where it appears
	private void buildSections() {
		for (int i = 0; i < chats.size(); i++) {
			final String first = sectionOf(chats.get(i));
			if (!sectionPositions.containsKey(first)) {
				sectionPositions.put(first, i);
			}
		}

		final Set<String> keys = sectionPositions.keySet();
		// First, we need to create a List out of the Set
		final ArrayList<String> listkeys = new ArrayList<String>(keys);
		// Now we have a way to sort it
		Collections.sort(listkeys);
		sections = new String[listkeys.size()];
		listkeys.toArray(sections);
	}

	
	protected class DiaryItemView extends LinearLayout {
		public DiaryItemView(final Context context, final DiaryChat dc, final int position) {
			super(context);

			final View view = LinearLayout.inflate(context, R.layout.adapter_mydiarychats_line,
					this);
			final LinearLayout llFrame = view.findViewById(R.id.obras_adapter_salas_frame);
			final TextView tvHoraInicio = view.findViewById(R.id.obras_adapter_hora_inicio);
			final TextView tvDiaInicio = view.findViewById(R.id.obras_adapter_dia_inicio);
			final TextView tvHoraFin = view.findViewById(R.id.obras_adapter_hora_fin);
			final TextView tvTitulo = view.findViewById(R.id.obras_adapter_salas_titulo);
			final TextView tvAutor = view.findViewById(R.id.obras_adapter_salas_autor);
			final TextView tvDia = view.findViewById(R.id.obras_adapter_day);

			tvTitulo.setText(dc.titulo);
			tvAutor.setText(dc.sala_nombre);

			if (day == Configuration.noId) {
				tvDia.setText(String.format("%s %s - %s", getResources().getText(R.string.diary), dc.dia_id,
						dc.dia_text));
				tvDia.setVisibility(TextView.VISIBLE);
			}

			if (chatType == Configuration.ChatType.Speaker) {
				tvHoraFin.setText(dc.hora_texto_start);
				tvDiaInicio.setText(String.format("%s %s", getResources().getText(R.string.diary), dc.dia_id));
				tvDiaInicio.setVisibility(TextView.VISIBLE);
			} else {
				tvHoraInicio.setText(dc.hora_texto_start);
				tvHoraFin.setText(dc.hora_texto_end);
			}

			if ((dc.pos % 2) == 0)
				llFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.alternategray));

			// start of section code
			final TextView tvSectionTitle = view.findViewById(R.id.textSection);
			final FrameLayout flHeaderFrame = view.findViewById(R.id.diarychats_adapter_header);
			final String character = sectionOf(dc);

			// The first row always shows its header.
			if (position == 0) {

				tvSectionTitle.setText(character);
			} else {
				// Compares with the title of the row above, in whatever order the rows are built.
				if (!character.equals(sectionOf(getItem(position - 1)))) {
					tvSectionTitle.setText(character);
				} else {
					tvSectionTitle.setVisibility(View.GONE);
					flHeaderFrame.setVisibility(View.GONE);
				}
			}
			// end of section code
		}
	}

	@Override
	public View getView(final int position, final View userView, final ViewGroup parent) {
		final DiaryChat o = super.getItem(position);

		// By now not reusing views
		return new DiaryItemView(super.getContext(), o, position);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		try {
			// An out-of-range index gives 0 instead of throwing.
			return this.sectionPositions.get(this.sections[sectionIndex]);
		} catch (final ArrayIndexOutOfBoundsException ignore) {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int pos) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}

}
