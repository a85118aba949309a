package klika.cu;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebViewGrabado.class, ShadowTelefonia.class})
public class ServidoresTest {
    // The three paths the server answers; tests compare pedidos and the caches against them.
    static final String TASAS = "/wp-json/klika/v1/tasas-puras", AD = "/wp-json/promo/v1/ad", VER = "/wp-json/promo/v1/version";
    // Concurrent collections, because the server thread writes pedidos and reads resp while the
    // test thread changes and checks them.
    final Map<String, String> resp = new ConcurrentHashMap<>();
    final List<String> pedidos = new CopyOnWriteArrayList<>();
    HttpServer srv;

    private void servir() throws Exception {
        // Defaults are set before the server starts, and the handler reads resp on each request,
        // so a test may replace an answer after calling servir.
        resp.put(TASAS, "{\"USD\":{\"compra\":385}}");
        resp.put(AD, "{\"titulo\":\"Oferta\"}");
        resp.put(VER, version(2));
        // Port 0 lets the system choose a free port, which is read back when the app is pointed at
        // the server.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            pedidos.add(x.getRequestURI().getPath());
            // Only paths with an entry in resp have a body to send.
            byte[] b = resp.get(x.getRequestURI().getPath()).getBytes("UTF-8");
            // The exact length is announced, so the body goes out as one fixed-size response.
            x.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        Telefono.apuntarServidor("http://127.0.0.1:" + srv.getAddress().getPort());
    }

    @After
    public void parar() {
        // Only tests that called servir have a server to stop.
        if (srv != null) srv.stop(0);
    }

    private static String version(int codigo) {
        // The app reports version 1.0 at start. codigo 2 leads to recibirNuevaVersion, while
        // codigo 1 is treated as no newer version.
        return "{\"codigo_version\":" + codigo + ",\"version_actual\":\"1.1\",\"url_descarga\":\"https://x/k.apk\",\"notas\":\"Notas\",\"obligatoria\":true}";
    }

    /** The page navigates; the first script holding espera, once the answers in flight have come. */
    private static String nav(Telefono t, String url, String espera) {
        ShadowWebViewGrabado.scripts.clear();
        t.navegar(url);
        String s = t.esperar(espera, 5000);
        assertNotNull(espera, s);
        t.pasar(300);
        return s;
    }

    /** Whether main injected a script holding the text. */
    static boolean hay(String texto) {
        return ShadowWebViewGrabado.scripts.stream().anyMatch(s -> s.contains(texto));
    }

    /** The text that JSON.parse("...") gets in the script. */
    private static String parseado(String s) throws Exception {
        // Takes the text from just after "JSON.parse(" (11 characters) through the last quote
        // before '")'. It wraps that in brackets so JSONArray unescapes the string literal;
        // `f(JSON.parse("{\"USD\":1}"), true)` gives {"USD":1}.
        return new JSONArray("[" + s.substring(s.indexOf("JSON.parse(") + 11, s.lastIndexOf("\")") + 1) + "]").getString(0);
    }

    private static String argumento(String s, String f) {
        // Text between "f(" and the last ')'; for example, "recibirHistorialConteos([...]);" gives
        // "[...]".
        return s.substring(s.indexOf(f + "(") + f.length() + 1, s.lastIndexOf(")"));
    }

    private static String conteo(String cliente, double total) throws Exception {
        // The texto field holds a newline, to check that it survives storage and the history
        // script.
        String j = new JSONObject().put("moneda", "USD").put("total", total).put("cliente", cliente)
                .put("nota", "n").put("fecha", "f").put("texto", "l1\nl2").toString();
        // URLEncoder turns spaces into '+', which is replaced by %20 before the data goes into the
        // URL.
        return "b4a://guardar_conteo?data=" + URLEncoder.encode(j, "UTF-8").replace("+", "%20");
    }

    @Test
    public void arranque() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        nav(t, "b4a://arranque", "recibirAnuncio");
        t.esperar("recibirNuevaVersion", 5000);
        // A single start asks for all three endpoints.
        assertTrue(pedidos.containsAll(List.of(TASAS, AD, VER)));
        for (String f : new String[]{"actualizarLicencia({", "recibirHistorialConteos([]);", "recibirTarjetas(", "recibirEstadoPinMaestro(",
                "recibirPreferenciaTema(false);", "recibirVersionActual('1.0');", "actualizarTasas("})
            assertTrue(f, hay(f));
    }

    @Test
    public void tasas() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        // A date holding quotes and a backslash checks that escaping keeps the text unchanged in
        // both the script and the cache.
        resp.put(TASAS, "{\"fecha\":\"a \\\"b\\\" \\\\ c\"}");
        String s = nav(t, "b4a://arranque", "actualizarTasas(");
        assertEquals(resp.get(TASAS), parseado(s));
        // A fresh answer carries no true flag; that flag marks rates served from the cache.
        assertFalse(s.contains("true"));
        assertEquals(resp.get(TASAS), TarjetasTest.valor(t, "SELECT json FROM tasas_cache"));
    }

    @Test
    public void anuncio() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        String s = nav(t, "b4a://arranque", "recibirAnuncio(");
        assertEquals(resp.get(AD), parseado(s));
        assertEquals(resp.get(AD), TarjetasTest.valor(t, "SELECT json FROM ad_cache"));
    }

    @Test
    public void servidorCaidoUsaLaCopia() throws Exception {
        Telefono t = Telefono.arrancar();
        // With no server and no cache yet, start shows a ConnectException and sends neither rates
        // nor the ad.
        nav(t, "b4a://arranque", "mostrarErrorDebug('java.net.ConnectException");
        t.pasar(500);
        assertFalse(hay("actualizarTasas(") || hay("recibirAnuncio("));
        servir();
        nav(t, "b4a://arranque", "recibirAnuncio(");
        resp.put(TASAS, "{\"USD\":1}");
        resp.put(AD, "{\"titulo\":\"Nuevo\"}");
        nav(t, "b4a://arranque", "recibirAnuncio(");
        // After two successful loads each cache holds one row, so a new answer replaces the old
        // one.
        assertEquals("1", TarjetasTest.valor(t, "SELECT COUNT(*) FROM tasas_cache"));
        assertEquals("1", TarjetasTest.valor(t, "SELECT COUNT(*) FROM ad_cache"));
        srv.stop(0);
        String s = nav(t, "b4a://arranque", "actualizarTasas(");
        // With the server down, the cached rates arrive with the trailing true flag, the
        // connection error is still shown, and the cached ad follows.
        assertTrue(s.endsWith("), true);"));
        assertEquals("{\"USD\":1}", parseado(s));
        assertTrue(hay("mostrarErrorDebug('java.net.ConnectException"));
        assertEquals("{\"titulo\":\"Nuevo\"}", parseado(t.esperar("recibirAnuncio(", 3000)));
    }

    @Test
    public void version() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        String nueva = "recibirNuevaVersion({version:'1.1',url:'https://x/k.apk',notas:'Notas',obligatoria:true});";
        nav(t, "b4a://arranque", nueva);
        nav(t, "b4a://buscar_actualizacion_manual", nueva);
    }

    @Test
    public void versionIgualSinActualizacionOCaida() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        String ultima = "mostrarErrorDebug('Ya tienes la última versión de Klika');";
        resp.put(VER, version(1));
        // codigo 1 equals the installed version, so the start only logs the answer.
        nav(t, "b4a://arranque", "Version remota recibida");
        assertFalse(hay("recibirNuevaVersion"));
        nav(t, "b4a://buscar_actualizacion_manual", ultima);
        // An answer marked sin_actualizacion logs its motivo in parentheses and shows nothing. A
        // manual check still says the app is up to date.
        resp.put(VER, "{\"sin_actualizacion\":true,\"motivo\":\"al dia\"}");
        nav(t, "b4a://arranque", "sin actualizacion disponible (al dia)");
        assertFalse(hay("recibirNuevaVersion") || hay("mostrarErrorDebug"));
        nav(t, "b4a://buscar_actualizacion_manual", ultima);
        srv.stop(0);
        // With the server stopped, the manual check reports that it could not connect.
        nav(t, "b4a://buscar_actualizacion_manual", "mostrarErrorDebug('No se pudo conectar para buscar actualizaciones');");
    }

    @Test
    public void volverALaApp() throws Exception {
        Telefono t = Telefono.arrancar();
        servir();
        t.pasar(300);
        // Right after start, the rate request is skipped. Pausing and resuming then asks once each
        // for rates and the ad, with no version request.
        assertTrue(hay("se omite") && !hay("Solicitando tasas"));
        ShadowWebViewGrabado.scripts.clear();
        t.pausa();
        t.reanuda();
        assertNotNull(t.esperar("actualizarTasas(", 5000));
        assertNotNull(t.esperar("recibirAnuncio(", 5000));
        assertTrue(hay("actualizarLicencia({"));
        // Sorted, because both requests finish asynchronously; the klika rates path sorts before
        // the promo ad path.
        assertEquals(List.of(TASAS, AD), pedidos.stream().sorted().toList());
    }

    @Test
    public void guardarConteo() throws Exception {
        Telefono t = Telefono.arrancar();
        String s = nav(t, conteo("Ana", 12.5), "recibirHistorialConteos(");
        JSONObject c = new JSONArray(argumento(s, "recibirHistorialConteos")).getJSONObject(0);
        assertEquals(12.5, c.getDouble("total"), 0);
        assertEquals("Ana", TarjetasTest.valor(t, "SELECT cliente FROM money_counts"));
    }

    @Test
    public void soloDiezConteosEscapados() throws Exception {
        Telefono t = Telefono.arrancar();
        String raro = "Ana \"la\" \\ 'x'";
        for (int i = 1; i <= 12; i++)
            nav(t, conteo(i == 12 ? raro : "c" + i, i), "Conteo guardado: USD " + i);
        // After the last save, the first recorded history script holds the ten newest counts.
        // Index 0 is the twelfth count and index 9 has total 3, so counts 1 and 2 were dropped
        // from both the list and the table.
        JSONArray a = new JSONArray(argumento(ShadowWebViewGrabado.scripts.stream()
                .filter(x -> x.contains("recibirHistorialConteos(")).findFirst().get(), "recibirHistorialConteos"));
        assertEquals(10, a.length());
        assertEquals(raro, a.getJSONObject(0).getString("cliente"));
        assertEquals("l1\nl2", a.getJSONObject(0).getString("texto"));
        assertEquals(3, a.getJSONObject(9).getInt("total"));
        assertEquals("10", TarjetasTest.valor(t, "SELECT COUNT(*) FROM money_counts"));
    }

    @Test
    public void tema() throws Exception {
        Telefono t = Telefono.arrancar();
        // Only oscuro=true stores true; any other value, such as "si", is stored and reported as
        // false.
        nav(t, "b4a://guardar_tema?oscuro=true", "oscuro=true");
        nav(t, "b4a://arranque", "recibirPreferenciaTema(true);");
        nav(t, "b4a://guardar_tema?oscuro=si", "oscuro=false");
        nav(t, "b4a://arranque", "recibirPreferenciaTema(false);");
        assertEquals("false", TarjetasTest.valor(t, "SELECT valor FROM app_settings WHERE clave='tema_oscuro'"));
    }
}
