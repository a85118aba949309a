// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.BA;

/** A WebView whose navigations ask <event>_overrideurl(url); a true answer keeps the WebView where it is. */
public class WebViewWrapper extends ViewWrapper<WebView> {
    public void Initialize(BA ba, String eventName) {
        initialize(ba, eventName, new WebView(ba.context));
        getObject().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return Boolean.TRUE.equals(WebViewWrapper.this.ba.raiseEvent(getObject(), WebViewWrapper.this.eventName + "_overrideurl", url));
            }
        });
    }

    public void LoadUrl(String url) {
        getObject().loadUrl(url);
    }
}
