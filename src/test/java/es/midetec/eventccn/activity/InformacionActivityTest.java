/*
 * Checks the event information screen. The single row shows the title, and the description is
 * rendered from HTML that keeps its line break and turns bold text into a StyleSpan. The photo
 * check takes one pixel of the image file the stub backend serves and waits until the centre of
 * the shown bitmap has the same colour.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.agenda.InfoFragment;
import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class InformacionActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
    }

    @Test
    public void showsTheEventInfoWithItsImage() throws Exception {
        // the backend's text may hold line breaks and HTML tags
        App.getService(ServiceManager.class).getInfo("NO_CODE").descripcion = "Dos días de ponencias.\nEntrada <b>gratuita</b>";

        // Built after the description is changed so that the row renders the edited text.
        InformacionActivity activity = Robolectric.buildActivity(InformacionActivity.class).setup().get();
        InfoFragment fragment = (InfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.informacion_fragment);
        ListView list = fragment.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // The list's only row.
        View row = list.getChildAt(0);

        assertEquals("Jornadas de Salud Digital", ((TextView) row.findViewById(R.id.titulo_info)).getText().toString());
        CharSequence description = ((TextView) row.findViewById(R.id.descripcion)).getText();
        assertEquals("Dos días de ponencias.\nEntrada gratuita", description.toString());
        // Only the first StyleSpan is checked, and its range must cover exactly the word inside
        // the b tag.
        StyleSpan[] bold = ((Spanned) description).getSpans(0, description.length(), StyleSpan.class);
        assertEquals("gratuita", description.subSequence(((Spanned) description).getSpanStart(bold[0]),
                ((Spanned) description).getSpanEnd(bold[0])).toString());

        // the image the backend serves: a dark square in the middle of white
        int served = BitmapFactory.decodeFile("stubs/backend/img/info.png").getPixel(300, 160);
        ImageView image = row.findViewById(R.id.foto);
        // The image loads asynchronously; until it arrives the drawable is not a bitmap and centre
        // returns 0, so the wait keeps polling.
        AppRun.runUntil(() -> centre(image.getDrawable()) == served);
    }

    /**
     * Colour of the middle pixel, for example (150, 80) in a 300 by 160 bitmap; anything that is
     * not a BitmapDrawable, null included, gives 0.
     */
    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
