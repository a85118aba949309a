// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    /** An empty uri sets no data. */
    public void Initialize(String action, String uri) {
        setObject(new Intent(action));
        if (uri != null && uri.length() > 0)
            getObject().setData(Uri.parse(uri));
    }

    public void SetType(String type) {
        getObject().setType(type);
    }
}
