// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a;

/** Modal dialogs; none is ever shown here, so there is none to dismiss. */
public class Msgbox {
    public static boolean isDismissing;

    public static void dismiss(boolean onlyMsgbox) {
    }
}
