// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a;

/** What BA.startActivityForResult hands the result to. */
public interface IOnActivityResult {
    void ResultArrived(int resultCode, android.content.Intent data);
}
