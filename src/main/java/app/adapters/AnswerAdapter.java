package app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Answer;
import app.session.AdapterListener;
import app.animation.ViewAnimator;

import java.util.List;

//archivo de adapter para la lista "Answers" de FAQs
public class AnswerAdapter extends ArrayAdapter<Answer> {
	private AdapterListener listener;
	/**
	 * Selection state is static, so it is shared by all instances and survives the adapter being
	 * rebuilt.
	 */
	private static View selectedView = null;
	private static View selectedLayout = null;
	private static TextView selectedTitle = null;
	private static ImageView selectedArrow = null;
	private static ScrollView selectedContent = null;
	/**
	 * Holds the row position of the open item so its stripe color can be restored when it closes.
	 */
	private static int selectedPosition;
	
	public AnswerAdapter(final Context context, final int viewResourceId, final List<Answer> objects,
			final AdapterListener listener ) {
		super(context, viewResourceId, objects);
		this.listener = listener;
    }


	// Cuando se crea la vista
	protected class AnswerItemView extends LinearLayout {
    	/**
    	 * Text color of a closed title and background of an open row.
    	 */
    	private final int accentColor;
    	private final int plainColor;
		private final int stripeColor; //Este color es el que aplicaré a los títulos de pregunta que están uno sí, uno no
    	
    	public AnswerItemView(final Context context, final Answer answer, final int position) {
    		super(context);
    		
			// 0. inicializamos variables
			this.accentColor = ContextCompat.getColor(context, R.color.lightbluetext);
			this.plainColor = ContextCompat.getColor(context, android.R.color.white);
			this.stripeColor = ContextCompat.getColor(context, R.color.alternategray);
			
			// 1.- find controls
			final View view = LinearLayout.inflate(context, R.layout.adapter_faq_answers_line, this);
			final View answerLayout = view.findViewById(R.id.answer_adapter_layout);
			final ImageView aArrow = view.findViewById(R.id.answer_arrow);
			final TextView aTitle = view.findViewById(R.id.answer_titulo);
			final ScrollView aScrollContent = view.findViewById(R.id.answer_scroll_content);
			final TextView aQuestion = view.findViewById(R.id.answer_question);
			final TextView aAnswer = view.findViewById(R.id.answer_answer);

			
			// 2.- fill control with data
			aTitle.setText(answer.titulo);
			aQuestion.setText(answer.pregunta);
			aAnswer.setText(answer.respuesta);

			// 3. Definimos el comportamiento que va a tener el control al hacer click sobre el mismo
			answerLayout.setOnClickListener(new OnClickListener() { // Al hacer click sobre el control

                @Override
                public void onClick(View v) {
                	// At most one item is open; clicking the open one closes it, clicking another
                	// closes the old one and opens the new.
                	if (AnswerAdapter.getSelectedView() != null) { // Si un item ha sido seleccionado, y voy a hacer click en este mismo o en otro distinto
                		// Compares by identity; getView builds a new row every time, so after a
                		// redraw the stored view may never match again.
                		if (AnswerAdapter.getSelectedView() == v) { // Se ha pinchado sobre el mismo control ya seleccionado
                			//Colapsamos el control seleccionado
                			collapseItem(AnswerAdapter.getSelectedLayout(), AnswerAdapter.getSelectedTitle(),
                					AnswerAdapter.getSelectedArrow(), AnswerAdapter.getSelectedContent(), position); 
                			AnswerAdapter.setSelectedView(null);
                			AnswerAdapter.setSelectedLayout(null);
                			AnswerAdapter.setSelectedTitle(null);
                			AnswerAdapter.setSelectedArrow(null);
                			AnswerAdapter.setSelectedContent(null);
                		} else { // Se ha pinchado sobre un control distinto al ya seleccionado
                			//Colapsamos el control seleccionado
                			collapseItem(AnswerAdapter.getSelectedLayout(), AnswerAdapter.getSelectedTitle(),
                					AnswerAdapter.getSelectedArrow(), AnswerAdapter.getSelectedContent(),
                					AnswerAdapter.selectedPosition); 
                			//Expandimos el clickado
                			expandItem(v, aTitle, aArrow, aScrollContent);
                			// Y actualizamos el seleccionado
                			AnswerAdapter.setSelectedView(v);
                			// All five selected fields are updated together so a later close works
                			// on one consistent row.
                			AnswerAdapter.setSelectedLayout(answerLayout);
                			AnswerAdapter.setSelectedTitle(aTitle);
                			AnswerAdapter.setSelectedArrow(aArrow);
                			AnswerAdapter.setSelectedContent(aScrollContent);
                			AnswerAdapter.selectedPosition = position;
                		}
                		
                	} else { // Simplemente expandimos el control actual
                			// seleccionando, estilando y asignado el view seleccionado
                			expandItem(v, aTitle, aArrow, aScrollContent);
                			AnswerAdapter.setSelectedView(v);
                			AnswerAdapter.setSelectedLayout(answerLayout);
                			AnswerAdapter.setSelectedTitle(aTitle);
                			AnswerAdapter.setSelectedArrow(aArrow);
                			AnswerAdapter.setSelectedContent(aScrollContent);
                			AnswerAdapter.selectedPosition = position;
                	}
                }
			});
			
			// Le damos color de fondo a los controles pares para distinguirlos.
            if ((position % 2) == 0){
            	answerLayout.setBackgroundColor(this.stripeColor);
            }
    	}
    	
		/**
		 * Colapsa el item de la respuesta clicada.
		 */
		private void collapseItem(View selectedAnswerLayout, TextView selectedTitleTV, ImageView selectedArrowImg,
				View selectedScrollContent, int position) {

			if ((position % 2) == 0){
				selectedAnswerLayout.setBackgroundColor(this.stripeColor);
            } else {
            	selectedAnswerLayout.setBackgroundColor(this.plainColor);
            }
			selectedTitleTV.setTextColor(this.accentColor);
			selectedArrowImg.setImageResource(R.drawable.icon_guide_down_green);
			ViewAnimator // Animamos el onscroll para ocultarla
		    .animate(selectedScrollContent)
		    .height(0)
		    .duration(300)
		    .build()
		    .start();

		}
		
		/**
		 * Opens the item, animating the content to 200dp converted to pixels for the screen density.
		 */
		private void expandItem(View selectedAnswerLayout, TextView selectedTitleTV, ImageView selectedArrowImg,
				View selectedScrollContent) {
			
			selectedAnswerLayout.setBackgroundColor(this.accentColor);
			selectedTitleTV.setTextColor(this.plainColor);
			selectedArrowImg.setImageResource(R.drawable.icon_guide_up);
			ViewAnimator // Animamos el onscroll para mostrarla
	    	.animate(selectedScrollContent)
	    	.height((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()))
	    	.duration(300)
	    	.build()
	    	.start();

			
		}

    }
	

	/**
	 * A fresh row is built for each call, so the open state is not redrawn on rows that are
	 * rebuilt.
	 */
	public View getView(final int position, final View userView, final ViewGroup parent) {
        final Answer o = super.getItem(position);
        
        return new AnswerItemView(super.getContext(), o, position);
    }


	/**
	 * @return the selectedView
	 */
	public static View getSelectedView() {
		return selectedView;
	}


	/**
	 * @param selectedView the selectedView to set
	 */
	public static View setSelectedView(View selectedView) {
		AnswerAdapter.selectedView = selectedView;
		return selectedView;
	}


	/**
	 * @return the selectedLayout
	 */
	public static View getSelectedLayout() {
		return selectedLayout;
	}


	/**
	 * @param selectedLayout the selectedLayout to set
	 */
	public static View setSelectedLayout(View selectedLayout) {
		AnswerAdapter.selectedLayout = selectedLayout;
		return selectedLayout;
	}


	/**
	 * @return the selectedTitle
	 */
	public static TextView getSelectedTitle() {
		return selectedTitle;
	}


	/**
	 * @param selectedTitle the selectedTitle to set
	 */
	public static TextView setSelectedTitle(TextView selectedTitle) {
		AnswerAdapter.selectedTitle = selectedTitle;
		return selectedTitle;
	}


	/**
	 * @return the selectedArrow
	 */
	public static ImageView getSelectedArrow() {
		return selectedArrow;
	}


	/**
	 * @param selectedArrow the selectedArrow to set
	 */
	public static ImageView setSelectedArrow(ImageView selectedArrow) {
		AnswerAdapter.selectedArrow = selectedArrow;
		return selectedArrow;
	}


	/**
	 * @return the selectedContent
	 */
	public static ScrollView getSelectedContent() {
		return selectedContent;
	}


	/**
	 * @param selectedContent the selectedContent to set
	 */
	public static ScrollView setSelectedContent(ScrollView selectedContent) {
		AnswerAdapter.selectedContent = selectedContent;
		return selectedContent;
	}

}
