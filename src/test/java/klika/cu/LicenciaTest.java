/*
 * Runs the app under Robolectric with recorded WebView scripts and a telephony shadow, then checks
 * the single licence row it writes to klika.db on first start and what it reports to the page
 * through actualizarLicencia. Helpers open the same database file directly. That lets a test
 * tamper with the signed row or read it back, then compare it with the app's reaction. Each test
 * starts a fresh Telefono. Recorded scripts are cleared before a navigation, so esperar and hay
 * only see what that step injected.
 */
package klika.cu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static klika.cu.ServidoresTest.hay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class LicenciaTest {
    // Joins every licence column into one pipe-separated string, with a missing signature turned
    // into an empty last field. A fresh row then splits into seven parts, code first and signature
    // last, and two snapshots can be compared in one step.
    private static final String FILA = "SELECT codigo||'|'||precio_base||'|'||fecha_vencimiento||'|'||activa||'|'||ha_pagado||'|'||device_id||'|'||COALESCE(firma,'') FROM license";

    // Opens the database read-write on each call and closes it before returning. The args bind
    // only to non-SELECT statements. A SELECT runs without arguments and gives column 0 of every
    // row joined by ';', or an empty string when no row matches.
    private static String q(Telefono t, String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(t.app.getFilesDir() + "/klika.db", null, SQLiteDatabase.OPEN_READWRITE);
        // The prefix check is case-sensitive, so only statements written with an uppercase SELECT
        // are read back.
        if (!sql.startsWith("SELECT")) {
            db.execSQL(sql, args);
            db.close();
            return "";
        }
        try (Cursor c = db.rawQuery(sql, null)) {
            String r = "";
            while (c.moveToNext())
                r += (r.isEmpty() ? "" : ";") + c.getString(0);
            return r;
        } finally {
            db.close();
        }
    }

    /** The page is ready again; the licence that main sends. */
    private static String licencia(Telefono t) {
        // Clearing first makes esperar find the licence sent by this navigation rather than one
        // left from an earlier step.
        ShadowWebViewGrabado.scripts.clear();
        t.navegar("b4a://arranque");
        return t.esperar("actualizarLicencia(", 100);
    }

    @Test
    public void licenciaDePrueba() throws Exception {
        Telefono t = Telefono.arrancar();
        String[] f = q(t, FILA).split("\\|");
        assertEquals(1, Integer.parseInt(q(t, "SELECT COUNT(*) FROM license")));
        // The two-digit code becomes the cents of the amount to pay; for example, code 07 is
        // expected as montoAPagar 350.07.
        assertTrue(f[0].matches("\\d\\d"));
        // The expiry is today plus 30 days in US month/day/year form, while the page is told
        // diasRestantes:29, one less than the days added here.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 30);
        String vence = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
        assertEquals("350.0|" + vence + "|1|0|" + Telefono.ANDROID_ID, String.join("|", f[1], f[2], f[3], f[4], f[5]));
        assertFalse(f[6].isEmpty());
        assertTrue(licencia(t).contains("({diasRestantes:29,activa:1,haPagado:0,vencida:0,codigo:'" + f[0] + "',precioBase:350,montoAPagar:350."
                + f[0] + ",deviceId:'" + Telefono.ANDROID_ID + "',fechaVencimiento:'" + vence + "'});"));
    }

    @Test
    public void licenciaEditadaOVencida() throws Exception {
        Telefono t = Telefono.arrancar();
        // Setting ha_pagado without re-signing makes the stored signature disagree, so the app
        // reports the licence inactive and logs the mismatch; restoring the value brings back
        // activa:1.
        q(t, "UPDATE license SET ha_pagado=1");
        assertTrue(licencia(t).contains("activa:0,haPagado:0,vencida:0"));
        assertTrue(hay("FIRMA NO COINCIDE"));
        q(t, "UPDATE license SET ha_pagado=0");
        assertTrue(licencia(t).contains("activa:1,haPagado:0,vencida:0"));

        // A past date makes the app report the licence expired and write activa and ha_pagado back
        // as 0. The next load raises no signature mismatch, so the row the app rewrote still
        // verifies.
        q(t, "UPDATE license SET fecha_vencimiento='01/02/2020'");
        assertTrue(licencia(t).contains("activa:0,haPagado:0,vencida:1"));
        assertEquals("0|0", q(t, "SELECT activa||'|'||ha_pagado FROM license"));
        assertTrue(licencia(t).contains("activa:0,haPagado:0,vencida:1"));
        assertFalse(hay("FIRMA NO COINCIDE"));
    }

    @Test
    public void activacionManualIncorrecta() throws Exception {
        Telefono t = Telefono.arrancar();
        String fila = q(t, FILA);
        // Both a wrong seven-digit key and an empty key must show the error, send no activation
        // and leave the row unchanged field for field.
        for (String clave : new String[]{"1234567", ""}) {
            ShadowWebViewGrabado.scripts.clear();
            t.navegar("b4a://activar_manual?clave=" + clave);
            assertNotNull(t.esperar("mostrarErrorDebug('Codigo de activacion incorrecto')", 100));
            assertFalse(hay("recibirLicenciaActivada"));
            assertEquals(fila, q(t, FILA));
        }
    }

    @Test
    public void pagoPorSmsTrasConcederPermiso() throws Exception {
        Telefono t = Telefono.arrancar();
        String codigo = q(t, "SELECT codigo FROM license");
        // Before RECEIVE_SMS is granted, a valid-looking payment is ignored, with not even the
        // receive log.
        t.sms("TRANSFERMOVIL", "Transferencia recibida 350." + codigo + " CUP. Nro. Transaccion: A1");
        assertFalse(hay("SMS parte recibida"));
        t.permiso("android.permission.RECEIVE_SMS", true);
        ShadowWebViewGrabado.scripts.clear();
        // A full bank text from TRANSFERMOVIL with exactly 350.<code> CUP activates the licence.
        // Transaction TX77 is logged as processed, and a one-part message logs no reassembly.
        t.sms("TRANSFERMOVIL", "Banco: Transferencia recibida desde la tarjeta 9205 por 350." + codigo + " CUP. Nro. Transaccion: TX77");
        t.pasar(1000);
        assertFalse(hay("reensamblado"));
        assertNotNull(t.esperar("recibirLicenciaActivada()", 4000));
        assertTrue(t.esperar("actualizarLicencia(", 100).contains("activa:1,haPagado:1,vencida:0"));
        assertEquals("1|1", q(t, "SELECT activa||'|'||ha_pagado FROM license"));
        assertEquals("TX77|1", q(t, "SELECT id_transaccion||'|'||procesado FROM payment_sms_log"));
        assertTrue(licencia(t).contains("activa:1,haPagado:1"));
    }

    @Test
    public void smsQueNoPagan() throws Exception {
        Telefono t = Telefono.arrancar();
        String codigo = q(t, "SELECT codigo FROM license"), fila = q(t, FILA);
        t.permiso("android.permission.RECEIVE_SMS", true);
        // Sender and body pairs, each missing one condition: unknown sender, USD, no amount
        // pattern, no amount, 349 instead of 350, cents one off (code 99 gives 00), and a repeat
        // of X4 under another sender.
        String[] sms = {"DESCONOCIDO", "Transferencia recibida 350." + codigo + " CUP. Nro. Transaccion: X1",
                "TRANSFERMOVIL", "Transferencia recibida 350.00 USD. Nro. Transaccion: X2",
                "ENZONA", "Pago de 100 CUP",
                "BANDEC", "Transferencia recibida en CUP. Nro. Transaccion: X3",
                "PAGOXMOVIL", "Transferencia recibida 349." + codigo + " CUP. Nro. Transaccion: X4",
                "BANDEC1", "Transferencia recibida 350." + String.format("%02d", (Integer.parseInt(codigo) + 1) % 100) + " CUP. Nro. Transaccion: X5",
                "XPAGOXMOVIL", "Transferencia recibida 350." + codigo + " CUP. Nro. Transaccion: X4"};
        for (int i = 0; i < sms.length; i += 2)
            t.sms(sms[i], sms[i + 1]);
        // The last sender's analysis log shows that all seven messages were handled before the
        // state is checked.
        assertNotNull(t.esperar("analizando SMS de XPAGOXMOVIL", 4000));
        assertEquals(fila, q(t, FILA));
        assertFalse(hay("recibirLicenciaActivada"));
        // Only six rows appear, newest first: the repeated X4 under XPAGOXMOVIL adds none. Rows
        // whose transaction id was read carry the origin Transfermovil/Bandec.
        assertEquals("Transfermovil/Bandec:X5;Transfermovil/Bandec:X4;BANDEC:;ENZONA:;TRANSFERMOVIL:;DESCONOCIDO:",
                q(t, "SELECT origen||':'||COALESCE(id_transaccion,'') FROM payment_sms_log ORDER BY id DESC"));
        ShadowWebViewGrabado.scripts.clear();
        t.navegar("b4a://ver_diagnostico_sms_pago");
        String d = t.esperar("recibirDiagnosticoSmsPago(", 100);
        assertTrue(d.startsWith("window.recibirDiagnosticoSmsPago && window.recibirDiagnosticoSmsPago([{\"origen\":\"Transfermovil/Bandec\""));
        assertTrue(d.contains("\"id_transaccion\":\"X4\"}") && d.contains("{\"origen\":\"DESCONOCIDO\",\"raw_body\":\"Transferencia recibida 350."));
        // The trailing number equals the six log rows.
        assertTrue(d.endsWith("], 6);"));
    }

    @Test
    public void diagnosticoUltimos15() throws Exception {
        Telefono t = Telefono.arrancar();
        // Inserts 17 rows directly, with monto bound as an integer so the JSON shows 17 rather
        // than text.
        for (int i = 1; i <= 17; i++)
            q(t, "INSERT INTO payment_sms_log (origen, raw_body, fecha, monto, procesado, id_transaccion) VALUES (?, 'b', '1', ?, 0, ?)", "O" + i, i, "T" + i);
        t.navegar("b4a://ver_diagnostico_sms_pago");
        String d = t.esperar("recibirDiagnosticoSmsPago(", 100);
        // The diagnosis lists only the 15 newest rows, O17 down to O3, so O1 and O2 are left out.
        assertTrue(d.contains("([{\"origen\":\"O17\",\"raw_body\":\"b\",\"fecha\":\"1\",\"monto\":17,\"procesado\":0,\"id_transaccion\":\"T17\"},{\"origen\":\"O16\""));
        assertTrue(d.contains("\"O3\"") && d.endsWith("\"T3\"}], 15);"));
    }
}
