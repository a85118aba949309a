// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class Phone {
    public static String GetSettings(String settings) {
        return Settings.Secure.getString(BA.applicationContext.getContentResolver(), settings);
    }

    /** A file picker whose answer raises <event>_result(success, dir, fileName); File.Copy reads that dir and name. */
    public static class ContentChooser {
        private String eventName;

        public void Initialize(String eventName) {
            this.eventName = eventName.toLowerCase(BA.cul) + "_result";
        }

        public void Show(final BA ba, String mimeType, String title) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType(mimeType);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            ba.startActivityForResult((resultCode, data) -> {
                boolean ok = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
                ba.raiseEvent2(this, true, eventName, false, ok, ok ? Common.File.ContentDir : "", ok ? data.getData().toString() : "");
            }, Intent.createChooser(i, title));
        }
    }
}
