/*
 * Tests saving the database to a file the user picks and loading it back. exportar, shared by both
 * tests, saves a card and a money count with helpers imported from TarjetasTest, starts the export
 * and answers the picker with a cache file. The import test deletes klika.db between two starts,
 * so the second start has an empty database to import into.
 */
package klika.cu;

import static klika.cu.TarjetasTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class BackupTest {
    /** A card and a count saved, then exported: the picker is answered with the file. */
    static File exportar(Telefono t) throws Exception {
        guardar(t, null, "Mia", null);
        // This count reappears in recibirHistorialConteos after the import.
        ir(t, "b4a://guardar_conteo?data=%7B%22moneda%22%3A%22CUP%22%2C%22total%22%3A1500%2C%22cliente%22%3A%22Ana%22%7D");
        t.navegar("b4a://exportar_bd");
        File f = new File(t.app.getCacheDir(), "copia.db");
        // The list is cleared first, so the assertion sees only scripts that come from answering
        // the picker.
        ShadowWebViewGrabado.scripts.clear();
        t.responderSelector(f);
        assertTrue(ShadowWebViewGrabado.scripts.contains("window.backupExportado && window.backupExportado();"));
        return f;
    }

    @Test
    public void exportarBackup() throws Exception {
        Telefono t = Telefono.arrancar();
        t.navegar("b4a://exportar_bd");
        Intent i = shadowOf(t.actividad).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, i.getAction());
        assertTrue(i.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("application/octet-stream", i.getType());
        // The suggested name carries the current date in MM-dd-yyyy form, computed again here from
        // the clock.
        assertEquals("Klika_Backup_" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()) + ".db", i.getStringExtra(Intent.EXTRA_TITLE));
        t.responderSelector(null);
        // With 0 ms, esperar scans the scripts already injected once and returns null if none
        // holds the text.
        assertNotNull(t.esperar("appLog('Exportar backup: el usuario cancelo el selector de Guardar Como')", 0));
        File f = exportar(t);
        // The export is a byte-for-byte copy of klika.db.
        assertArrayEquals(Files.readAllBytes(new File(t.app.getFilesDir(), "klika.db").toPath()), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void importarBackupEnUnArranqueNuevo() throws Exception {
        Telefono t = Telefono.arrancar();
        File f = exportar(t), db = new File(t.app.getFilesDir(), "klika.db");
        // The license code is kept to check that the import brings it back.
        String codigo = valor(t, "SELECT codigo FROM license");
        main._db.Close();
        // the files dir outlives arrancar within a test: without klika.db the next start creates a new one
        assertTrue(SQLiteDatabase.deleteDatabase(db));
        t = Telefono.arrancar();
        assertTrue(ir(t, "b4a://arranque").contains("recibirTarjetas([])"));
        t.navegar("b4a://import");
        Intent i = shadowOf(t.actividad).peekNextStartedActivityForResult().intent;
        assertEquals("*/*", i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertEquals("Selecciona tu archivo de Backup (.db)", i.getStringExtra(Intent.EXTRA_TITLE));
        ShadowWebViewGrabado.scripts.clear();
        t.responderSelector(null);
        // Cancelling injects no script and leaves the new database's cards empty.
        assertTrue(ShadowWebViewGrabado.scripts.isEmpty());
        assertEquals("0", valor(t, "SELECT COUNT(*) FROM tarjetas"));

        t.navegar("b4a://import");
        ShadowWebViewGrabado.scripts.clear();
        t.responderSelector(f);
        // The scripts are joined so that each expected piece may sit in any script of the answer.
        String s = String.join("\n", ShadowWebViewGrabado.scripts);
        for (String x : new String[]{"recibirTarjetas([{\"id\":\"tj_", "\"apodo\":\"Mia\"", "recibirHistorialConteos([{\"moneda\":\"CUP\",\"total\":1500,\"cliente\":\"Ana\"",
                "recibirEstadoPinMaestro(false, false)", "actualizarLicencia({", "codigo:'" + codigo + "'", "backupImportado()"})
            assertTrue(x, s.contains(x));
        // Exactly one count is present: the imported one.
        assertEquals("1", valor(t, "SELECT COUNT(*) FROM money_counts"));
    }
}
