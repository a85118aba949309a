package klika.cu;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class TarjetasTest {
    /** What main injects while the page navigates to the URL. */
    static String ir(Telefono t, String url) {
        // Nothing is awaited: only scripts injected before navegar returns are joined, one per
        // line.
        ShadowWebViewGrabado.scripts.clear();
        t.navegar(url);
        return String.join("\n", ShadowWebViewGrabado.scripts);
    }

    static String guardar(Telefono t, String id, String apodo, String pin) throws Exception {
        // A null id leaves out the key, so a new card is made; a null pin leaves out the pin.
        // apodo and pin are inserted as they are, with single quotes turned into double quotes
        // before URL encoding.
        String j = "{" + (id == null ? "" : "'id':'" + id + "',") + "'banco':'BANDEC','apodo':'" + apodo
                + "','numero':'9200123456789012','telefono':'55512345'" + (pin == null ? "" : ",'pin':'" + pin + "'") + "}";
        return ir(t, "b4a://guardar_tarjeta?data=" + URLEncoder.encode(j.replace('\'', '"'), "UTF-8").replace("+", "%20"));
    }

    static String valor(Telefono t, String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(t.app.getFilesDir() + "/klika.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // Null when the query returns no row; otherwise column 0 of the first row.
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static byte[] sha(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
    }

    @Test
    public void guardarEditarYEliminarTarjetas() throws Exception {
        Telefono t = Telefono.arrancar();
        // The master PIN is created first, because a card PIN is refused unless the master PIN is
        // open in this session.
        ir(t, "b4a://crear_pin_maestro?pin=1234");
        String s = guardar(t, null, "Mia", "4321");
        assertTrue(s.contains("tarjetaGuardada()") && s.contains("\"apodo\":\"Mia\",\"numero\":\"9200123456789012\",\"telefono\":\"55512345\",\"tienePin\":true"));
        // An empty id still creates a second card, and an empty pin gives tienePin false.
        s = guardar(t, "", "Otra", "");
        assertTrue(s.contains("\"apodo\":\"Mia\"") && s.contains("\"apodo\":\"Otra\",\"numero\":\"9200123456789012\",\"telefono\":\"55512345\",\"tienePin\":false"));
        String id = valor(t, "SELECT id FROM tarjetas WHERE apodo='Mia'"), pin = valor(t, "SELECT pin_encriptado FROM tarjetas WHERE id=?", id);
        // The id is "tj_" plus the save time in milliseconds, within a minute of now; the date is
        // stored month/day/year.
        assertTrue(id.matches("tj_\\d+") && Math.abs(System.currentTimeMillis() - Long.parseLong(id.substring(3))) < 60000);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), valor(t, "SELECT fecha FROM tarjetas WHERE id=?", id));

        // Editing with no pin key keeps the encrypted PIN exactly as it was.
        assertTrue(guardar(t, id, "Mia 2", null).contains("\"id\":\"" + id + "\",\"banco\":\"BANDEC\",\"apodo\":\"Mia 2\""));
        assertEquals(pin, valor(t, "SELECT pin_encriptado FROM tarjetas WHERE id=?", id));
        assertEquals("2", valor(t, "SELECT COUNT(*) FROM tarjetas"));

        s = ir(t, "b4a://eliminar_tarjeta?id=" + valor(t, "SELECT id FROM tarjetas WHERE apodo='Otra'"));
        assertTrue(s.contains("recibirTarjetas([{\"id\":\"" + id + "\"") && !s.contains("Otra"));
        assertEquals("1", valor(t, "SELECT COUNT(*) FROM tarjetas"));
    }

    @Test
    public void pinMaestroCreadoYVerificadoRevelaElPin() throws Exception {
        Telefono t = Telefono.arrancar();
        assertTrue(ir(t, "b4a://crear_pin_maestro?pin=1234").contains("pinMaestroCreado()"));
        // The hash is the SHA-256 of the PIN in Base64 without line breaks.
        assertEquals(Base64.encodeToString(sha("1234"), Base64.NO_WRAP), valor(t, "SELECT valor FROM app_settings WHERE clave='pin_maestro_hash'"));
        assertTrue(ir(t, "b4a://arranque").contains("recibirEstadoPinMaestro(true, true)"));
        guardar(t, null, "Mia", "4321");
        String id = valor(t, "SELECT id FROM tarjetas");

        t = Telefono.arrancar();
        // After a restart the second flag is false until verificar_pin_maestro with the right PIN
        // unlocks the session and returns the card's PIN.
        assertTrue(ir(t, "b4a://arranque").contains("recibirEstadoPinMaestro(true, false)"));
        String s = ir(t, "b4a://verificar_pin_maestro?pin=1234&cardId=" + id);
        assertTrue(s.contains("sesionPinDesbloqueada()") && s.contains("recibirPinTarjeta('" + id + "', '4321')"));
    }

    @Test
    public void qrDeTransferencia() throws Exception {
        Telefono t = Telefono.arrancar();
        String s = ir(t, "b4a://generar_qr?cardId=tj_1&numero=9200123456789012&telefono=55512345");
        // The QR comes as a Base64 PNG in recibirQR. Decoded, it must be 500 by 500 and read by
        // ZXing as a comma-separated payload ending in a comma.
        Matcher m = Pattern.compile("recibirQR\\('tj_1', '([^']+)'\\)").matcher(s);
        assertTrue(m.find());
        byte[] png = Base64.decode(m.group(1), Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(500, b.getWidth());
        assertEquals(500, b.getHeight());
        int[] px = new int[500 * 500];
        b.getPixels(px, 0, 500, 0, 0, 500, 500);
        assertEquals("TRANSFERMOVIL_ETECSA,TRANSFERENCIA,9200123456789012,55512345,",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, px)))).getText());
    }

    @Test
    public void pinDeTarjetaSoloDigitosYConPinMaestroAbierto() throws Exception {
        Telefono t = Telefono.arrancar();
        ir(t, "b4a://crear_pin_maestro?pin=1234");
        String s = guardar(t, null, "Mia", "12a4");
        // A PIN with a letter is refused even with the master PIN open. In a new session a
        // digits-only PIN is refused too, and neither card is stored.
        assertTrue(s.contains("mostrarErrorDebug('Guardar tarjeta: El PIN solo puede tener números')") && !s.contains("tarjetaGuardada"));
        t = Telefono.arrancar();
        assertTrue(guardar(t, null, "Mia", "4321").contains("mostrarErrorDebug('Guardar tarjeta: Verifica tu PIN maestro antes de guardar un PIN de tarjeta')"));
        assertEquals("0", valor(t, "SELECT COUNT(*) FROM tarjetas"));
    }

    @Test
    public void pinCifradoBajoElPinMaestroYPinMaestroIncorrecto() throws Exception {
        Telefono t = Telefono.arrancar();
        // Verifying before any master PIN exists reports it as incorrect.
        assertTrue(ir(t, "b4a://verificar_pin_maestro?pin=1234&cardId=").contains("pinMaestroIncorrecto()"));
        ir(t, "b4a://crear_pin_maestro?pin=1234");
        guardar(t, null, "Mia", "4321");
        String id = valor(t, "SELECT id FROM tarjetas"), pin = valor(t, "SELECT pin_encriptado FROM tarjetas");
        assertFalse(pin.contains("4321"));
        // The card PIN is stored as Base64 AES/ECB/PKCS5 ciphertext, keyed by the 32-byte SHA-256
        // of the master PIN.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha("1234"), "AES"));
        assertEquals("4321", new String(c.doFinal(Base64.decode(pin, Base64.DEFAULT)), "UTF-8"));
        // A wrong master PIN neither unlocks the session nor reveals the card PIN.
        String s = ir(t, "b4a://verificar_pin_maestro?pin=9999&cardId=" + id);
        assertTrue(s.contains("pinMaestroIncorrecto()") && !s.contains("sesionPinDesbloqueada") && !s.contains("recibirPinTarjeta"));
    }
}
