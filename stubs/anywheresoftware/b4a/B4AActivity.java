// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a;

/** The type of a generated activity. */
public interface B4AActivity {
}
