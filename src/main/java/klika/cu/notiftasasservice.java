/*
 * The daily alarm starts this service. onStartCommand creates processBA on first use, runs
 * _service_start, and then stops itself without asking to be restarted. _service_start posts
 * notification 1, titled Klika and opening main, then books its own next start for 8:00.
 */
package klika.cu;

import anywheresoftware.b4a.BA;

public class notiftasasservice extends android.app.Service {
public static BA processBA;
public static Class<?> getObject() {
return notiftasasservice.class;
}
@Override
public android.os.IBinder onBind(android.content.Intent intent) {
return null;
}
@Override
public int onStartCommand(android.content.Intent intent, int flags, int startId) {
if (processBA == null) processBA = new BA(this, null, null, "klika.cu", "klika.cu.notiftasasservice");
try {
_service_start();
 } 
       catch (Exception e) {
throw new RuntimeException(e);
 };
stopSelf(startId);
return START_NOT_STICKY;
}
public static String  _process_globals() throws Exception{
return "";
}
public static String  _service_start() throws Exception{
final anywheresoftware.b4a.objects.NotificationWrapper _n = new anywheresoftware.b4a.objects.NotificationWrapper();
long _horaobjetivo = 0L;
_n.Initialize2(android.app.NotificationManager.IMPORTANCE_DEFAULT);
_n.setIcon("icon");
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
// "Tasas del día" is the tag, and it comes back as the Notification_Tag extra of the intent that
// opens main.
_n.SetInfo2New(processBA,BA.ObjectToCharSequence("Klika"),BA.ObjectToCharSequence("📊 Consulta las tasas de hoy"),BA.ObjectToCharSequence("Tasas del día"),(Object)(main.getObject()));
_n.Notify((int) (1));
// Parsing today's date string back gives today at midnight, and adding the parsed 08:00:00 gives
// today at 8:00.
_horaobjetivo = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_horaobjetivo = (long) (_horaobjetivo+anywheresoftware.b4a.keywords.Common.DateTime.TimeParse("08:00:00"));
// If 8:00 has already passed, say at 9:30, one day is added so the next start is tomorrow at 8:00.
if (_horaobjetivo<=anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
_horaobjetivo = anywheresoftware.b4a.keywords.Common.DateTime.Add(_horaobjetivo,(int) (0),(int) (0),(int) (1));
 };
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,(Object)(getObject()),_horaobjetivo,anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
