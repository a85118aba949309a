// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.app.Activity;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    public static class StarterHelper {
        /** No starter service runs here first: the caller posts its runnable itself. */
        public static boolean startFromActivity(Activity activity, BA ba, Runnable runnable, boolean b) {
            return true;
        }
    }
}
