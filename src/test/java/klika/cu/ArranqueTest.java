/*
 * Checks a first start on a fresh phone: the splash, the start page, the database tables, the
 * permission request and the daily alarm.
 */
package klika.cu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class ArranqueTest {
    @Test
    public void primerArranque() throws Exception {
        Telefono t = Telefono.arrancar();
        View splash = main.mostCurrent._pnlsplash.getObject();
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash must be gone within 800 ms, with the start page loaded from the app's assets.
        t.pasar(800);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals("file:///android_asset/index.html", shadowOf(t.webView1()).getLastLoadedUrl());
        assertTrue(new String(t.app.getAssets().open("index.html").readAllBytes()).contains("arranque"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(t.app.getFilesDir() + "/klika.db", null, SQLiteDatabase.OPEN_READONLY);
        // COUNT(*) always gives one row, so a missing table fails through the SQLiteException that
        // rawQuery throws rather than through the assertion.
        for (String tabla : new String[]{"tasas_cache", "license", "payment_sms_log", "money_counts", "tarjetas", "app_settings", "ad_cache"})
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tabla, null)) {
                assertTrue(tabla, c.moveToNext());
            }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM license", null)) {
            c.moveToNext();
            // The first start writes exactly one license row.
            assertEquals(1, c.getInt(0));
        }
        db.close();

        List<String> pedidos = Arrays.asList(shadowOf(t.actividad).getLastRequestedPermission().requestedPermissions);
        // All three permissions are asked in one request, in this order.
        assertEquals(Arrays.asList("android.permission.RECEIVE_SMS", "android.permission.CALL_PHONE", "android.permission.POST_NOTIFICATIONS"), pedidos);
        // The alarm booked at start targets notiftasasservice.
        assertEquals(notiftasasservice.class.getName(), shadowOf(shadowOf(t.app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
