/*
 * Runs the Sesion test through JUnit so that a person can drive the Robolectric phone from a
 * terminal. Each line on standard input goes to orden, which turns it into a Telefono call, a USSD
 * answer or a page navigation. Then half a second passes and informar prints what main did, using
 * the Sesion fields so that each toast, notification, alarm and USSD request is printed once. The
 * process exits with 0 only when the session ends without a JUnit failure.
 */
package klika.cu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

/** The start: Klika on a phone played by Robolectric, driven by lines typed on standard input. */
public class Inicio {
    /**
     * Keep this list in step with the words of orden's switch, since it is printed at start and
     * for ayuda.
     */
    static final String AYUDA = "Palabras: una URL (b4a://..., tel:..., https://...) es una navegacion de la pagina;"
            + " sms REMITENTE TEXTO | archivo RUTA | cancelar | permiso NOMBRE si|no | atras | cerrar | pausa | reanuda"
            + " | alarma | ussd RESPUESTA | ussd_falla CODIGO | espera SEGUNDOS | ayuda | salir";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Sesion.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
    public static class Sesion {
        private Telefono t;
        // toasts and notificaciones count what informar has already printed, and alarma is the
        // trigger time it printed last.
        private int toasts, notificaciones;
        private long alarma;

        @Test
        public void usar() throws Exception {
            ShadowWebViewGrabado.alInyectar = s -> System.out.println("JS " + s);
            t = Telefono.arrancar();
            System.out.println("Klika arrancado; servidor " + Telefono.SERVIDOR + ". " + AYUDA);
            informar();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String l; (l = in.readLine()) != null && !l.trim().equals("salir"); ) {
                try {
                    // A bad line only prints an error and the loop goes on; for example, "sms"
                    // alone throws ArrayIndexOutOfBoundsException.
                    orden(l.trim());
                } catch (Exception e) {
                    System.out.println("ERROR " + e);
                }
                t.pasar(500);
                informar();
            }
        }

        private void orden(String l) throws Exception {
            // The limit of 3 keeps the rest of the line in p[2]: "sms 5355 hola que tal" gives
            // sms, 5355 and "hola que tal".
            String[] p = l.split(" ", 3);
            switch (p[0]) {
                case "": return;
                case "sms": t.sms(p[1], p.length > 2 ? p[2] : ""); return;
                // substring(8) drops "archivo" and the space after it, so a path with spaces stays
                // whole.
                case "archivo": t.responderSelector(new File(l.substring(8).trim())); return;
                case "cancelar": t.responderSelector(null); return;
                case "permiso":
                    // "permiso CALL_PHONE si" grants android.permission.CALL_PHONE, while any
                    // third word other than si, or none, denies.
                    t.permiso(p[1].contains(".") ? p[1] : "android.permission." + p[1], p.length > 2 && p[2].equals("si"));
                    return;
                case "atras":
                    t.atras();
                    System.out.println("atras: tarea al fondo=" + shadowOf(t.actividad).isTaskMovedToBack() + ", terminando=" + t.actividad.isFinishing());
                    return;
                case "cerrar": t.cerrarNavegador(); return;
                case "pausa": t.pausa(); return;
                case "reanuda": t.reanuda(); return;
                // Zeroing alarma makes informar print the next alarm the service books, even if it
                // has the same time.
                case "alarma": t.alarma(); alarma = 0; return;
                case "ussd": ShadowTelefonia.responder(l.substring(4).trim(), 0); return;
                case "ussd_falla": ShadowTelefonia.responder(null, Integer.parseInt(p[1])); return;
                // Seconds may be fractional: "espera 1.5" passes 1500 ms, and then the loop adds
                // its own 500.
                case "espera": t.pasar((long) (Double.parseDouble(p[1]) * 1000)); return;
                case "ayuda": System.out.println(AYUDA); return;
            }
            if (!l.contains(":"))
                throw new IllegalArgumentException("palabra desconocida: " + l);
            // WebView1's client is asked first, and only a URL it declines is loaded into
            // WebView1.
            if (!t.navegar(l)) {
                System.out.println("WebView1 navega a " + l);
                t.webView1().loadUrl(l);
            }
        }

        /** What main did since the last line: activities started, toasts, notifications, the next alarm, USSD sent. */
        private void informar() {
            for (Intent i; (i = shadowOf(t.app).getNextStartedActivity()) != null; )
                System.out.println("ACTIVIDAD " + i + (i.getExtras() == null ? "" : " " + i.getExtras()));
            // The shown count only grows during the session, so when two toasts appear in one step
            // only the latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            }
            java.util.List<Notification> ns = shadowOf(t.app.getSystemService(NotificationManager.class)).getAllNotifications();
            for (; notificaciones < ns.size(); notificaciones++) {
                Notification n = ns.get(notificaciones);
                System.out.println("NOTIFICACION " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
            }
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a = shadowOf(t.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            // The assignment inside the condition records the new time, so an alarm is printed
            // once until its time changes.
            if (a != null && a.triggerAtTime != alarma && (alarma = a.triggerAtTime) > 0)
                System.out.println("ALARMA " + new Date(a.triggerAtTime) + " -> " + shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
            // The empty check is needed because arrancar sets ShadowTelefonia's static Strings to
            // "". Clearing the field to null prints each request once.
            if (ShadowTelefonia.ultimoUssd != null && !ShadowTelefonia.ultimoUssd.isEmpty()) {
                System.out.println("USSD enviado " + ShadowTelefonia.ultimoUssd);
                ShadowTelefonia.ultimoUssd = null;
            }
        }
    }
}
