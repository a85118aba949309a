package klika.cu;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Robolectric's ShadowWebView keeps only the last script: this one keeps every script that main injects. */
@Implements(WebView.class)
public class ShadowWebViewGrabado extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();
    /** Told of each script as it is injected (the start prints them). */
    public static Consumer<String> alInyectar;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        if (alInyectar != null)
            alInyectar.accept(script);
    }
}
