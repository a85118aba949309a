// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    private static final ArrayList<String> pending = new ArrayList<>();

    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the activity, in one request with the others asked for in the same turn of the main thread, as Android
     * takes one request at a time; the answer comes back through the activity's onRequestPermissionsResult. */
    public void CheckAndRequest(final BA ba, String permission) {
        pending.add(permission);
        if (pending.size() == 1)
            BA.handler.post(() -> {
                ba.currentActivity().requestPermissions(pending.toArray(new String[0]), 1);
                pending.clear();
            });
    }
}
