package klika.cu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The phone that Klika runs on, played in Robolectric: starts main as a new process and plays the host's events. */
public class Telefono {
    /** Where the three server URLs of _globals are pointed: the setting klika.servidor, else a closed port here. */
    public static final String SERVIDOR = System.getProperty("klika.servidor", "http://127.0.0.1:9");
    public static final String ANDROID_ID = "5f3c9a7e21b04d68";
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<main> controlador;
    public main actividad;

    /** Launches main as the launcher does, in a new process, and waits for its first layout. */
    public static Telefono arrancar() throws Exception {
        for (Class<?> c : new Class<?>[]{main.class, notiftasasservice.class, ShadowTelefonia.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0)
                            : f.getType() == String.class ? "" : null);
                }
        main.isFirst = true;
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        ShadowWebViewGrabado.scripts.clear();
        Telefono t = new Telefono();
        Settings.Secure.putString(t.app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        t.instalarApps();
        t.controlador = Robolectric.buildActivity(main.class).setup();
        t.actividad = t.controlador.get();
        for (int i = 0; i < 500 && !main.afterFirstLayout; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        apuntarServidor(SERVIDOR);
        return t;
    }

    /** The phone has a browser (web, tel: and mailto: links), a file picker and the permission dialog, and no app for whatsapp: links. */
    private void instalarApps() {
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        for (String esquema : new String[]{"http", "https", "tel", "mailto"})
            web.addDataScheme(esquema);
        IntentFilter documentos = new IntentFilter(Intent.ACTION_CREATE_DOCUMENT);
        documentos.addAction(Intent.ACTION_CHOOSER);
        documentos.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            documentos.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        IntentFilter selector = new IntentFilter(Intent.ACTION_CHOOSER);
        IntentFilter permisos = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        for (IntentFilter f : new IntentFilter[]{web, documentos, selector, permisos}) {
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName c = new ComponentName(f == permisos ? "org.robolectric.permissioncontroller" : "org.example.apps", "App" + f.getAction(0));
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
    }

    /** Points the rates, ad and version URLs at another server, keeping their paths. */
    public static void apuntarServidor(String base) {
        main._url_tasas = base + ruta(main._url_tasas);
        main._url_anuncio = base + ruta(main._url_anuncio);
        main._url_version = base + ruta(main._url_version);
    }

    private static String ruta(String url) {
        java.net.URI u = java.net.URI.create(url);
        return u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    }

    public WebView webView1() {
        return main.mostCurrent._webview1.getObject();
    }

    /** The page navigates: WebView1's client decides; true when main took the URL. */
    public boolean navegar(String url) {
        boolean r = shadowOf(webView1()).getWebViewClient().shouldOverrideUrlLoading(webView1(), url);
        pasar(50);
        return r;
    }

    /** Time passes, for the main thread's timers and for the answers of the servers (real time too). */
    public void pasar(long ms) {
        long fin = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < fin);
    }

    /** Lets time pass until main injects a script that holds the text; that script, or null after ms. */
    public String esperar(String texto, long ms) {
        long fin = System.currentTimeMillis() + ms;
        int visto = 0;
        do {
            for (; visto < ShadowWebViewGrabado.scripts.size(); visto++)
                if (ShadowWebViewGrabado.scripts.get(visto).contains(texto))
                    return ShadowWebViewGrabado.scripts.get(visto);
            pasar(20);
        } while (System.currentTimeMillis() < fin);
        return null;
    }

    /** An SMS arrives: one 3GPP SMS-DELIVER PDU a part of up to 60 characters, in an SMS_RECEIVED broadcast. */
    public void sms(String de, String texto) {
        int partes = Math.max(1, (texto.length() + 59) / 60);
        Object[] pdus = new Object[partes];
        for (int i = 0; i < partes; i++)
            pdus[i] = pdu(de, texto.substring(i * 60, Math.min(texto.length(), i * 60 + 60)));
        Intent i = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp").putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 1);
        app.sendOrderedBroadcast(i, null);
        pasar(50);
    }

    /** No service centre, SMS-DELIVER, the sender (alphanumeric in GSM 7-bit, or digits), UCS-2 text. */
    static byte[] pdu(String de, String texto) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x04);
        if (de.matches("\\+?\\d+")) {
            String d = de.replace("+", "");
            b.write(d.length());
            b.write(de.startsWith("+") ? 0x91 : 0x81);
            String par = d.length() % 2 == 0 ? d : d + "F";
            for (int i = 0; i < par.length(); i += 2)
                b.write(Integer.parseInt("" + par.charAt(i + 1) + par.charAt(i), 16));
        } else {
            byte[] s = de.getBytes(StandardCharsets.US_ASCII);
            b.write((s.length * 7 + 3) / 4);
            b.write(0xD0);
            int acumulado = 0, bits = 0;
            for (byte c : s) {
                acumulado |= (c & 0x7F) << bits;
                bits += 7;
                while (bits >= 8) {
                    b.write(acumulado & 0xFF);
                    acumulado >>= 8;
                    bits -= 8;
                }
            }
            if (bits > 0)
                b.write(acumulado & 0xFF);
        }
        b.write(0);
        b.write(0x08);
        b.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0, 0, 0});
        byte[] t = texto.getBytes(StandardCharsets.UTF_16BE);
        b.write(t.length);
        b.writeBytes(t);
        return b.toByteArray();
    }

    /** The picker that main started last is answered: with the file at that path, or cancelled (null). */
    public void responderSelector(java.io.File archivo) {
        ShadowActivity.IntentForResult pedido = shadowOf(actividad).getNextStartedActivityForResult();
        if (pedido == null)
            throw new IllegalStateException("no hay selector abierto");
        shadowOf(actividad).receiveResult(pedido.intent, archivo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                archivo == null ? null : new Intent().setData(Uri.fromFile(archivo)));
        pasar(50);
    }

    /** The user answers the permission dialog. */
    public void permiso(String permiso, boolean concedido) {
        if (concedido)
            shadowOf(app).grantPermissions(permiso);
        else
            shadowOf(app).denyPermissions(permiso);
        actividad.onRequestPermissionsResult(1, new String[]{permiso}, new int[]{concedido ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        pasar(50);
    }

    public void atras() {
        actividad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pasar(50);
    }

    /** A tap on the internal browser's ✕ Cerrar. */
    public void cerrarNavegador() {
        main.mostCurrent._btncerrarbrowser.getObject().performClick();
        pasar(50);
    }

    public void pausa() {
        controlador.pause().stop();
        pasar(50);
    }

    public void reanuda() {
        controlador.restart().resume();
        pasar(50);
    }

    /** The next alarm goes off: the service it names is started with its intent. */
    public void alarma() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        PendingIntent pi = shadowOf(am).peekNextScheduledAlarm().operation;
        am.cancel(pi);
        Robolectric.buildService(notiftasasservice.class, shadowOf(pi).getSavedIntent()).create().startCommand(0, 1);
        pasar(50);
    }

    public Notification notificacion(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    public String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
