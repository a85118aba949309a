// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.widget.Button;

import anywheresoftware.b4a.BA;

/** A button that raises <event>_click. */
public class ButtonWrapper extends TextViewWrapper<Button> {
    public void Initialize(BA ba, String eventName) {
        initialize(ba, eventName, new Button(ba.context));
        getObject().setOnClickListener(v -> ba.raiseEvent(getObject(), this.eventName + "_click"));
    }
}
