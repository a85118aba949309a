package klika.cu;

import android.os.Handler;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Robolectric's telephony has no USSD: this keeps the request so that the network's answer can be played. */
@Implements(TelephonyManager.class)
public class ShadowTelefonia extends ShadowTelephonyManager {
    /** The last request sent, until the start has printed it. */
    public static String ultimoUssd;
    private static String peticion;
    private static TelephonyManager.UssdResponseCallback callback;
    private static Handler handler;
    private static TelephonyManager tm;

    @Implementation
    protected void sendUssdRequest(String ussdRequest, TelephonyManager.UssdResponseCallback callback, Handler handler) {
        ultimoUssd = peticion = ussdRequest;
        ShadowTelefonia.callback = callback;
        ShadowTelefonia.handler = handler;
        tm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    /** The network answers the last request: with text, or failing with a code when text is null. */
    public static void responder(String texto, int codigoFallo) {
        TelephonyManager.UssdResponseCallback c = callback;
        String r = peticion;
        callback = null;
        if (c == null)
            throw new IllegalStateException("no hay peticion USSD pendiente");
        handler.post(() -> {
            if (texto == null)
                c.onReceiveUssdResponseFailed(tm, r, codigoFallo);
            else
                c.onReceiveUssdResponse(tm, r, texto);
        });
    }
}
