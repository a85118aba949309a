/*
 * Runs each submitted httpjob on a cached thread pool, with a 30-second connect and read timeout,
 * then posts the job's _complete to BA.handler so the result arrives on that handler's thread.
 * _process_globals must run first, because before it _pool is null.
 */
package klika.cu;

import anywheresoftware.b4a.BA;

public class httputils2service {
public static java.util.concurrent.ExecutorService _pool = null;
public static int _timeoutms = 0;
public static String  _process_globals() throws Exception{
_pool = java.util.concurrent.Executors.newCachedThreadPool();
_timeoutms = (int) (30000);
return "";
}
public static String  _submitjob(final httpjob _job,final String _link) throws Exception{
_pool.execute(new Runnable() {
public void run() {
try {
final java.net.HttpURLConnection _con = (java.net.HttpURLConnection) new java.net.URL(_link).openConnection();
_con.setConnectTimeout(_timeoutms);
_con.setReadTimeout(_timeoutms);
final int _codigo = _con.getResponseCode();
// Only 2xx responses read the body. Other codes leave _respuesta null and store a message such as
// "HTTP 404 Not Found".
if (_codigo>=200 && _codigo<300) { 
try (java.io.InputStream _in = _con.getInputStream()) {
_job._respuesta = _in.readAllBytes();
}
_job._success = anywheresoftware.b4a.keywords.Common.True;
 }else {
_job._errormessage = "HTTP "+BA.NumberToString(_codigo)+" "+_con.getResponseMessage();
 };
_con.disconnect();
 } 
       catch (Exception e) {
// A connection or read failure stores the exception text and still goes on to complete the job.
_job._errormessage = e.toString();
 };
BA.handler.post(new Runnable() {
public void run() {
try {
_job._complete();
 } 
       catch (Exception e) {
throw new RuntimeException(e);
 };
}
});
}
});
return "";
}
}
