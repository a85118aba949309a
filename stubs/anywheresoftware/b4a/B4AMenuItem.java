// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a;

/** An options menu item. */
public class B4AMenuItem {
    public CharSequence title;
    public android.graphics.drawable.Drawable drawable;
    public boolean addToBar;
    public String eventName;
}
