package klika.cu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class EnlacesTest {
    private static String abierto(Telefono t) {
        // An empty queue gives null here, so the test fails with a NullPointerException instead of
        // an assertion message.
        Intent i = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private static void nadaAbierto(Telefono t) {
        for (Intent i; (i = shadowOf(t.app).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    private static String titulo() {
        return main.mostCurrent._lblbrowsertitle.getObject().getText().toString();
    }

    private static void interno(Telefono t, String url) throws Exception {
        assertTrue(t.navegar("b4a://abrir_enlace_interno?url=" + java.net.URLEncoder.encode(url, "UTF-8")));
    }

    @Test
    public void navegadorInterno() throws Exception {
        Telefono t = Telefono.arrancar();
        interno(t, "https://example.org/a");
        WebView wv2 = main.mostCurrent._webview2.getObject();
        View barra = main.mostCurrent._pnlbrowserbar.getObject();
        assertEquals("https://example.org/a", shadowOf(wv2).getLastLoadedUrl());
        assertEquals("example.org", titulo());
        assertEquals("✕ Cerrar", ((TextView) main.mostCurrent._btncerrarbrowser.getObject()).getText().toString());
        // The bar is 56 dp, so at density 2.0 it is 112 px. WebView2's top is set to the same
        // value, so the page starts below the bar.
        int alto = Math.round(56 * t.app.getResources().getDisplayMetrics().density);
        assertEquals(alto, barra.getLayoutParams().height);
        assertEquals(alto, ((anywheresoftware.b4a.BALayout.LayoutParams) wv2.getLayoutParams()).top);
        assertEquals(View.VISIBLE, wv2.getVisibility());
        android.view.ViewGroup p = (android.view.ViewGroup) barra.getParent();
        // The bar is the last child and WebView2 the one before it, so the bar is drawn over the
        // page.
        assertSame(barra, p.getChildAt(p.getChildCount() - 1));
        assertSame(wv2, p.getChildAt(p.getChildCount() - 2));
        t.cerrarNavegador();
        assertEquals(View.GONE, wv2.getVisibility());
        assertEquals(View.GONE, barra.getVisibility());

        interno(t, "https://otro.net/b");
        assertSame(wv2, main.mostCurrent._webview2.getObject());
        assertEquals("otro.net", titulo());
        assertEquals(View.VISIBLE, barra.getVisibility());
        // A URL with a space has no host to show, so the title falls back to Klika while the URL
        // still loads as given.
        interno(t, "https://mal url/c");
        assertEquals("Klika", titulo());
        assertEquals("https://mal url/c", shadowOf(wv2).getLastLoadedUrl());

        android.webkit.WebViewClient c = shadowOf(wv2).getWebViewClient();
        // Inside WebView2 an ordinary web page stays (false), while tel:, mailto: and the third
        // link go out as view intents.
        assertFalse(c.shouldOverrideUrlLoading(wv2, "https://example.org/b"));
        for (String u : new String[]{"tel:5355", "mailto:a@b.cu", "https://wa.me/5355"}) {
            assertTrue(c.shouldOverrideUrlLoading(wv2, u));
            assertEquals(u, abierto(t));
        }
        // Telefono installs no handler for this scheme, so main takes the URL, opens nothing and
        // shows a toast instead.
        assertTrue(c.shouldOverrideUrlLoading(wv2, "whatsapp://send?phone=5355"));
        nadaAbierto(t);
        assertEquals("Aplicacion no instalada", t.ultimoToast());
    }

    @Test
    public void enlacesExternos() throws Exception {
        Telefono t = Telefono.arrancar();
        // The url parameter is percent-decoded before opening, which turns %3A, %2F, %3F and %3D
        // into :, /, ? and =.
        assertTrue(t.navegar("b4a://abrir_enlace_externo?url=https%3A%2F%2Fexample.org%2Fp%3Fa%3D1"));
        assertEquals("https://example.org/p?a=1", abierto(t));
        for (String u : new String[]{"tel:*222%23", "mailto:a@b.cu", "https://wa.me/5355"}) {
            assertTrue(t.navegar(u));
            assertEquals(u, abierto(t));
        }
        // On WebView1 an ordinary web page returns false, so the page loads it itself.
        assertFalse(t.navegar("https://example.org/"));
    }

    @Test
    public void enlacesSinApp() throws Exception {
        Telefono t = Telefono.arrancar();
        t.navegar("b4a://abrir_enlace_externo?url=whatsapp%3A%2F%2Fsend%3Fphone%3D5355");
        // Without a handler, the external open ends in a mostrarErrorDebug script, waited for up
        // to 500 ms.
        assertNotNull(t.esperar("mostrarErrorDebug('Abrir enlace externo: ", 500));
        assertTrue(t.navegar("whatsapp://send?phone=5355"));
        nadaAbierto(t);
        assertEquals("Aplicacion no instalada", t.ultimoToast());
    }

    @Test
    public void ussd() throws Exception {
        Telefono t = Telefono.arrancar();
        t.permiso("android.permission.CALL_PHONE", true);
        t.navegar("b4a://marcar_ussd?codigo=*222%23");
        assertEquals("*222#", ShadowTelefonia.ultimoUssd);
        ShadowTelefonia.responder("Saldo 'x'\r\nCUP", 0);
        // In the answer, single quotes become spaces and CR LF becomes a backslash followed by n,
        // so the text fits inside a quoted script string.
        assertNotNull(t.esperar("recibirRespuestaUssd('Saldo  x \\nCUP')", 500));
    }

    @Test
    public void ussdFallaYSinPermiso() throws Exception {
        Telefono t = Telefono.arrancar();
        t.permiso("android.permission.CALL_PHONE", true);
        t.navegar("b4a://marcar_ussd?codigo=*222%23");
        // A failed request leads to ussdFallback with the dialled code.
        ShadowTelefonia.responder(null, TelephonyManager.USSD_RETURN_FAILURE);
        assertNotNull(t.esperar("ussdFallback('*222#')", 500));
        t.permiso("android.permission.CALL_PHONE", false);
        ShadowTelefonia.ultimoUssd = null;
        int n = ShadowWebViewGrabado.scripts.size();
        t.navegar("b4a://marcar_ussd?codigo=*222%23");
        // With the permission denied, no request reaches the telephony shadow, and main calls
        // ussdFallback at once.
        assertNull(ShadowTelefonia.ultimoUssd);
        assertTrue(ShadowWebViewGrabado.scripts.subList(n, ShadowWebViewGrabado.scripts.size()).contains("window.ussdFallback && window.ussdFallback('*222#');"));
    }

    private static void aviso(Telefono t, int id, String etiqueta) throws Exception {
        Notification n = t.notificacion(id);
        assertEquals("Klika", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("📊 Consulta las tasas de hoy", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(main.class.getName(), i.getComponent().getClassName());
        // The tag tells the two notifications apart: id 2 for the test one, and id 1 with "Tasas
        // del día" for the daily one.
        assertEquals(etiqueta, i.getStringExtra("Notification_Tag"));
    }

    @Test
    public void notificacionDePrueba() throws Exception {
        Telefono t = Telefono.arrancar();
        t.navegar("b4a://probar_notificacion");
        aviso(t, 2, "Esta es una notificación de prueba — la real llega sola cada día a las 8:00am");
    }

    private static long proximaAlarma(Telefono t) {
        long a = shadowOf(t.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a);
        // Calendar fields are not zero-padded, so 8:00:00 in local time reads "8:0:0".
        assertEquals("8:0:0", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
        long falta = a - System.currentTimeMillis();
        // The next 8:00 must be in the future and at most one day away.
        assertTrue(falta > 0 && falta <= AlarmManager.INTERVAL_DAY);
        return a;
    }

    @Test
    public void notificacionDiaria() throws Exception {
        Telefono t = Telefono.arrancar();
        proximaAlarma(t);
        t.alarma();
        aviso(t, 1, "Tasas del día");
        proximaAlarma(t);
    }

    @Test
    public void atras() throws Exception {
        Telefono t = Telefono.arrancar();
        t.atras();
        // Back sends the task to the background without finishing main.
        assertTrue(shadowOf(t.actividad).isTaskMovedToBack());
        assertFalse(t.actividad.isFinishing());
    }
}
