// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

/** Raises <event>_tick every interval while enabled. */
public class Timer {
    private BA ba;
    private String eventName;
    private long interval;
    private boolean enabled;
    private Runnable tick;

    public void Initialize(BA ba, String eventName, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul) + "_tick";
        this.interval = interval;
    }

    public void setEnabled(boolean value) {
        if (value == enabled)
            return;
        enabled = value;
        if (!value) {
            BA.handler.removeCallbacks(tick);
            return;
        }
        tick = new Runnable() {
            public void run() {
                BA.handler.postDelayed(this, interval);
                ba.raiseEvent(Timer.this, eventName);
            }
        };
        BA.handler.postDelayed(tick, interval);
    }
}
