package klika.cu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements B4AActivity so the B4A runtime can raise its events here. Static fields last for the
 * whole process, while the wrapper fields that the static methods read through mostCurrent belong
 * to the instance that is live at the moment. The public methods at the end of the class are
 * reached by reflection through a JavaObject bridge.
 */
public class main extends Activity implements B4AActivity{
    /**
     * The instance currently in front. It is set in onCreate and onResume, and onPause clears it
     * unless dontPause is set. Every static app method reaches views and wrappers through it, so
     * those methods assume an instance is current when they run.
     */
    public static main mostCurrent;
    /**
     * Set once WaitForLayout has handed control to afterFirstLayout, and reset to false in each
     * onCreate so that every new instance waits for its own layout.
     */
    static boolean afterFirstLayout;
    /**
     * True until the process runs activity_create for the first time. It is passed to
     * activity_create as FirstTime, which gates database setup, permission requests and scheduling
     * of the daily notification.
     */
    static boolean isFirst = true;
    /**
     * Makes initializeProcessGlobals run the process globals of this module and of the three
     * service modules only once per process.
     */
    private static boolean processGlobalsRun = false;
    BALayout layout;
    public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to a paused instance that was not finishing. A later onCreate finishes it, so
     * two instances do not both stay alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves the activity marked as running and
     * keeps mostCurrent set.
     */
    public static boolean dontPause;
    /**
     * Records whether the in-app browser overlay has been built and added to the activity.
     * _globals resets it for every new activity instance, so the overlay is rebuilt on that
     * instance the next time it is needed.
     */
    public static boolean _browserinicializado = false;
    /**
     * Process-wide SQLite handle. _process_globals creates it and _iniciarbasededatos opens it;
     * every data method uses it and assumes it is already open.
     */
    public static anywheresoftware.b4a.sql.SQL _db = null;
    public static String _dbnombre = "";
    /**
     * The plain master PIN for the unlocked session, or empty when the session is locked. It is
     * the key input for encrypting card PINs. _globals clears it whenever an activity instance is
     * created, which locks the session again.
     */
    public static String _sesionpinmaestro = "";
    /**
     * The last USSD code that was sent. The asynchronous failure handlers hand it back to the page
     * so the page can fall back to a tel: link.
     */
    public static String _ultimocodigoussd = "";
    /**
     * Process flag that lets _activity_resume skip only the first resume after the process starts;
     * _process_globals resets it.
     */
    public static boolean _primerresumeconsumido = false;
    /**
     * Holds the activity-result proxy created by _exportarbd, which keeps a strong reference to it
     * for as long as this instance lives.
     */
    public Object _ionexportarbd = null;
    public anywheresoftware.b4a.objects.WebViewWrapper _webview1 = null;
    public anywheresoftware.b4a.objects.PanelWrapper _pnlsplash = null;
    public anywheresoftware.b4a.objects.Timer _splashtimer = null;
    public static String _url_tasas = "";
    public static String _url_anuncio = "";
    public static String _url_version = "";
    public static int _dias_prueba_gratis = 0;
    public static int _precio_base_cup = 0;
    public static String _cuenta_cobro = "";
    public static String _clave_activacion_manual = "";
    public static String _clave_firma_interna = "";
    /**
     * Sender substrings accepted for payment SMS. _procesarsmspago upper-cases the sender and
     * accepts it when it contains any of these entries.
     */
    public static String[] _remitentes_pago_validos = null;
    public anywheresoftware.b4a.objects.WebViewWrapper _webview2 = null;
    public anywheresoftware.b4a.objects.PanelWrapper _pnlbrowserbar = null;
    public anywheresoftware.b4a.objects.LabelWrapper _lblbrowsertitle = null;
    public anywheresoftware.b4a.objects.ButtonWrapper _btncerrarbrowser = null;
    public anywheresoftware.b4a.phone.Phone.ContentChooser _cc = null;
    public anywheresoftware.b4a.objects.StringUtils _su = null;
    public httpjob _jobtasas = null;
    public httpjob _jobanuncio = null;
    public httpjob _jobversion = null;
    public anywheresoftware.b4a.phone.PhoneEvents.SMSInterceptor _smsinterceptor1 = null;
    /**
     * Per-sender buffer of SMS parts. The key is the sender and the value is a map holding the
     * joined text ("texto") and the tick of the last part ("ultimaParte").
     * _smsinterceptor1_messagereceived fills it and _smsbuffertimer_tick drains it.
     */
    public anywheresoftware.b4a.objects.collections.Map _smsbuffer = null;
    public anywheresoftware.b4a.objects.Timer _smsbuffertimer = null;
    public starter _starter = null;
    public notiftasasservice _notiftasasservice = null;
    public httputils2service _httputils2service = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // processBA exists once per process. The first instance creates it on the application
        // context, loads the table used to look up subs, and records the display density used for
        // dip conversions.
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "klika.cu", "klika.cu.main");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
                p.finish();
            }
        }
        // The activity stays marked as paused until afterFirstLayout raises activity_resume. The
        // shared activityBA is cleared so nothing keeps pointing at the BA of the previous
        // instance in the meantime.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // requestFeature has to run before setContentView, which comes a few lines later.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // The new BALayout has no size yet. WaitForLayout polls until it does and then calls
        // afterFirstLayout, where the B4A-level creation happens.
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The starter helper also receives wl; when the call returns true, the wait is posted here
        // to start after 5 ms.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }
    public static Class<?> getObject() {
		return main.class;
	}
	/**
	 * Cached results of subExists for the key-press and key-up subs, looked up on the first key
	 * event only.
	 */
	@SuppressWarnings("RedundantIfStatement")
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Hooks run first and can consume the event. If an activity_keypress sub exists, the back
        // key on API 18 and later is consumed immediately and the sub runs later from the handler
        // queue. Other keys run the sub directly and fall through to default handling only when it
        // returns false.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
                    android.os.Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            // A null result or true from activity_keyup consumes the event; only an explicit false
            // lets default handling run.
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// After setIntent, getIntent returns this new intent instead of the one that first started
		// the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        // An instance that is no longer current must not raise pause events on behalf of the new
        // one.
        if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // Unless dontPause is set, the activity is marked paused and no instance is current until
        // the next onResume.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that is not finishing is remembered, so a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // Before the first layout, afterFirstLayout raises the resume event itself. After that,
        // resume is posted so it runs once this lifecycle callback has returned.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises activity_resume from the handler queue only if the instance that posted it is still
     * current when it runs. A resume queued by an instance that has since been replaced is
     * dropped.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			main mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// Lets processBA route the result to the callback handed to startActivityForResult, such
		// as the proxy that _exportarbd creates.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Runs the _globals sub through the event mechanism. afterFirstLayout calls it for each new
	 * activity instance, so everything _globals sets is reset per instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // permissions and grantResults are parallel arrays. Each permission becomes its own
        // activity_permissionresult event, and the flag is true only when the grant result is 0,
        // which is PERMISSION_GRANTED.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
        
    }
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
	        // The home button is enabled by reflection only when an activity_actionbarhomeclick
	        // sub exists. A failure is printed and menu building carries on.
	        if (processBA.subExists("activity_actionbarhomeclick")) {
				Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
					getClass().getMethod("getActionBar").invoke(this), true);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
			            // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM. It is applied by reflection only
			            // to items flagged addToBar.
			            android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// A click raises the lowercased event name plus "_click", matching how subs are looked
			// up.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The action-bar home button raises its own event. Any other item goes to default handling,
    // because the items built in onCreateOptionsMenu carry their own click listeners.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
 public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
   }
 	/**
 	 * Listener attached to each menu item. It raises the item's click event on the UI path, with
 	 * the item title as the sender.
 	 */
 	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * True while some instance of this activity is current, so it is false between onPause and the
     * next onResume.
     */
    public static boolean isAnyActivityVisible() {
        return mostCurrent != null;
    }

/**
 * Shows a second WebView with a title bar and a close button over the main page. The first call on
 * an activity instance builds the overlay; every call then sets the title from the URL's host,
 * loads the URL and brings both views to the front. Any failure is reported to the page through
 * _reportarerror.
 */
public static String  _abrirnavegadorinterno(String _url) throws Exception{
 try {
if (anywheresoftware.b4a.keywords.Common.Not(main._browserinicializado)) { 
// The bar is 56 dip tall. At density 3 that is 168 px, and the page view takes the rest of the
// height: on a 2000 px tall screen it starts at y 168 and is 1832 px high.
final int _barrah = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (56));
mostCurrent._pnlbrowserbar.Initialize(mostCurrent.activityBA,"pnlBrowserBar");
mostCurrent._pnlbrowserbar.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (23),(int) (23),(int) (28)));
mostCurrent._lblbrowsertitle.Initialize(mostCurrent.activityBA,"");
mostCurrent._lblbrowsertitle.setText(BA.ObjectToCharSequence("Klika"));
mostCurrent._lblbrowsertitle.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblbrowsertitle.setTextSize((float) (14));
mostCurrent._lblbrowsertitle.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL);
mostCurrent._btncerrarbrowser.Initialize(mostCurrent.activityBA,"btnCerrarBrowser");
mostCurrent._btncerrarbrowser.setText(BA.ObjectToCharSequence("✕ Cerrar"));
mostCurrent._btncerrarbrowser.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btncerrarbrowser.setTextSize((float) (14));
mostCurrent._btncerrarbrowser.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._webview2.Initialize(mostCurrent.activityBA,"WebView2");
// ConfigurarWV, defined at the end of this class, is reached by reflection through a JavaObject on
// the current context. It gives this view the same settings and JavaScript interface as the main
// page view.
final anywheresoftware.b4j.object.JavaObject _jwv2 = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), mostCurrent._webview2.getObject());
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
_bridge.RunMethod("ConfigurarWV",new Object[]{_jwv2.getObject()});
// The web view is added before the bar, and both are brought to front later with the bar last, so
// the bar stays drawn above the page.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._webview2.getObject()),(int) (0),_barrah,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-_barrah));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlbrowserbar.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),_barrah);
// The title starts 16 dip from the left and spans 70% of the width; the button starts at 75% and
// spans 25%. On a 1080 px wide screen at density 3, the title covers 48 to 804 px and the button
// covers 810 to 1080 px.
mostCurrent._pnlbrowserbar.AddView((android.view.View)(mostCurrent._lblbrowsertitle.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16)),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (70),mostCurrent.activityBA),_barrah);
mostCurrent._pnlbrowserbar.AddView((android.view.View)(mostCurrent._btncerrarbrowser.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (75),mostCurrent.activityBA),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_barrah);
// Once the flag is set, later calls skip straight to setting the title and loading the URL.
main._browserinicializado = anywheresoftware.b4a.keywords.Common.True;
_applog("Navegador interno inicializado");
 };
final anywheresoftware.b4j.object.JavaObject _uriclass = new anywheresoftware.b4j.object.JavaObject();
_uriclass.InitializeStatic("java.net.URI");
try {
// java.net.URI.create throws on malformed input, and the catch then shows the fixed title instead
// of the host.
final anywheresoftware.b4j.object.JavaObject _uri = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _uriclass.RunMethod("create",new Object[]{(Object)(_url)}));
mostCurrent._lblbrowsertitle.setText(BA.ObjectToCharSequence(_uri.RunMethod("getHost",(Object[])(anywheresoftware.b4a.keywords.Common.Null))));
 } 
       catch (Exception e256) {
			processBA.setLastException(e256);
mostCurrent._lblbrowsertitle.setText(BA.ObjectToCharSequence("Klika"));
 };
// The same view is reused on every call, so the new URL replaces whatever page was showing.
mostCurrent._webview2.LoadUrl(_url);
mostCurrent._webview2.BringToFront();
mostCurrent._pnlbrowserbar.BringToFront();
mostCurrent._webview2.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._pnlbrowserbar.setVisible(anywheresoftware.b4a.keywords.Common.True);
_applog("Navegador interno abrio: "+_url);
 } 
       catch (Exception e270) {
			processBA.setLastException(e270);
_reportarerror("Navegador interno",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Marks the license as paid and active, flags the matching payment row as processed, then re-signs
 * the license before verifying it. _verificarlicencia rejects a non-empty signature that does not
 * match the current row, so verifying before _refirmarlicencia would report the license as unpaid
 * and inactive. An empty transaction id skips only the payment-log update.
 */
public static String  _activarporpagodetectado(String _idtransaccion) throws Exception{
_db.ExecNonQuery("UPDATE license SET ha_pagado=1, activa=1 WHERE id=1");
if ((_idtransaccion).equals("") == false) { 
_db.ExecNonQuery2("UPDATE payment_sms_log SET procesado=1 WHERE id_transaccion=?",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_idtransaccion}));
 };
_refirmarlicencia();
_applog("Pago detectado automaticamente por SMS — licencia activada");
_inyectarjs("window.recibirLicenciaActivada && window.recibirLicenciaActivada();");
_verificarlicencia();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._webview1.Initialize(mostCurrent.activityBA,"WebView1");
// The page view is added first and the splash panel after it, so the splash covers the page until
// SplashTimer hides it 700 ms later.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._webview1.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._pnlsplash.Initialize(mostCurrent.activityBA,"pnlSplash");
mostCurrent._pnlsplash.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (61),(int) (90),(int) (254)));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlsplash.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
try {
final anywheresoftware.b4a.objects.ImageViewWrapper _logo = new anywheresoftware.b4a.objects.ImageViewWrapper();
_logo.Initialize(mostCurrent.activityBA,"");
_logo.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.FILL);
_logo.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"icon_1024.png").getObject()));
final int _logosize = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (110));
// The logo is centered on the splash panel. At density 3 it is 330 px square, so on a 1080 px wide
// screen its left edge is (1080 - 330) / 2 = 375 px; the top is computed the same way from the
// height.
mostCurrent._pnlsplash.AddView((android.view.View)(_logo.getObject()),(int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-_logosize)/(double)2),(int) ((anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-_logosize)/(double)2),_logosize,_logosize);
 } 
       catch (Exception e240) {
			processBA.setLastException(e240);
// A missing or unreadable asset is only logged, and the splash then shows its plain background
// color.
_applog("Splash: no se pudo cargar icon_1024.png (revisa que este en la carpeta Files del proyecto)");
 };
mostCurrent._splashtimer.Initialize(processBA,"SplashTimer",(long) (700));
mostCurrent._splashtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
final anywheresoftware.b4j.object.JavaObject _jwv = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), mostCurrent._webview1.getObject());
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
// Installs the WebView settings and the "B4A" JavaScript interface before any page is loaded into
// this view.
_bridge.RunMethod("ConfigurarWV",new Object[]{_jwv.getObject()});
mostCurrent._cc.Initialize("CC");
// Only the first creation in a process opens and migrates the database, asks for permissions and
// schedules the daily notification.
if (_firsttime) { 
_iniciarbasededatos();
_pedirpermisosnecesarios();
// Without RECEIVE_SMS the interceptor is not started yet. _activity_permissionresult starts it
// once the user grants the request made just above.
if (new anywheresoftware.b4a.objects.RuntimePermissions().Check("android.permission.RECEIVE_SMS")) { 
_iniciarsmsinterceptor();
 }else {
_applog("SmsInterceptor: permiso RECEIVE_SMS aun no concedido, se espera confirmacion en Activity_PermissionResult");
 };
_programarnotificaciondiaria();
 }else 
{
// On a later creation in the same process, _globals has just replaced _smsbuffer with a new
// uninitialized map. This condition therefore holds whenever the permission is granted, and the
// interceptor is started again for this instance.
if (new anywheresoftware.b4a.objects.RuntimePermissions().Check("android.permission.RECEIVE_SMS") && mostCurrent._smsbuffer.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_applog("SmsInterceptor: reintentando iniciar (permiso detectado concedido en un arranque posterior)");
_iniciarsmsinterceptor();
 };
 };
mostCurrent._webview1.LoadUrl("file:///android_asset/index.html");
return "";
}
/**
 * Back moves the whole task to the background instead of closing it. Returning true stops
 * HandleKeyDelayed from finishing the activity; any other key returns false and gets default
 * handling.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
final anywheresoftware.b4j.object.JavaObject _jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeContext(processBA);
_jo.RunMethod("moveTaskToBack",new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.True)});
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Handles one permission at a time, and only a newly granted RECEIVE_SMS triggers action here.
 */
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
_applog("Resultado de permiso ["+_permission+"]: "+BA.ObjectToString(_result));
if ((_permission).equals("android.permission.RECEIVE_SMS") && _result==anywheresoftware.b4a.keywords.Common.True) { 
_applog("Permiso RECEIVE_SMS recien concedido -- iniciando SmsInterceptor ahora");
_iniciarsmsinterceptor();
 };
return "";
}
public static String  _activity_resume() throws Exception{
if (_db.IsInitialized()) { 
if (_primerresumeconsumido==anywheresoftware.b4a.keywords.Common.False) { 
_primerresumeconsumido = anywheresoftware.b4a.keywords.Common.True;
_applog("Activity_Resume (primero tras arranque): se omite, lo cubre b4a://arranque");
if (true) return "";
 };
_applog("Activity_Resume: refrescando tasas y licencia");
_actualizartasas();
_actualizaranuncio();
_verificarlicencia();
 };
return "";
}
/**
 * Starts the ad download; the reply reaches _jobdone under the name job_anuncio. The job object is
 * shared, so it is re-initialized on every call.
 */
public static String  _actualizaranuncio() throws Exception{
try {
mostCurrent._jobanuncio._initialize(processBA,"job_anuncio",main.getObject());
mostCurrent._jobanuncio._download(_url_anuncio);
 } 
       catch (Exception e149) {
			processBA.setLastException(e149);
_applog("EXCEPCION al iniciar peticion de anuncio: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Starts the rates download; the reply reaches _jobdone under the name job_tasas. A failure to
 * start is also shown on the page's debug error display.
 */
public static String  _actualizartasas() throws Exception{
_applog("Solicitando tasas a "+_url_tasas);
try {
mostCurrent._jobtasas._initialize(processBA,"job_tasas",main.getObject());
mostCurrent._jobtasas._download(_url_tasas);
 } 
       catch (Exception e150) {
			processBA.setLastException(e150);
String _msg = anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage();
// Single quotes become spaces and line feeds become spaces, so the message can sit inside the
// single-quoted JavaScript string injected below.
_msg = _msg.replace("'"," ");
_msg = _msg.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),BA.ObjectToString(" "));
_applog("EXCEPCION al iniciar peticion de tasas: "+_msg);
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('EXCEPCION AL INICIAR: "+_msg+"');");
 };
return "";
}
/**
 * Starts the automatic version check; _jobdone handles the reply under the name job_version and
 * says nothing when no newer version exists.
 */
public static String  _actualizarversion() throws Exception{
try {
mostCurrent._jobversion._initialize(processBA,"job_version",main.getObject());
mostCurrent._jobversion._download(_url_version);
 } 
       catch (Exception e180) {
			processBA.setLastException(e180);
_applog("EXCEPCION al iniciar verificacion de version: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Uses a fresh job instead of the shared version job, so a manual check can run alongside the
 * automatic one, and it is told apart by the name job_version_manual.
 */
public static String  _actualizarversionmanual() throws Exception{
try {
_applog("Busqueda manual de version: consultando "+_url_version);
final httpjob _job = new httpjob();
_job._initialize(processBA,"job_version_manual",main.getObject());
_job._download(_url_version);
 } 
       catch (Exception e190) {
			processBA.setLastException(e190);
_applog("EXCEPCION en busqueda manual de version: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('No se pudo conectar para buscar actualizaciones');");
 };
return "";
}
/**
 * Writes the text to the device log and mirrors it to the page's appLog. Because the text goes
 * inside a single-quoted JavaScript string, single quotes become spaces, line feeds become " | "
 * and carriage returns are dropped. For example, "it's done", CR LF, "next" becomes "it s done |
 * next".
 */
public static String  _applog(String _mensaje) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("4393217",_mensaje,0);
String _seguro = _mensaje.replace("'"," ");
_seguro = _seguro.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),BA.ObjectToString(" | "));
_seguro = _seguro.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (13))),BA.ObjectToString(""));
_inyectarjs("window.appLog && window.appLog('"+_seguro+"');");
return "";
}
/**
 * Only hides the overlay; the loaded page stays in WebView2 until the next _abrirnavegadorinterno
 * call loads another URL.
 */
public static String  _btncerrarbrowser_click() throws Exception{
mostCurrent._webview2.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._pnlbrowserbar.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Replaces the app database with the file the user picked and then pushes every view of the data
 * back to the page. A cancelled chooser does nothing.
 */
public static String  _cc_result(boolean _success,String _dir,String _filename) throws Exception{
if (_success) { 
try {
// The connection is closed before the file is overwritten. _iniciarbasededatos then reopens it and
// runs the table creation and column migrations on the imported file, seeding a license row if the
// file has none.
_db.Close();
anywheresoftware.b4a.keywords.Common.File.Copy(_dir,_filename,anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_dbnombre);
_iniciarbasededatos();
_applog("Base de datos importada correctamente desde "+_filename);
_enviartarjetas();
_enviarhistorialconteos();
_enviarestadopinmaestro();
_verificarlicencia();
_inyectarjs("window.backupImportado && window.backupImportado();");
 } 
       catch (Exception e32) {
			processBA.setLastException(e32);
_reportarerror("Importar backup",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
// After a failed import the database is reopened at the internal path, so later queries still have
// an open connection.
_db.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_dbnombre,anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
/**
 * Encrypts a card PIN with the session's master PIN through AESEncryptWithPin. When the session is
 * locked, it reports the error and returns an empty string, which callers store as "no PIN".
 */
public static String  _cifrarpin(String _pin) throws Exception{
if ((_sesionpinmaestro).equals("")) { 
_reportarerror("Guardar PIN de tarjeta","La sesion de PIN maestro no esta desbloqueada");
if (true) return "";
 };
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
if (true) return BA.ObjectToString(_bridge.RunMethod("AESEncryptWithPin",new Object[]{(Object)(_pin),(Object)(_sesionpinmaestro)}));
return "";
}
/**
 * Turns the key string, a period and a device id into a six-digit code with a rolling hash: hash =
 * (hash * 31 + character code) mod 1000000007, applied to each character of "key|period|device".
 * The last six digits of the result are kept, padded with leading zeros.
 */
public static String  _computeactivationcode(String _secreto,String _period,String _deviceid) throws Exception{
double _hash = 0;
String _combo = "";
int _i = 0;
_combo = _secreto+"|"+_period+"|"+_deviceid;
_hash = 0;
{
final int step130 = 1;
final int limit130 = (int) (_combo.length()-1);
_i = (int) (0) ;
for (;_i <= limit130 ;_i = _i + step130 ) {
// The value stays below 1000000007 before the multiply, so hash * 31 plus a character code stays
// well within the range a double holds exactly. Example: for the text "AB", 'A' gives 65, and 'B'
// then gives 65 * 31 + 66 = 2081.
_hash = ((_hash)*31+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_combo.substring(_i,(int) (_i+1)))))%1000000007;
 }
};
// The last six digits are kept with at least six integer digits and no grouping, so 2081 is
// returned as "002081".
if (true) return anywheresoftware.b4a.keywords.Common.NumberFormat2((_hash%1000000),(int) (6),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Signs the license fields with the same rolling hash as _computeactivationcode, over
 * "key|activa|fecha_vencimiento|ha_pagado|device_id". Any change to one of those fields or to the
 * key string gives a different value.
 */
public static String  _computelicensesignature(int _activa,String _fechavencimiento,int _hapagado,String _deviceid) throws Exception{
double _hash = 0;
String _combo = "";
int _i = 0;
_combo = _clave_firma_interna+"|"+BA.NumberToString(_activa)+"|"+_fechavencimiento+"|"+BA.NumberToString(_hapagado)+"|"+_deviceid;
_hash = 0;
{
final int step117 = 1;
final int limit117 = (int) (_combo.length()-1);
_i = (int) (0) ;
for (;_i <= limit117 ;_i = _i + step117 ) {
_hash = ((_hash)*31+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_combo.substring(_i,(int) (_i+1)))))%1000000007;
 }
};
// The hash is below 1000000007, so at most ten digits; padding to ten gives a fixed-width string,
// for example 2081 becomes "0000002081".
if (true) return anywheresoftware.b4a.keywords.Common.NumberFormat2(_hash,(int) (10),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Stores the SHA-256 hash of the master PIN and unlocks the session with the plain PIN. The page
 * is told through pinMaestroCreado; errors go to _reportarerror.
 */
public static String  _crearpinmaestro(String _pin) throws Exception{
try {
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
final String _hash = BA.ObjectToString(_bridge.RunMethod("SHA256Base64",new Object[]{(Object)(_pin)}));
// INSERT OR REPLACE on the clave primary key keeps a single hash row, so creating a PIN again
// overwrites the previous hash.
_db.ExecNonQuery2("INSERT OR REPLACE INTO app_settings (clave, valor) VALUES ('pin_maestro_hash', ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_hash)}));
_sesionpinmaestro = _pin;
_applog("PIN maestro creado/actualizado -- sesion desbloqueada");
_inyectarjs("window.pinMaestroCreado && window.pinMaestroCreado();");
 } 
       catch (Exception e118) {
			processBA.setLastException(e118);
_reportarerror("Crear PIN maestro",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Decrypts a stored card PIN with the session's master PIN. The key comes from the PIN, so a
 * different PIN gives a different key, and the exception doFinal can then throw propagates to the
 * caller's catch.
 */
public static String  _descifrarpin(String _encriptado) throws Exception{
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
if (true) return BA.ObjectToString(_bridge.RunMethod("AESDecryptWithPin",new Object[]{(Object)(_encriptado),(Object)(_sesionpinmaestro)}));
return "";
}
/**
 * Deletes by id and sends the whole updated card list back to the page; an unknown id deletes
 * nothing and the list is sent unchanged.
 */
public static String  _eliminartarjeta(String _id) throws Exception{
_db.ExecNonQuery2("DELETE FROM tarjetas WHERE id=?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_id)}));
_applog("Tarjeta eliminada: "+_id);
_enviartarjetas();
return "";
}
/**
 * Sends the 15 newest payment SMS records to the page so the user can see why a message was or was
 * not accepted. Errors go to _reportarerror.
 */
public static String  _enviardiagnosticosmspago() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _items = null;
String _json = "";
String _j = "";
try {
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
// COALESCE turns missing values into '' or 0. Rows written by _guardarsmspagoparadiagnostico have
// no amount or transaction id, so they show an amount of 0 and an empty id.
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT COALESCE(origen,'') AS origen, COALESCE(raw_body,'') AS raw_body, COALESCE(fecha,'') AS fecha, COALESCE(monto,0) AS monto, COALESCE(procesado,0) AS procesado, COALESCE(id_transaccion,'') AS id_transaccion FROM payment_sms_log ORDER BY id DESC LIMIT 15")));
_items = new anywheresoftware.b4a.objects.collections.List();
_items.Initialize();
while (_rs.NextRow()) {
_j = "{"+"\"origen\":\""+_escaparjson(_rs.GetString("origen"))+"\",";
_j = _j+"\"raw_body\":\""+_escaparjson(_rs.GetString("raw_body"))+"\",";
_j = _j+"\"fecha\":\""+_escaparjson(_rs.GetString("fecha"))+"\",";
_j = _j+"\"monto\":"+BA.NumberToString(_rs.GetDouble("monto"))+",";
_j = _j+"\"procesado\":"+BA.NumberToString(_rs.GetInt("procesado"))+",";
_j = _j+"\"id_transaccion\":\""+_escaparjson(_rs.GetString("id_transaccion"))+"\"";
_j = _j+"}";
_items.Add((Object)(_j));
 }
;
_rs.Close();
_json = "["+_joinlist(_items,",")+"]";
// The array is injected as a JavaScript literal with the row count as the second argument; with no
// rows it is [] and 0.
_inyectarjs("window.recibirDiagnosticoSmsPago && window.recibirDiagnosticoSmsPago("+_json+", "+BA.NumberToString(_items.getSize())+");");
_applog("Diagnostico de SMS de pago enviado: "+BA.NumberToString(_items.getSize())+" registros");
 } 
       catch (Exception e343) {
			processBA.setLastException(e343);
_reportarerror("Diagnóstico de SMS",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Tells the page two independent things: whether a master PIN hash is stored, and whether the
 * session is unlocked in this activity instance.
 */
public static String  _enviarestadopinmaestro() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
boolean _yatiene = false;
boolean _desbloqueado = false;
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT valor FROM app_settings WHERE clave='pin_maestro_hash'")));
_yatiene = _rs.NextRow();
_rs.Close();
_desbloqueado = (_sesionpinmaestro.equals("")== false);
_inyectarjs("window.recibirEstadoPinMaestro && window.recibirEstadoPinMaestro("+BA.ObjectToString(_yatiene)+", "+BA.ObjectToString(_desbloqueado)+");");
return "";
}
/**
 * Sends the ten newest money counts, newest first, as a JavaScript array of objects;
 * _guardarconteo keeps the table at that size.
 */
public static String  _enviarhistorialconteos() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _items = null;
String _json = "";
String _j = "";
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT * FROM money_counts ORDER BY id DESC LIMIT 10")));
_items = new anywheresoftware.b4a.objects.collections.List();
_items.Initialize();
while (_rs.NextRow()) {
_j = "{"+"\"moneda\":\""+_escaparjson(_rs.GetString("moneda"))+"\",";
_j = _j+"\"total\":"+BA.NumberToString(_rs.GetDouble("total"))+",";
_j = _j+"\"cliente\":\""+_escaparjson(_rs.GetString("cliente"))+"\",";
_j = _j+"\"nota\":\""+_escaparjson(_rs.GetString("nota"))+"\",";
_j = _j+"\"fecha\":\""+_escaparjson(_rs.GetString("fecha"))+"\",";
_j = _j+"\"texto\":\""+_escaparjson(_rs.GetString("texto"))+"\"";
_j = _j+"}";
_items.Add((Object)(_j));
 }
;
_rs.Close();
_json = "["+_joinlist(_items,",")+"]";
_inyectarjs("window.recibirHistorialConteos && window.recibirHistorialConteos("+_json+");");
return "";
}
/**
 * Sends the stored theme flag to the page, defaulting to false when nothing is stored.
 */
public static String  _enviarpreferenciatema() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
String _val = "";
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT valor FROM app_settings WHERE clave='tema_oscuro'")));
_val = "false";
if (_rs.NextRow()) { 
_val = _rs.GetString("valor");
 };
_rs.Close();
// The value is placed without quotes, so the stored "true" or "false" arrives as a JavaScript
// boolean. _guardarpreferenciatema only ever stores those two strings.
_inyectarjs("window.recibirPreferenciaTema && window.recibirPreferenciaTema("+_val+");");
return "";
}
/**
 * Sends all saved cards, ordered by their stored date text, as a JavaScript array.
 */
public static String  _enviartarjetas() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _items = null;
String _json = "";
boolean _tienepin = false;
String _j = "";
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT * FROM tarjetas ORDER BY fecha DESC")));
_items = new anywheresoftware.b4a.objects.collections.List();
_items.Initialize();
while (_rs.NextRow()) {
// Only whether a PIN is stored is sent; the encrypted value stays in the database.
_tienepin = (_rs.GetString("pin_encriptado")).equals("") == false;
_j = "{"+"\"id\":\""+_escaparjson(_rs.GetString("id"))+"\",";
_j = _j+"\"banco\":\""+_escaparjson(_rs.GetString("banco"))+"\",";
_j = _j+"\"apodo\":\""+_escaparjson(_rs.GetString("apodo"))+"\",";
_j = _j+"\"numero\":\""+_escaparjson(_rs.GetString("numero"))+"\",";
_j = _j+"\"telefono\":\""+_escaparjson(_rs.GetString("telefono"))+"\",";
_j = _j+"\"tienePin\":"+BA.ObjectToString(_tienepin);
_j = _j+"}";
_items.Add((Object)(_j));
 }
;
_rs.Close();
_json = "["+_joinlist(_items,",")+"]";
_inyectarjs("window.recibirTarjetas && window.recibirTarjetas("+_json+");");
return "";
}
/**
 * Escapes text for a double-quoted JavaScript or JSON string: backslash, double quote, line feed
 * and tab are escaped, and carriage returns are dropped.
 */
public static String  _escaparjson(String _s) throws Exception{
// Backslashes must be doubled first; otherwise the backslashes added in front of quotes on the
// next line would be doubled too. For example, a"b becomes a\"b rather than a\\"b.
_s = _s.replace("\\","\\\\");
_s = _s.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))),"\\"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))));
_s = _s.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"\\n");
_s = _s.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (13))),"");
_s = _s.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (9))),"\\t");
if (true) return _s;
return "";
}
/**
 * Opens the system "save as" picker with a suggested backup file name; _ionexportarbd_event
 * receives the result and writes the file.
 */
public static String  _exportarbd() throws Exception{
String _nombre = "";
anywheresoftware.b4a.objects.IntentWrapper _i = null;
anywheresoftware.b4j.object.JavaObject _jint = null;
anywheresoftware.b4j.object.JavaObject _jo = null;
// Slashes in the current date are replaced because they cannot appear in a file name, so a date
// text in the form mm/dd/yyyy becomes mm-dd-yyyy.
_nombre = "Klika_Backup_"+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()).replace("/","-")+".db";
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize("android.intent.action.CREATE_DOCUMENT","");
_i.SetType("application/octet-stream");
_jint = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _i.getObject());
_jint.RunMethod("addCategory",new Object[]{(Object)("android.intent.category.OPENABLE")});
_jint.RunMethod("putExtra",new Object[]{(Object)("android.intent.extra.TITLE"),(Object)(_nombre)});
_jo = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _obtenerba());
// The proxy implements IOnActivityResult; when the picker closes, processBA calls it, and each
// call is raised as the ionExportarBD event.
mostCurrent._ionexportarbd = _jo.CreateEvent(processBA,"anywheresoftware.b4a.IOnActivityResult","ionExportarBD",anywheresoftware.b4a.keywords.Common.Null);
_jo.RunMethod("startActivityForResult",new Object[]{mostCurrent._ionexportarbd,(Object)(_i.getObject())});
return "";
}
public static String  _extraerparametro(String _b4aurl,String _clave) throws Exception{
String _key = "";
int _pos = 0;
int _startpos = 0;
int _finpos = 0;
String _valorcodificado = "";
anywheresoftware.b4j.object.JavaObject _jdec = null;
_key = _clave+"=";
_pos = (int) (-1);
_startpos = 0;
// the key only counts at the start or right after '&' or '?'
while (true) {
// A match not preceded by '&' or '?' is skipped by searching again one character later. For
// example, in "?pid=5&id=9" the key "id=" first matches inside "pid=", is rejected, and the next
// match gives "9". Checking pos 0 first avoids reading before the start of the string.
_pos = _b4aurl.indexOf(_key,_startpos);
if (_pos==-1) { 
if (true) break;};
if (_pos==0 || (_b4aurl.substring((int) (_pos-1),_pos)).equals("&") || (_b4aurl.substring((int) (_pos-1),_pos)).equals("?")) { 
if (true) break;
 }else {
_startpos = (int) (_pos+1);
 };
 } 
;
if (_pos==-1) { 
if (true) return "";};
_valorcodificado = "";
// The value runs up to the next '&', or to the end of the URL when there is none.
_finpos = _b4aurl.indexOf("&",(int) (_pos+_key.length()));
if (_finpos==-1) { 
_valorcodificado = _b4aurl.substring((int) (_pos+_key.length()));
 }else {
_valorcodificado = _b4aurl.substring((int) (_pos+_key.length()),_finpos);
 };
_jdec = new anywheresoftware.b4j.object.JavaObject();
_jdec.InitializeStatic("java.net.URLDecoder");
try {
// URLDecoder turns %XX sequences into UTF-8 characters and '+' into a space.
if (true) return BA.ObjectToString(_jdec.RunMethod("decode",new Object[]{(Object)(_valorcodificado),(Object)("UTF-8")}));
 } 
       catch (Exception e71) {
			processBA.setLastException(e71);
if (true) return _valorcodificado;
 };
return "";
}
/**
 * Builds a comma-separated payment payload from a fixed prefix, an operation word, the card number
 * and the phone number, ending with a trailing comma. It renders the payload as a 500 px QR code
 * through GenerarQRBase64 and hands the PNG, as base64, to the page together with the card id.
 */
public static String  _generaryenviarqr(String _cardid,String _numero,String _telefono) throws Exception{
String _url = "";
anywheresoftware.b4j.object.JavaObject _bridge = null;
try {
_url = "TRANSFERMOVIL_ETECSA,TRANSFERENCIA,"+_numero+","+_telefono+",";
_bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
final String _base64 = BA.ObjectToString(_bridge.RunMethod("GenerarQRBase64",new Object[]{(Object)(_url),(Object)(500)}));
_inyectarjs("window.recibirQR && window.recibirQR('"+_cardid+"', '"+_base64+"');");
_applog("QR generado para tarjeta "+_cardid);
 } 
       catch (Exception e209) {
			processBA.setLastException(e209);
_reportarerror("Generar QR",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Resets every per-activity object and every configuration value. It runs for each new activity
 * instance, so the overlay flag, the SMS buffer and the master PIN session all start fresh there.
 */
public static String  _globals() throws Exception{
mostCurrent._webview1 = new anywheresoftware.b4a.objects.WebViewWrapper();
mostCurrent._pnlsplash = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._splashtimer = new anywheresoftware.b4a.objects.Timer();
mostCurrent._webview2 = new anywheresoftware.b4a.objects.WebViewWrapper();
mostCurrent._pnlbrowserbar = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._lblbrowsertitle = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._btncerrarbrowser = new anywheresoftware.b4a.objects.ButtonWrapper();
_browserinicializado = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._cc = new anywheresoftware.b4a.phone.Phone.ContentChooser();
mostCurrent._su = new anywheresoftware.b4a.objects.StringUtils();
mostCurrent._jobtasas = new httpjob();
mostCurrent._jobanuncio = new httpjob();
mostCurrent._jobversion = new httpjob();
mostCurrent._smsinterceptor1 = new anywheresoftware.b4a.phone.PhoneEvents.SMSInterceptor();
mostCurrent._smsbuffer = new anywheresoftware.b4a.objects.collections.Map();
mostCurrent._smsbuffertimer = new anywheresoftware.b4a.objects.Timer();
_sesionpinmaestro = "";
_ultimocodigoussd = "";
mostCurrent._ionexportarbd = new Object();
// Endpoints, trial length, base price and the two key strings read by _computeactivationcode and
// _computelicensesignature. Changing a key string changes every code and signature derived from
// it, so signatures already stored would no longer match.
_url_tasas = "https://market.example/wp-json/klika/v1/tasas-puras";
_url_anuncio = "https://market.example/wp-json/promo/v1/ad";
_url_version = "https://apps.example/wp-json/promo/v1/version?app=klika";
// The trial is 30 days and the base price 350; with license code 07 the amount to pay becomes
// 350.07.
_dias_prueba_gratis = (int) (30);
_precio_base_cup = (int) (350);
_cuenta_cobro = "0000 0000 0000 0000";
_clave_activacion_manual = "ACTIVATION_KEY_PLACEHOLDER";
_clave_firma_interna = "SIGNATURE_KEY_PLACEHOLDER";
_remitentes_pago_validos = new String[]{"PAGOXMOVIL","TRANSFERMOVIL","ENZONA","BANDEC"};
return "";
}
/**
 * Saves one money count sent by the page as JSON, trims the table to the newest ten rows, and
 * resends the history. Parse or database errors go to _reportarerror.
 */
public static String  _guardarconteo(String _json) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
String _moneda = "";
double _total = 0;
String _cliente = "";
String _nota = "";
String _fecha = "";
String _texto = "";
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_json);
_data = _parser.NextObject();
_moneda = BA.ObjectToString(_data.Get((Object)("moneda")));
_total = (double)(BA.ObjectToNumber(_data.Get((Object)("total"))));
_cliente = BA.ObjectToString(_data.Get((Object)("cliente")));
_nota = BA.ObjectToString(_data.Get((Object)("nota")));
_fecha = BA.ObjectToString(_data.Get((Object)("fecha")));
_texto = BA.ObjectToString(_data.Get((Object)("texto")));
_db.ExecNonQuery2("INSERT INTO money_counts (moneda, total, cliente, nota, fecha, texto) VALUES (?,?,?,?,?,?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_moneda),(Object)(_total),(Object)(_cliente),(Object)(_nota),(Object)(_fecha),(Object)(_texto)}));
// Keeps only the ten highest ids; after the 11th insert, with ids 1 to 11, row 1 is deleted.
_db.ExecNonQuery("DELETE FROM money_counts WHERE id NOT IN (SELECT id FROM money_counts ORDER BY id DESC LIMIT 10)");
_applog("Conteo guardado: "+_moneda+" "+BA.NumberToString(_total));
_enviarhistorialconteos();
 } 
       catch (Exception e94) {
			processBA.setLastException(e94);
_reportarerror("Guardar conteo",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Stores the theme flag. Only the exact text "true" counts as dark; anything else, including
 * "TRUE", is stored as "false".
 */
public static String  _guardarpreferenciatema(String _oscuro) throws Exception{
String _val = "";
_val = BA.ObjectToString((((_oscuro).equals("true")) ? ("true") : ("false")));
_db.ExecNonQuery2("INSERT OR REPLACE INTO app_settings (clave, valor) VALUES ('tema_oscuro', ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_val)}));
_applog("Preferencia de tema guardada: oscuro="+_val);
return "";
}
/**
 * Logs a rejected SMS for later diagnosis, with the current tick as its date and procesado 0.
 * Database errors are swallowed so that logging never interrupts SMS handling.
 */
public static String  _guardarsmspagoparadiagnostico(String _origen,String _body) throws Exception{
try {
_db.ExecNonQuery2("INSERT INTO payment_sms_log (origen, raw_body, fecha, procesado) VALUES (?, ?, ?, 0)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_origen),(Object)(_body),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())}));
 } 
       catch (Exception e415) {
			processBA.setLastException(e415); };
return "";
}
/**
 * Saves a card from the page's JSON. It validates the PIN first, then inserts a new card or
 * updates an existing one, and finally tells the page and resends the list.
 */
public static String  _guardartarjeta(String _json) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
String _id = "";
String _banco = "";
String _apodo = "";
String _numero = "";
String _telefono = "";
String _pin = "";
String _pin_enc = "";
anywheresoftware.b4j.object.JavaObject _jregex = null;
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_json);
_data = _parser.NextObject();
// id and pin may be missing. A missing id means a new card, and a missing or empty pin means the
// stored PIN is left unchanged.
_id = BA.ObjectToString(((_data.Get((Object)("id"))!= null) ? (_data.Get((Object)("id"))) : ("")));
_banco = BA.ObjectToString(_data.Get((Object)("banco")));
_apodo = BA.ObjectToString(_data.Get((Object)("apodo")));
_numero = BA.ObjectToString(_data.Get((Object)("numero")));
_telefono = BA.ObjectToString(_data.Get((Object)("telefono")));
_pin = BA.ObjectToString(((_data.Get((Object)("pin"))!= null) ? (_data.Get((Object)("pin"))) : ("")));
if ((_pin).equals("") == false) { 
_jregex = new anywheresoftware.b4j.object.JavaObject();
_jregex.InitializeStatic("java.util.regex.Pattern");
// Pattern.matches requires the whole PIN to be digits, so "12a4" is rejected; the empty case was
// already excluded on the line above.
if (anywheresoftware.b4a.keywords.Common.Not(BA.ObjectToBoolean(_jregex.RunMethod("matches",new Object[]{(Object)("\\d+"),(Object)(_pin)})))) { 
_reportarerror("Guardar tarjeta","El PIN solo puede tener números");
if (true) return "";
 };
 };
// Storing a PIN needs the master PIN session, because the session's PIN is the encryption key.
if ((_pin).equals("") == false && (_sesionpinmaestro).equals("")) { 
_reportarerror("Guardar tarjeta","Verifica tu PIN maestro antes de guardar un PIN de tarjeta");
if (true) return "";
 };
if ((_id).equals("")) { 
// New ids are "tj_" followed by the current tick count.
_id = "tj_"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_pin_enc = "";
if ((_pin).equals("") == false) { 
_pin_enc = _cifrarpin(_pin);
 };
_db.ExecNonQuery2("INSERT INTO tarjetas (id, banco, apodo, numero, telefono, pin_encriptado, fecha) VALUES (?,?,?,?,?,?,?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_id),(Object)(_banco),(Object)(_apodo),(Object)(_numero),(Object)(_telefono),(Object)(_pin_enc),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))}));
 }else if((_pin).equals("")==false) { 
_pin_enc = _cifrarpin(_pin);
_db.ExecNonQuery2("UPDATE tarjetas SET banco=?, apodo=?, numero=?, telefono=?, pin_encriptado=? WHERE id=?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_banco),(Object)(_apodo),(Object)(_numero),(Object)(_telefono),(Object)(_pin_enc),(Object)(_id)}));
 }else {
_db.ExecNonQuery2("UPDATE tarjetas SET banco=?, apodo=?, numero=?, telefono=? WHERE id=?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_banco),(Object)(_apodo),(Object)(_numero),(Object)(_telefono),(Object)(_id)}));
 };
_applog("Tarjeta guardada: "+_banco+" "+_apodo);
_inyectarjs("window.tarjetaGuardada && window.tarjetaGuardada();");
_enviartarjetas();
 } 
       catch (Exception e130) {
			processBA.setLastException(e130);
_reportarerror("Guardar tarjeta",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Opens or creates the database file, brings every table to the current shape, seeds the single
 * license row on first use, and keeps its price and device id up to date. The steps run in order
 * because later steps rely on columns added by earlier ones.
 */
public static String  _iniciarbasededatos() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _crs = null;
boolean _tieneid = false;
String _codigo = "";
long _now = 0L;
long _recordar = 0L;
String _deviceid = "";
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rss = null;
boolean _haydevicesin = false;
_db.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_dbnombre,anywheresoftware.b4a.keywords.Common.True);
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS tasas_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, fecha TEXT)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS license (id INTEGER PRIMARY KEY, codigo TEXT, precio_base REAL, fecha_instalacion TEXT, fecha_vencimiento TEXT, activa INTEGER, ha_pagado INTEGER, device_id TEXT)");
// SQLite throws when a column already exists, so each ALTER is tried and its failure ignored; this
// makes every migration safe to run on every start.
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN ha_pagado INTEGER DEFAULT 0");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8); };
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN device_id TEXT");
 } 
       catch (Exception e11) {
			processBA.setLastException(e11); };
try {
// firma is not in the CREATE statement for license, so on a new database this ALTER is what adds
// it; on later starts it fails and is ignored.
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN firma TEXT");
 } 
       catch (Exception e14) {
			processBA.setLastException(e14); };
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS payment_sms_log (id INTEGER PRIMARY KEY AUTOINCREMENT, origen TEXT, raw_body TEXT, fecha TEXT)");
// older databases have payment_sms_log without an id column; rebuild it keeping the rows
_tieneid = anywheresoftware.b4a.keywords.Common.False;
try {
_crs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_crs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("PRAGMA table_info(payment_sms_log)")));
while (_crs.NextRow()) {
if ((_crs.GetString("name")).equals("id")) { 
_tieneid = anywheresoftware.b4a.keywords.Common.True;
break;};
 }
;
_crs.Close();
 } 
       catch (Exception e23) {
			processBA.setLastException(e23); };
if (_tieneid==anywheresoftware.b4a.keywords.Common.False) { 
try {
_applog("MIGRACION: payment_sms_log sin columna id -- reconstruyendo tabla (preservando datos)");
// The old table is renamed, recreated with an id, and its origen, raw_body and fecha rows are
// copied across before the old table is dropped. The rebuilt table already has monto, procesado
// and id_transaccion, so the three ALTERs that follow then fail and are ignored.
_db.ExecNonQuery("ALTER TABLE payment_sms_log RENAME TO payment_sms_log_viejo");
_db.ExecNonQuery("CREATE TABLE payment_sms_log (id INTEGER PRIMARY KEY AUTOINCREMENT, origen TEXT, raw_body TEXT, fecha TEXT, monto REAL, procesado INTEGER DEFAULT 0, id_transaccion TEXT)");
_db.ExecNonQuery("INSERT INTO payment_sms_log (origen, raw_body, fecha) SELECT origen, raw_body, fecha FROM payment_sms_log_viejo");
_db.ExecNonQuery("DROP TABLE payment_sms_log_viejo");
_applog("MIGRACION: payment_sms_log reconstruida correctamente");
 } 
       catch (Exception e36) {
			processBA.setLastException(e36);
_applog("MIGRACION payment_sms_log ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
 };
try {
_db.ExecNonQuery("ALTER TABLE payment_sms_log ADD COLUMN monto REAL");
 } 
       catch (Exception e42) {
			processBA.setLastException(e42); };
try {
_db.ExecNonQuery("ALTER TABLE payment_sms_log ADD COLUMN procesado INTEGER DEFAULT 0");
 } 
       catch (Exception e45) {
			processBA.setLastException(e45); };
try {
_db.ExecNonQuery("ALTER TABLE payment_sms_log ADD COLUMN id_transaccion TEXT");
 } 
       catch (Exception e48) {
			processBA.setLastException(e48); };
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS money_counts (id INTEGER PRIMARY KEY AUTOINCREMENT, moneda TEXT, total REAL, cliente TEXT, nota TEXT, fecha TEXT, texto TEXT)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS tarjetas (id TEXT PRIMARY KEY, banco TEXT, apodo TEXT, numero TEXT, telefono TEXT, pin_encriptado TEXT, fecha TEXT)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS app_settings (clave TEXT PRIMARY KEY, valor TEXT)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS ad_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, fecha TEXT)");
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
// License id 1 is the only row the app reads or writes; it is seeded only when the table is empty.
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT COUNT(*) FROM license")));
_rs.NextRow();
if (_rs.GetInt2((int) (0))==0) { 
// Rnd(0, 99) gives 0 to 98, formatted as two digits, so 7 is stored as "07". This code becomes the
// cents of the amount the user must pay.
_codigo = anywheresoftware.b4a.keywords.Common.NumberFormat2(anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (99)),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// The expiry date is the install date plus the trial days, stored as date text.
_recordar = anywheresoftware.b4a.keywords.Common.DateTime.Add(_now,(int) (0),(int) (0),_dias_prueba_gratis);
_deviceid = anywheresoftware.b4a.phone.Phone.GetSettings("android_id");
_db.ExecNonQuery2("INSERT INTO license (id, codigo, precio_base, fecha_instalacion, fecha_vencimiento, activa, ha_pagado, device_id) VALUES (1, ?, ?, ?, ?, 1, 0, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_codigo),(Object)(_precio_base_cup),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(_recordar)),(Object)(_deviceid)}));
// The firma column already exists by now, so the new row is signed immediately.
_refirmarlicencia();
_applog("Licencia sembrada. Codigo="+_codigo+" DeviceID="+_deviceid);
 };
// Brings the stored price in line with the configured one, writing only when they differ.
// precio_base is not a signed field, so no re-signing is needed.
_db.ExecNonQuery2("UPDATE license SET precio_base = ? WHERE id = 1 AND precio_base <> ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_precio_base_cup),(Object)(_precio_base_cup)}));
_deviceid = anywheresoftware.b4a.phone.Phone.GetSettings("android_id");
_rss = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
// A row with an empty device id gets the current android_id and is re-signed, because device_id is
// part of the signature.
_rss = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT COUNT(*) FROM license WHERE id=1 AND (device_id IS NULL OR device_id='')")));
_rss.NextRow();
_haydevicesin = (_rss.GetInt2((int) (0))>0);
_rss.Close();
_db.ExecNonQuery2("UPDATE license SET device_id = ? WHERE id = 1 AND (device_id IS NULL OR device_id = '')",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_deviceid)}));
if (_haydevicesin) { 
_refirmarlicencia();};
_rs.Close();
return "";
}
/**
 * Starts the SMS listener at priority 999 together with an empty part buffer and a one-second
 * flush timer. Calling it again clears any parts still waiting in the buffer.
 */
public static String  _iniciarsmsinterceptor() throws Exception{
try {
mostCurrent._smsinterceptor1.Initialize2("SmsInterceptor1",processBA,(int) (999));
mostCurrent._smsbuffer.Initialize();
mostCurrent._smsbuffertimer.Initialize(processBA,"SmsBufferTimer",(long) (1000));
mostCurrent._smsbuffertimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_applog("SmsInterceptor inicializado (con reensamblado de partes)");
 } 
       catch (Exception e289) {
			processBA.setLastException(e289);
_applog("ERROR inicializando SmsInterceptor: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Runs JavaScript in the main page view with no result callback. Every caller guards its call as
 * window.f && window.f(...), so nothing runs until the page defines the function.
 */
public static String  _inyectarjs(String _codigo) throws Exception{
anywheresoftware.b4j.object.JavaObject _jwv = null;
_jwv = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), mostCurrent._webview1.getObject());
_jwv.RunMethod("evaluateJavascript",new Object[]{(Object)(_codigo),anywheresoftware.b4a.keywords.Common.Null});
return "";
}
/**
 * Receives the picker result from the IOnActivityResult proxy: args[0] is the result code and
 * args[1] the returned intent. On RESULT_OK it copies the database file to the chosen document.
 */
public static Object  _ionexportarbd_event(String _methodname,Object[] _args) throws Exception{
try {
final int _resultcode = (int) (BA.ObjectToNumber(_args[(int) (0)]));
if (_resultcode==android.app.Activity.RESULT_OK) { 
final Object _dataintent = _args[(int) (1)];
final anywheresoftware.b4j.object.JavaObject _jintent = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _dataintent);
final anywheresoftware.b4j.object.JavaObject _uri = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _jintent.RunMethod("getData",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
final anywheresoftware.b4j.object.JavaObject _context = new anywheresoftware.b4j.object.JavaObject();
_context.InitializeContext(processBA);
final anywheresoftware.b4j.object.JavaObject _resolver = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _context.RunMethod("getContentResolver",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
final anywheresoftware.b4j.object.JavaObject _os = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _resolver.RunMethod("openOutputStream",new Object[]{(Object)(_uri.getObject())}));
try {
// The whole database file is read into memory and written in one call. finally closes the stream
// even when the write fails, and the outer catch then reports the error.
_os.RunMethod("write",new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.File.ReadBytes(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_dbnombre))});
 } 
       finally {
_os.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
 };
_applog("Backup guardado donde el usuario eligio");
_inyectarjs("window.backupExportado && window.backupExportado();");
 }else {
_applog("Exportar backup: el usuario cancelo el selector de Guardar Como");
 };
 } 
       catch (Exception e71) {
			processBA.setLastException(e71);
_reportarerror("Exportar backup",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
if (true) return anywheresoftware.b4a.keywords.Common.Null;
return null;
}
/**
 * Dispatches each finished download by job name and always releases the job at the end, including
 * for names it does not know.
 */
public static String  _jobdone(httpjob _j) throws Exception{
if ((_j._jobname).equals("job_tasas")) { 
if (_j._success) { 
final String _respuesta = _j._getstring();
_applog("Tasas recibidas OK. Respuesta cruda: "+_respuesta);
try {
_db.ExecNonQuery2("INSERT INTO tasas_cache (json, fecha) VALUES (?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_respuesta),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())}));
// The rates cache keeps only its newest row.
_db.ExecNonQuery("DELETE FROM tasas_cache WHERE id NOT IN (SELECT id FROM tasas_cache ORDER BY id DESC LIMIT 1)");
 } 
       catch (Exception e7) {
			processBA.setLastException(e7);
_applog("Guardar tasas ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
// The reply is escaped and wrapped in double quotes, so JSON.parse receives the original text. For
// example, {"a":1} is injected as JSON.parse("{\"a\":1}").
_inyectarjs("window.actualizarTasas && window.actualizarTasas(JSON.parse("+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+_escaparjson(_respuesta)+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+"));");
 }else {
_applog("Error consultando tasas: "+_j._errormessage);
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('"+_j._errormessage.replace("'"," ").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),BA.ObjectToString(" "))+"');");
final String _cache = _leerultimatasadesqlite();
if ((_cache).equals("") == false) { 
// On failure the last cached rates are sent, with a second argument of true that marks them as
// cached; nothing is sent when the cache is empty.
_inyectarjs("window.actualizarTasas && window.actualizarTasas(JSON.parse("+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+_escaparjson(_cache)+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+"), true);");
 };
 };
 }else if((_j._jobname).equals("job_anuncio")) { 
if (_j._success) { 
final String _respuesta = _j._getstring();
_applog("Anuncio recibido OK: "+_respuesta);
try {
_db.ExecNonQuery2("INSERT INTO ad_cache (json, fecha) VALUES (?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_respuesta),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())}));
_db.ExecNonQuery("DELETE FROM ad_cache WHERE id NOT IN (SELECT id FROM ad_cache ORDER BY id DESC LIMIT 1)");
 } 
       catch (Exception e18) {
			processBA.setLastException(e18);
_applog("Guardar anuncio ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
_inyectarjs("window.recibirAnuncio && window.recibirAnuncio(JSON.parse("+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+_escaparjson(_respuesta)+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+"));");
 }else {
// A failed ad request is only logged, and the cached ad, if any, is shown instead.
_applog("No se pudo consultar anuncio (normal si no hay campaña activa): "+_j._errormessage);
final String _cache = _leerultimoanunciodesqlite();
if ((_cache).equals("") == false) { 
_inyectarjs("window.recibirAnuncio && window.recibirAnuncio(JSON.parse("+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+_escaparjson(_cache)+anywheresoftware.b4a.keywords.Common.Chr((int) (34))+"));");
 };
 };
 }else if((_j._jobname).equals("job_version")) { 
if (_j._success) { 
try {
final String _respuesta = _j._getstring();
_applog("Version remota recibida: "+_respuesta);
final anywheresoftware.b4a.objects.collections.JSONParser _parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_respuesta);
final anywheresoftware.b4a.objects.collections.Map _data = _parser.NextObject();
// A reply with sin_actualizacion means no update is available. Otherwise an update is offered only
// when codigo_version is greater than the app's own version code, and obligatoria defaults to
// false when absent.
if (_data.ContainsKey((Object)("sin_actualizacion"))) { 
_applog("Verificacion de version: sin actualizacion disponible ("+BA.ObjectToString(_data.Get((Object)("motivo")))+")");
 }else {
final int _codigoremoto = (int) (BA.ObjectToNumber(_data.Get((Object)("codigo_version"))));
if (_codigoremoto>anywheresoftware.b4a.keywords.Common.Application.getVersionCode()) { 
final String _versionremota = BA.ObjectToString(_data.Get((Object)("version_actual")));
final String _urldescarga = BA.ObjectToString(_data.Get((Object)("url_descarga")));
final String _notas = BA.ObjectToString(_data.Get((Object)("notas")));
final Object _obligatoriaraw = _data.Get((Object)("obligatoria"));
final boolean _obligatoria = (_obligatoriaraw!= null) ? BA.ObjectToBoolean(_obligatoriaraw) : false;
String _js = "";
_js = "window.recibirNuevaVersion && window.recibirNuevaVersion({version:'"+_versionremota.replace("'"," ")+"'";
_js = _js+",url:'"+_urldescarga.replace("'"," ")+"'";
// Single quotes in the fields become spaces and newlines in the notes become \n escapes, so each
// value fits in a single-quoted JavaScript string.
_js = _js+",notas:'"+_notas.replace("'"," ").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"\\n")+"'";
_js = _js+",obligatoria:"+BA.ObjectToString(_obligatoria);
_js = _js+"});";
_inyectarjs(_js);
 };
 };
 } 
       catch (Exception e40) {
			processBA.setLastException(e40);
_applog("ActualizarVersion: error procesando respuesta: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
 }else {
_applog("No se pudo consultar version (normal si no hay conexion): "+_j._errormessage);
 };
 }else if((_j._jobname).equals("job_version_manual")) { 
if (_j._success) { 
try {
final String _respuesta = _j._getstring();
_applog("Version remota recibida (busqueda manual): "+_respuesta);
final anywheresoftware.b4a.objects.collections.JSONParser _parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_respuesta);
final anywheresoftware.b4a.objects.collections.Map _data = _parser.NextObject();
// Unlike the automatic check, a manual check always answers the user, including when the app is
// already up to date.
if (_data.ContainsKey((Object)("sin_actualizacion"))) { 
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('Ya tienes la última versión de Klika');");
 }else {
final int _codigoremoto = (int) (BA.ObjectToNumber(_data.Get((Object)("codigo_version"))));
if (_codigoremoto>anywheresoftware.b4a.keywords.Common.Application.getVersionCode()) { 
final String _versionremota = BA.ObjectToString(_data.Get((Object)("version_actual")));
final String _urldescarga = BA.ObjectToString(_data.Get((Object)("url_descarga")));
final String _notas = BA.ObjectToString(_data.Get((Object)("notas")));
final Object _obligatoriaraw = _data.Get((Object)("obligatoria"));
final boolean _obligatoria = (_obligatoriaraw!= null) ? BA.ObjectToBoolean(_obligatoriaraw) : false;
String _js = "";
_js = "window.recibirNuevaVersion && window.recibirNuevaVersion({version:'"+_versionremota.replace("'"," ")+"'";
_js = _js+",url:'"+_urldescarga.replace("'"," ")+"'";
_js = _js+",notas:'"+_notas.replace("'"," ").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"\\n")+"'";
_js = _js+",obligatoria:"+BA.ObjectToString(_obligatoria);
_js = _js+"});";
_inyectarjs(_js);
 }else {
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('Ya tienes la última versión de Klika');");
 };
 };
 } 
       catch (Exception e70) {
			processBA.setLastException(e70);
_applog("ActualizarVersionManual: error procesando respuesta: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('No se pudo verificar la versión');");
 };
 }else {
_applog("No se pudo consultar version manual: "+_j._errormessage);
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('No se pudo conectar para buscar actualizaciones');");
 };
 };
// Release frees the job's resources once its result has been handled.
_j._release();
return "";
}
/**
 * Joins the items with the delimiter between them: ["a","b","c"] with "," gives "a,b,c", and an
 * empty list gives "".
 */
public static String  _joinlist(anywheresoftware.b4a.objects.collections.List _items,String _delim) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step2 = 1;
final int limit2 = (int) (_items.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
_sb.Append(BA.ObjectToString(_items.Get(_i)));
if (_i<_items.getSize()-1) { 
_sb.Append(_delim);};
 }
};
if (true) return _sb.ToString();
return "";
}
/**
 * Returns the newest cached rates JSON, or "" when there is none or the query fails.
 */
public static String  _leerultimatasadesqlite() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
try {
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT json FROM tasas_cache ORDER BY id DESC LIMIT 1")));
if (_rs.NextRow()) { 
final String _json = _rs.GetString("json");
_rs.Close();
if (true) return _json;
 };
_rs.Close();
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
_applog("LeerUltimaTasaDeSQLite ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
if (true) return "";
return "";
}
/**
 * Returns the newest cached ad JSON, or "" when there is none or the query fails.
 */
public static String  _leerultimoanunciodesqlite() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
try {
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT json FROM ad_cache ORDER BY id DESC LIMIT 1")));
if (_rs.NextRow()) { 
final String _json = _rs.GetString("json");
_rs.Close();
if (true) return _json;
 };
_rs.Close();
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
_applog("LeerUltimoAnuncioDeSQLite ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
if (true) return "";
return "";
}
/**
 * Sends a USSD code through the telephony API when the OS and the permission allow it, and
 * otherwise asks the page to fall back to a tel: link. The reply arrives later through one of the
 * ussd_* events.
 */
public static String  _marcarussd(String _codigoussd) throws Exception{
// The code is stored first, because the asynchronous failure handlers need it for the fallback.
_ultimocodigoussd = _codigoussd;
try {
int _sdkint = 0;
final anywheresoftware.b4j.object.JavaObject _jver = new anywheresoftware.b4j.object.JavaObject();
_jver.InitializeStatic("android.os.Build$VERSION");
_sdkint = (int)(BA.ObjectToNumber(_jver.GetField("SDK_INT")));
final boolean _tienepermiso = new anywheresoftware.b4a.objects.RuntimePermissions().Check("android.permission.CALL_PHONE");
// sendUssdRequest exists from API 26 (O) onward and needs CALL_PHONE, so without either the page
// gets the fallback immediately.
if (_sdkint<android.os.Build.VERSION_CODES.O || _tienepermiso==anywheresoftware.b4a.keywords.Common.False) { 
_applog("USSD programatico no disponible (SDK="+BA.NumberToString(_sdkint)+", permiso CALL_PHONE="+BA.ObjectToString(_tienepermiso)+") -- cae a tel:");
_inyectarjs("window.ussdFallback && window.ussdFallback('"+_codigoussd.replace("'"," ")+"');");
if (true) return "";
 };
final anywheresoftware.b4j.object.JavaObject _bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
_bridge.RunMethod("EnviarUSSD",new Object[]{(Object)(_codigoussd)});
_applog("USSD enviado programaticamente: "+_codigoussd);
 } 
       catch (Exception e23) {
			processBA.setLastException(e23);
_applog("EXCEPCION marcando USSD: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
_inyectarjs("window.ussdFallback && window.ussdFallback('"+_codigoussd.replace("'"," ")+"');");
 };
return "";
}
/**
 * Returns this module's static processBA by reflection. getObject() prints as "class
 * klika.cu.main", so removing the "class " prefix leaves the class name to load.
 */
public static Object  _obtenerba() throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeStatic(BA.ObjectToString(getObject()).substring((int) ("class ".length())));
if (true) return _jo.GetField("processBA");
return null;
}
/**
 * Requests the SMS and phone permissions when they are missing, and notifications on API 33
 * (TIRAMISU) and later. Each result arrives as its own activity_permissionresult event.
 */
public static String  _pedirpermisosnecesarios() throws Exception{
anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
anywheresoftware.b4j.object.JavaObject _jver = null;
int _sdk = 0;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
if (_rp.Check("android.permission.RECEIVE_SMS")==anywheresoftware.b4a.keywords.Common.False) { 
_rp.CheckAndRequest(processBA,"android.permission.RECEIVE_SMS");
 };
if (_rp.Check("android.permission.CALL_PHONE")==anywheresoftware.b4a.keywords.Common.False) { 
_rp.CheckAndRequest(processBA,"android.permission.CALL_PHONE");
 };
try {
_jver = new anywheresoftware.b4j.object.JavaObject();
_jver.InitializeStatic("android.os.Build$VERSION");
_sdk = (int)(BA.ObjectToNumber(_jver.GetField("SDK_INT")));
if (_sdk>=android.os.Build.VERSION_CODES.TIRAMISU) { 
_rp.CheckAndRequest(processBA,"android.permission.POST_NOTIFICATIONS");
 };
 } 
       catch (Exception e11) {
			processBA.setLastException(e11); };
return "";
}
/**
 * Posts a test notification with id 2 that closes when tapped and opens this activity; failures go
 * to _reportarerror.
 */
public static String  _probarnotificacionahora() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
try {
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(android.app.NotificationManager.IMPORTANCE_DEFAULT);
_n.setIcon("icon");
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence("Klika"),BA.ObjectToCharSequence("📊 Consulta las tasas de hoy"),BA.ObjectToCharSequence("Esta es una notificación de prueba — la real llega sola cada día a las 8:00am"),(Object)(main.getObject()));
_n.Notify((int) (2));
_applog("Notificacion de prueba disparada");
 } 
       catch (Exception e224) {
			processBA.setLastException(e224);
_reportarerror("Notificación de prueba",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Checks a reassembled SMS as a license payment through a chain of filters: accepted sender, "CUP"
 * present, payment wording present, and an amount found. Every rejection is logged for diagnosis.
 * A surviving message is recorded once per transaction id and activates the license only if its
 * amount encodes the base price and the license code.
 */
public static String  _procesarsmspago(String _from,String _body) throws Exception{
String _fromupper = "";
boolean _remitentevalido = false;
boolean _tienekeywordheader = false;
boolean _tienekeywordcuerpo = false;
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _amountre = null;
double _monto = 0;
String _origen = "";
String _idtransaccion = "";
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _mnro = null;
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _mtx = null;
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
boolean _yaprocesado = false;
int _codigoesperado = 0;
double _preciobase = 0;
long _parteentera = 0L;
double _partecentavos = 0;
int _centavos = 0;
try {
_applog("ProcesarSmsPago: analizando SMS de "+_from);
_fromupper = _from.toUpperCase();
_remitentevalido = anywheresoftware.b4a.keywords.Common.False;
{
// Sender matching is by substring on the upper-cased sender, so any sender that contains one of
// the listed entries is accepted.
final String[] group12 = _remitentes_pago_validos;
final int groupLen12 = group12.length
;int index12 = 0;
;
for (; index12 < groupLen12;index12++){
final String _prefijoremitente = group12[index12];
if (_fromupper.contains(_prefijoremitente)) { 
_remitentevalido = anywheresoftware.b4a.keywords.Common.True;
break;
 };
 }
};
if (_remitentevalido==anywheresoftware.b4a.keywords.Common.False) { 
_guardarsmspagoparadiagnostico(_from,_body);
_applog("ProcesarSmsPago: descartado, remitente ["+_from+"] no esta en REMITENTES_PAGO_VALIDOS");
if (true) return "";
 };
// The currency check ignores case; the wording checks below are case-sensitive.
if (_body.toUpperCase().contains("CUP")==anywheresoftware.b4a.keywords.Common.False) { 
_guardarsmspagoparadiagnostico(_from,_body);
_applog("ProcesarSmsPago: descartado, no contiene 'CUP'");
if (true) return "";
 };
// Both a header word and a body word are required. "ransferencia" without its first letter matches
// whether that letter is upper or lower case.
_tienekeywordheader = _body.contains("Transaccion") || _body.contains("No.:");
_tienekeywordcuerpo = _body.contains("ransferencia") || _body.contains("recibida");
if (_tienekeywordheader==anywheresoftware.b4a.keywords.Common.False || _tienekeywordcuerpo==anywheresoftware.b4a.keywords.Common.False) { 
_guardarsmspagoparadiagnostico(_from,_body);
_applog("ProcesarSmsPago: descartado, no tiene estructura de mensaje real de pago");
if (true) return "";
 };
// Takes the first number written directly before "CUP", with up to two decimals. For example,
// "recibida de 350.07 CUP" gives 350.07.
_amountre = anywheresoftware.b4a.keywords.Common.Regex.Matcher("(\\d+(?:\\.\\d{1,2})?)\\s*CUP",_body);
if (_amountre.Find()==anywheresoftware.b4a.keywords.Common.False) { 
_guardarsmspagoparadiagnostico(_from,_body);
_applog("ProcesarSmsPago: no se pudo extraer el monto");
if (true) return "";
 };
_monto = (double)(Double.parseDouble(_amountre.Group((int) (1))));
_origen = "";
_idtransaccion = "";
// The origin label and the transaction-id pattern depend on the message format: one format carries
// the id after "No.:", the other after "Nro. Transaccion".
if (_body.toUpperCase().contains("ENZONA")) { 
_origen = "EnZona";
_mnro = anywheresoftware.b4a.keywords.Common.Regex.Matcher("No\\.:\\s*(\\S+)",_body);
if (_mnro.Find()) { 
_idtransaccion = _mnro.Group((int) (1));}
;
 }else {
_origen = "Transfermovil/Bandec";
_mtx = anywheresoftware.b4a.keywords.Common.Regex.Matcher("Nro\\.\\s*Transaccion:?\\s+([A-Za-z0-9]+)",_body);
if (_mtx.Find()) { 
_idtransaccion = _mtx.Group((int) (1));}
;
 };
// When no id is found, one is generated from the sender and the current tick count, so it differs
// from every earlier generated id.
if ((_idtransaccion).equals("")) { 
_idtransaccion = "AUTO_"+_from+"_"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
 };
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
// A transaction id already in the log means the payment was handled before, so it is ignored.
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery2("SELECT id FROM payment_sms_log WHERE id_transaccion = ?",new String[]{_idtransaccion})));
_yaprocesado = _rs.NextRow();
_rs.Close();
if (_yaprocesado) { 
_applog("ProcesarSmsPago: transaccion "+_idtransaccion+" ya se proceso antes, se ignora (dedupe)");
if (true) return "";
 };
// The payment is logged with procesado 0 before the amount check, so a mismatching amount also
// leaves a record; _activarporpagodetectado later sets procesado to 1.
_db.ExecNonQuery2("INSERT INTO payment_sms_log (origen, raw_body, fecha, monto, procesado, id_transaccion) VALUES (?,?,?,?,0,?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_origen),(Object)(_body),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),(Object)(_monto),(Object)(_idtransaccion)}));
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT codigo, precio_base FROM license WHERE id=1")));
if (_rs.NextRow()==anywheresoftware.b4a.keywords.Common.False) { 
_rs.Close();
if (true) return "";};
_codigoesperado = (int) (Double.parseDouble(_rs.GetString("codigo")));
_preciobase = anywheresoftware.b4a.keywords.Common.Round(_rs.GetDouble("precio_base"));
_rs.Close();
// the whole part must match the base price and the cents must carry the license code
_parteentera = (long) (anywheresoftware.b4a.keywords.Common.Floor(_monto));
// Rounding absorbs floating-point error. For 350.07, the whole part is 350 and (350.07 - 350) *
// 100 is about 7.000000000005, which rounds to 7. That matches code "07" parsed as 7 and a base
// price of 350.
_partecentavos = (_monto-_parteentera)*100;
_centavos = (int) (anywheresoftware.b4a.keywords.Common.Round(_partecentavos));
if (_centavos!=_codigoesperado || _parteentera!=_preciobase) { 
_applog("ProcesarSmsPago: monto "+BA.NumberToString(_monto)+" no coincide con precio+codigo esperado ("+BA.NumberToString(_preciobase)+"."+BA.NumberToString(_codigoesperado)+")");
if (true) return "";
 };
_activarporpagodetectado(_idtransaccion);
 } 
       catch (Exception e58) {
			processBA.setLastException(e58);
_applog("ProcesarSmsPago ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
    /**
     * Runs the process-level globals of this module and the three service modules once per
     * process. It wraps their checked exceptions as a RuntimeException.
     */
    public static void initializeProcessGlobals() {
        if (processGlobalsRun == false) {
            processGlobalsRun = true;
            try {
                main._process_globals();
                starter._process_globals();
                notiftasasservice._process_globals();
                httputils2service._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
/**
 * The SQL object is only created here; _iniciarbasededatos opens it.
 */
public static String  _process_globals() throws Exception{
_db = new anywheresoftware.b4a.sql.SQL();
_dbnombre = "klika.db";
_primerresumeconsumido = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Schedules notiftasasservice for the next daily target time, with the last StartServiceAt
 * argument set to run even while the device sleeps. The target is built from today's date and an
 * 08:00:00 time string, and one day is added when the result is not after the current moment.
 */
public static String  _programarnotificaciondiaria() throws Exception{
long _horaobjetivo = 0L;
try {
_horaobjetivo = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_horaobjetivo = (long) (_horaobjetivo+anywheresoftware.b4a.keywords.Common.DateTime.TimeParse("08:00:00"));
if (_horaobjetivo<=anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
_horaobjetivo = anywheresoftware.b4a.keywords.Common.DateTime.Add(_horaobjetivo,(int) (0),(int) (0),(int) (1));
 };
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,(Object)(notiftasasservice.getObject()),_horaobjetivo,anywheresoftware.b4a.keywords.Common.True);
_applog("Notificacion diaria programada para: "+anywheresoftware.b4a.keywords.Common.DateTime.Date(_horaobjetivo)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_horaobjetivo));
 } 
       catch (Exception e232) {
			processBA.setLastException(e232);
_applog("ERROR programando notificacion diaria: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Checks a code typed by the user against the codes for this month and the previous month. A match
 * activates and re-signs the license; otherwise the page shows an error.
 */
public static String  _recibircomandoactivarmanual(String _clavecodigo) throws Exception{
String _device_id = "";
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
long _ahora = 0L;
String _periodoactual = "";
String _codigoactual = "";
long _ultimomismo = 0L;
String _periodoanterior = "";
String _codigoanterior = "";
_applog("Intento de activacion manual");
try {
_device_id = "";
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT COALESCE(device_id,'') AS device_id FROM license WHERE id=1")));
if (_rs.NextRow()) { 
_device_id = _rs.GetString("device_id");}
;
_rs.Close();
_ahora = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// The period is the two-digit month, a slash and the year; month 3 gives "03/" followed by the
// year. The device id in the code ties it to this install's license row.
_periodoactual = anywheresoftware.b4a.keywords.Common.NumberFormat2(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_ahora),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+"/"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_ahora));
_codigoactual = _computeactivationcode(_clave_activacion_manual,_periodoactual,_device_id);
// the code of the previous month is still accepted
_ultimomismo = anywheresoftware.b4a.keywords.Common.DateTime.Add(_ahora,(int) (0),(int) (-1),(int) (0));
// DateTime.Add with -1 month crosses the year boundary, so in January the previous period is
// December of the previous year.
_periodoanterior = anywheresoftware.b4a.keywords.Common.NumberFormat2(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_ultimomismo),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+"/"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_ultimomismo));
_codigoanterior = _computeactivationcode(_clave_activacion_manual,_periodoanterior,_device_id);
if (_clavecodigo.equals(_codigoactual) || _clavecodigo.equals(_codigoanterior)) { 
_db.ExecNonQuery("UPDATE license SET ha_pagado=1, activa=1 WHERE id=1");
_refirmarlicencia();
_applog("Activacion manual EXITOSA");
_inyectarjs("window.recibirLicenciaActivada && window.recibirLicenciaActivada();");
_verificarlicencia();
 }else {
_applog("Activacion manual FALLIDA — clave incorrecta");
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('Codigo de activacion incorrecto');");
 };
 } 
       catch (Exception e51) {
			processBA.setLastException(e51);
_reportarerror("Activar licencia",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Recomputes the license signature from the current row and stores it. It must follow every write
 * to activa, fecha_vencimiento, ha_pagado or device_id, otherwise _verificarlicencia sees a
 * mismatch. A missing row or an error only leaves things as they were.
 */
public static String  _refirmarlicencia() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
try {
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT activa, fecha_vencimiento, ha_pagado, COALESCE(device_id,'') AS device_id FROM license WHERE id=1")));
if (_rs.NextRow()) { 
final int _activa = _rs.GetInt("activa");
final String _fechavencimiento = _rs.GetString("fecha_vencimiento");
final int _hapagado = _rs.GetInt("ha_pagado");
final String _deviceid = _rs.GetString("device_id");
_rs.Close();
final String _firma = _computelicensesignature(_activa,_fechavencimiento,_hapagado,_deviceid);
_db.ExecNonQuery2("UPDATE license SET firma=? WHERE id=1",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_firma}));
 }else {
_rs.Close();
 };
 } 
       catch (Exception e18) {
			processBA.setLastException(e18);
_applog("RefirmarLicencia ERROR: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
/**
 * Logs "context: detail" and shows it on the page's debug error display. Quotes and line feeds in
 * the detail are replaced so the message fits in a single-quoted JavaScript string.
 */
public static String  _reportarerror(String _contexto,String _detalle) throws Exception{
String _msg = "";
_applog(_contexto+": "+_detalle);
_msg = _detalle.replace("'"," ");
_msg = _msg.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),BA.ObjectToString(" "));
_inyectarjs("window.mostrarErrorDebug && window.mostrarErrorDebug('"+_contexto.replace("'"," ")+": "+_msg+"');");
return "";
}
/**
 * Runs every second. It flushes each sender whose last part arrived more than 2000 ms ago and
 * passes the joined text to _procesarsmspago.
 */
public static String  _smsbuffertimer_tick() throws Exception{
anywheresoftware.b4a.objects.collections.List _keysabrirpartes = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _parte = null;
double _ahora = 0;
String _remitente = "";
anywheresoftware.b4a.objects.collections.Map _parte2 = null;
String _textocompleto = "";
if (mostCurrent._smsbuffer.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
// a message is complete once no new part arrived for 2 seconds
_keysabrirpartes = new anywheresoftware.b4a.objects.collections.List();
_keysabrirpartes.Initialize();
{
final int step5 = 1;
final int limit5 = (int) (mostCurrent._smsbuffer.Keys().getSize()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_parte = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(mostCurrent._smsbuffer.Get(mostCurrent._smsbuffer.Keys().Get(_i))));
_ahora = (double)(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// For parts at 0 ms and 500 ms, the tick at 2600 ms sees 2100 ms since the last part and flushes
// the sender. The tick at 2000 ms would not, because 1500 is not above 2000.
if ((_ahora-BA.ObjectToNumber(_parte.Get((Object)("ultimaParte"))))>2000) { 
_keysabrirpartes.Add(BA.ObjectToString(mostCurrent._smsbuffer.Keys().Get(_i)));
 };
 }
};
{
// Keys are collected first and removed in this second loop, because removing entries while
// indexing Keys() would shift the remaining keys.
final int step14 = 1;
final int limit14 = (int) (_keysabrirpartes.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit14 ;_i = _i + step14 ) {
_remitente = BA.ObjectToString(_keysabrirpartes.Get(_i));
_parte2 = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(mostCurrent._smsbuffer.Get((Object)(_remitente))));
_textocompleto = BA.ObjectToString(_parte2.Get((Object)("texto")));
mostCurrent._smsbuffer.Remove((Object)(_remitente));
_applog("SMS reensamblado de ["+_remitente+"]: "+_textocompleto);
_procesarsmspago(_remitente,_textocompleto);
 }
};
return "";
}
/**
 * Appends each part to the buffer entry for its sender and stamps the time of the part. Parts from
 * one sender that arrive less than 2 seconds apart end up in one text.
 */
public static boolean  _smsinterceptor1_messagereceived(String _from,String _body) throws Exception{
anywheresoftware.b4a.objects.collections.Map _parte = null;
try {
_applog("SMS parte recibida. From="+_from+" | "+BA.NumberToString(_body.length())+" caracteres");
if (mostCurrent._smsbuffer.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._smsbuffer.Initialize();};
_parte = new anywheresoftware.b4a.objects.collections.Map();
if (mostCurrent._smsbuffer.ContainsKey((Object)(_from))) { 
_parte = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(mostCurrent._smsbuffer.Get((Object)(_from))));
_parte.Put((Object)("texto"),(Object)(BA.ObjectToString(_parte.Get((Object)("texto")))+_body));
 }else {
_parte.Initialize();
_parte.Put((Object)("texto"),(Object)(_body));
 };
_parte.Put((Object)("ultimaParte"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
mostCurrent._smsbuffer.Put((Object)(_from),(Object)(_parte.getObject()));
 } 
       catch (Exception e26) {
			processBA.setLastException(e26);
_applog("ERROR en SmsInterceptor1_MessageReceived: "+anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
// Returning false leaves the message in the normal delivery path, so the messaging app still
// receives it.
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
/**
 * Disables the timer on its first tick, so the splash hides once, 700 ms after creation.
 */
public static String  _splashtimer_tick() throws Exception{
mostCurrent._splashtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._pnlsplash.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Raised by EnviarUSSD below API 26 or on an unexpected exception; the page gets the stored code
 * for its tel: fallback.
 */
public static String  _ussd_error(String _mensaje) throws Exception{
_applog("USSD error: "+_mensaje+" -- cae a tel:");
_inyectarjs("window.ussdFallback && window.ussdFallback('"+_ultimocodigoussd.replace("'"," ")+"');");
return "";
}
/**
 * Raised when the network rejects the USSD request; the failure code is only logged.
 */
public static String  _ussd_fallo(int _codigofallo) throws Exception{
_applog("USSD fallo (codigo "+BA.NumberToString(_codigofallo)+") -- cae a tel:");
_inyectarjs("window.ussdFallback && window.ussdFallback('"+_ultimocodigoussd.replace("'"," ")+"');");
return "";
}
/**
 * Hands the USSD reply text to the page. Quotes are replaced, line feeds become \n escapes and
 * carriage returns are dropped, so the text fits in a single-quoted JavaScript string.
 */
public static String  _ussd_respuesta(String _texto) throws Exception{
_applog("Respuesta USSD recibida: "+_texto);
_inyectarjs("window.recibirRespuestaUssd && window.recibirRespuestaUssd('"+_texto.replace("'"," ").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"\\n").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (13))),"")+"');");
return "";
}
/**
 * Raised when sendUssdRequest throws SecurityException; the page falls back to tel:.
 */
public static String  _ussd_sin_permiso() throws Exception{
_applog("USSD sin permiso (SecurityException) -- cae a tel:");
_inyectarjs("window.ussdFallback && window.ussdFallback('"+_ultimocodigoussd.replace("'"," ")+"');");
return "";
}
/**
 * Reads the license row, checks its signature, works out the days left and whether it has expired,
 * and sends the page its status and the amount to pay. Nothing is sent when the row is missing.
 */
public static String  _verificarlicencia() throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
long _vencimiento = 0L;
int _dias = 0;
int _activa = 0;
int _hapagado = 0;
String _codigo = "";
int _precioBase = 0;
double _montoAPagar = 0;
String _deviceid = "";
String _fechavencimiento = "";
String _firma = "";
String _firmaesperada = "";
int _vencida = 0;
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT id, codigo, COALESCE(precio_base,0) AS precio_base, fecha_instalacion, fecha_vencimiento, COALESCE(activa,0) AS activa, COALESCE(ha_pagado,0) AS ha_pagado, COALESCE(device_id,'') AS device_id, COALESCE(firma,'') AS firma FROM license WHERE id=1")));
if (_rs.NextRow()) { 
_vencimiento = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_rs.GetString("fecha_vencimiento"));
_activa = _rs.GetInt("activa");
_hapagado = _rs.GetInt("ha_pagado");
_codigo = _rs.GetString("codigo");
_precioBase = (int) (anywheresoftware.b4a.keywords.Common.Round(_rs.GetDouble("precio_base")));
_deviceid = _rs.GetString("device_id");
_fechavencimiento = _rs.GetString("fecha_vencimiento");
_firma = _rs.GetString("firma");
_firmaesperada = _computelicensesignature(_activa,_fechavencimiento,_hapagado,_deviceid);
// An empty signature is accepted. A non-empty signature that does not match makes the report treat
// the license as inactive and unpaid; the stored row is not changed by this check.
if ((_firma).equals("") == false && (_firma).equals(_firmaesperada) == false) { 
_applog("VerificarLicencia: FIRMA NO COINCIDE -- posible edicion manual de la base de datos, se rechaza");
_activa = (int) (0);
_hapagado = (int) (0);
 };
// The days are floored: 2.5 days left gives 2, 12 hours left gives 0, and 12 hours past expiry
// gives -1.
_dias = (int) (anywheresoftware.b4a.keywords.Common.Floor((_vencimiento-anywheresoftware.b4a.keywords.Common.DateTime.getNow())/(double)anywheresoftware.b4a.keywords.Common.DateTime.TicksPerDay));
// A license counts as expired once less than a full day remains and it is unpaid; a paid license
// never expires here.
_vencida = (_dias<=0 && _hapagado==0) ? 1 : 0;
if (_vencida==1) { 
// Expiry is written to the row and re-signed, so the stored state stays consistent with its
// signature.
_db.ExecNonQuery2("UPDATE license SET activa=0 WHERE id=1",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{}));
_refirmarlicencia();
_activa = (int) (0);
 };
// the amount to pay carries the license code in its cents
_montoAPagar = _precioBase+((double)((int) (Double.parseDouble(_codigo)))/(double)100);
String _js = "";
_js = "window.actualizarLicencia && window.actualizarLicencia({diasRestantes:"+BA.NumberToString(_dias);
_js = _js+",activa:"+BA.NumberToString(_activa);
_js = _js+",haPagado:"+BA.NumberToString(_hapagado);
_js = _js+",vencida:"+BA.NumberToString(_vencida);
_js = _js+",codigo:'"+_codigo+"'";
_js = _js+",precioBase:"+BA.NumberToString(_precioBase);
// The amount is formatted with exactly two decimals and no grouping: 350 plus code "07" gives
// 350.07, and code "00" gives 350.00.
_js = _js+",montoAPagar:"+anywheresoftware.b4a.keywords.Common.NumberFormat2(_montoAPagar,(int) (1),(int) (2),(int) (2),anywheresoftware.b4a.keywords.Common.False);
_js = _js+",deviceId:'"+_deviceid+"'";
_js = _js+",fechaVencimiento:'"+_fechavencimiento+"'";
_js = _js+"});";
_inyectarjs(_js);
_applog("Licencia verificada: dias="+BA.NumberToString(_dias)+" activa="+BA.NumberToString(_activa)+" haPagado="+BA.NumberToString(_hapagado)+" vencida="+BA.NumberToString(_vencida));
 };
_rs.Close();
return "";
}
/**
 * Unlocks the master PIN session when the hash of the given PIN matches the stored hash. If a card
 * id is given, it also sends that card's decrypted PIN to the page.
 */
public static String  _verificarpinmaestro(String _pin,String _cardid) throws Exception{
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4j.object.JavaObject _bridge = null;
String _hashalmacenado = "";
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs2 = null;
try {
_rs = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery("SELECT valor FROM app_settings WHERE clave='pin_maestro_hash'")));
// With no master PIN stored, the attempt is reported as an incorrect PIN.
if (_rs.NextRow()==anywheresoftware.b4a.keywords.Common.False) { 
_rs.Close();
_inyectarjs("window.pinMaestroIncorrecto && window.pinMaestroIncorrecto();");
if (true) return "";
 };
_hashalmacenado = _rs.GetString("valor");
_rs.Close();
_bridge = new anywheresoftware.b4j.object.JavaObject();
_bridge.InitializeContext(processBA);
final String _hashintroducido = BA.ObjectToString(_bridge.RunMethod("SHA256Base64",new Object[]{(Object)(_pin)}));
if ((_hashintroducido).equals(_hashalmacenado)) { 
_sesionpinmaestro = _pin;
_applog("PIN maestro verificado -- sesion desbloqueada");
_inyectarjs("window.sesionPinDesbloqueada && window.sesionPinDesbloqueada();");
// The card PIN is decrypted right after the session is set, because _descifrarpin reads its key
// from the session.
if ((_cardid).equals("") == false) { 
_rs2 = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_rs2 = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), (android.database.Cursor) (_db.ExecQuery2("SELECT pin_encriptado FROM tarjetas WHERE id=?",new String[]{_cardid})));
if (_rs2.NextRow()) { 
_inyectarjs("window.recibirPinTarjeta && window.recibirPinTarjeta('"+_cardid+"', '"+_descifrarpin(_rs2.GetString("pin_encriptado"))+"');");
_applog("PIN de tarjeta "+_cardid+" revelado");
 };
_rs2.Close();
 };
 }else {
_applog("PIN maestro incorrecto");
_inyectarjs("window.pinMaestroIncorrecto && window.pinMaestroIncorrecto();");
 };
 } 
       catch (Exception e44) {
			processBA.setLastException(e44);
_reportarerror("Verificar PIN maestro",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
return "";
}
public static boolean  _webview1_overrideurl(String _url) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _i = null;
if (_url.startsWith("b4a://import")) { 
mostCurrent._cc.Show(processBA,"*/*","Selecciona tu archivo de Backup (.db)");
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://exportar_bd")) { 
_exportarbd();
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://activar_manual")) { 
_recibircomandoactivarmanual(_extraerparametro(_url,"clave"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://arranque")) { 
_applog("b4a://arranque recibido desde JS");
_actualizartasas();
_actualizaranuncio();
_actualizarversion();
_verificarlicencia();
_enviarhistorialconteos();
_enviartarjetas();
_enviarestadopinmaestro();
_enviarpreferenciatema();
final String _versionactual = anywheresoftware.b4a.keywords.Common.Application.getVersionName();
_inyectarjs("window.recibirVersionActual && window.recibirVersionActual('"+_versionactual+"');");
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://guardar_conteo")) { 
_guardarconteo(_extraerparametro(_url,"data"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://guardar_tarjeta")) { 
_guardartarjeta(_extraerparametro(_url,"data"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://eliminar_tarjeta")) { 
_eliminartarjeta(_extraerparametro(_url,"id"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://generar_qr")) { 
_generaryenviarqr(_extraerparametro(_url,"cardId"),_extraerparametro(_url,"numero"),_extraerparametro(_url,"telefono"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://abrir_enlace_interno")) { 
_abrirnavegadorinterno(_extraerparametro(_url,"url"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://abrir_enlace_externo")) { 
final String _urlpublico = _extraerparametro(_url,"url");
try {
final anywheresoftware.b4a.objects.IntentWrapper _intentobj = new anywheresoftware.b4a.objects.IntentWrapper();
_intentobj.Initialize("android.intent.action.VIEW",_urlpublico);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_intentobj.getObject()));
_applog("Enlace externo abierto: "+_urlpublico);
 } 
       catch (Exception e239) {
			processBA.setLastException(e239);
_reportarerror("Abrir enlace externo",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
 };
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://marcar_ussd")) { 
_marcarussd(_extraerparametro(_url,"codigo"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://crear_pin_maestro")) { 
_crearpinmaestro(_extraerparametro(_url,"pin"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://verificar_pin_maestro")) { 
_verificarpinmaestro(_extraerparametro(_url,"pin"),_extraerparametro(_url,"cardId"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://guardar_tema")) { 
_guardarpreferenciatema(_extraerparametro(_url,"oscuro"));
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://probar_notificacion")) { 
_probarnotificacionahora();
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://buscar_actualizacion_manual")) { 
_actualizarversionmanual();
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("b4a://ver_diagnostico_sms_pago")) { 
_enviardiagnosticosmspago();
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else if(_url.startsWith("whatsapp://") || _url.startsWith("https://wa.me/") || _url.startsWith("tel:") || _url.startsWith("mailto:")) { 
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize("android.intent.action.VIEW",_url);
try {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_i.getObject()));
 } 
       catch (Exception e286) {
			processBA.setLastException(e286);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Aplicacion no instalada"),anywheresoftware.b4a.keywords.Common.True);
 };
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
/**
 * The overlay browser only hands messaging, tel: and mailto: links to other apps and loads
 * everything else itself.
 */
public static boolean  _webview2_overrideurl(String _url) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _i = null;
if (_url.startsWith("whatsapp://") || _url.startsWith("https://wa.me/") || _url.startsWith("tel:") || _url.startsWith("mailto:")) { 
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize("android.intent.action.VIEW",_url);
try {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_i.getObject()));
 } 
       catch (Exception e68) {
			processBA.setLastException(e68);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Aplicacion no instalada"),anywheresoftware.b4a.keywords.Common.True);
 };
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
    /**
     * Runs activity_keypress, either directly or later from the handler queue. A null result or
     * true consumes the key, and false on the back key finishes the activity.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
        
    }
    /**
     * Re-posts itself every 5 ms until the layout has a width, then fixes the layout parameters to
     * the measured size and calls afterFirstLayout once. It gives up if no instance is current.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
    /**
     * Does the B4A-level creation for this instance once it has a real size: it builds the
     * activity BA and wrapper, runs process and per-activity globals, and raises activity_create
     * and then activity_resume.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "klika.cu", "klika.cu.main");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart for each activity instance.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "klika.cu.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals come before _globals and activity_create because those use the database
        // object and flags they set.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have replaced this instance; if so, the resume is left to the new
		// current one.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
public void ConfigurarWV(WebView WV)
{
WV.setWebChromeClient(new WebChromeClient());

WebSettings ws = WV.getSettings();
ws.setDomStorageEnabled(true);
ws.setJavaScriptEnabled(true);
ws.setAllowFileAccess(true);

ws.setSupportZoom(false);
ws.setBuiltInZoomControls(false);
ws.setDisplayZoomControls(false);

ws.setAllowFileAccessFromFileURLs(false);
ws.setAllowUniversalAccessFromFileURLs(false);

// Methods of this interface are called by the WebView on a thread other than the main one.
WV.addJavascriptInterface(new WebAppInterface(processBA), "B4A");
}

/**
 * JavaScript interface bound to a BA. sendData passes page data to the app as a webview_dataexport
 * event.
 */
public class WebAppInterface {
private BA ba;
public WebAppInterface(BA ba) { this.ba = ba; }

@JavascriptInterface
public void sendData(String data) {

// raiseEventFromDifferentThread queues the event to run on the main thread, because this method is
// called from the WebView's thread.
ba.raiseEventFromDifferentThread(null, null, 0, "webview_dataexport", false,
new Object[]{data});
}
}


/**
 * Encodes text as a square QR image of the given size and returns it as a PNG in base64 without
 * line breaks, which fits in a JavaScript string.
 */
public String GenerarQRBase64(String texto, int tamano) throws Exception {


com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
com.google.zxing.common.BitMatrix matrix =
writer.encode(texto, com.google.zxing.BarcodeFormat.QR_CODE, tamano, tamano);


android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
tamano, tamano, android.graphics.Bitmap.Config.RGB_565);


for (int x = 0; x < tamano; x++) {
for (int y = 0; y < tamano; y++) {

// Each module of the matrix becomes a black or white pixel; for a size of 500 that is 250000
// setPixel calls.
bmp.setPixel(x, y, matrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);

}
}


java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
// PNG is lossless, so the quality argument of 100 has no effect.
bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
byte[] bytes = baos.toByteArray();


return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
}
/**
 * Hashes the UTF-8 bytes with SHA-256. The 32-byte digest always gives a 44-character base64
 * string.
 */
public String SHA256Base64(String texto) throws Exception {
java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
byte[] hash = digest.digest(texto.getBytes("UTF-8"));
return android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP);
}
/**
 * Derives a 32-byte AES key from the SHA-256 of the PIN and encrypts the UTF-8 text with PKCS5
 * padding. A 4-digit card PIN pads to one 16-byte block, which gives 24 base64 characters.
 */
public String AESEncryptWithPin(String textoPlano, String pin) throws Exception {
java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
byte[] keyBytes = sha.digest(pin.getBytes("UTF-8"));
javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
byte[] enc = cipher.doFinal(textoPlano.getBytes("UTF-8"));
return android.util.Base64.encodeToString(enc, android.util.Base64.NO_WRAP);
}
/**
 * Reverses AESEncryptWithPin, and must use the same PIN to get the same key.
 */
public String AESDecryptWithPin(String encBase64, String pin) throws Exception {
java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
byte[] keyBytes = sha.digest(pin.getBytes("UTF-8"));
byte[] enc = android.util.Base64.decode(encBase64, android.util.Base64.NO_WRAP);
javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
byte[] dec = cipher.doFinal(enc);
return new String(dec, "UTF-8");
}
/**
 * Sends the USSD request on API 26 and later, with callbacks on the main looper. Every outcome,
 * including a refused permission or an exception, is raised back as one of the ussd_respuesta,
 * ussd_fallo, ussd_error or ussd_sin_permiso events.
 */
@SuppressWarnings("MissingPermission")
public void EnviarUSSD(final String codigo) {
try {
android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
processBA.context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
// The reply or the failure code is delivered later through the callback, not as a return value.
tm.sendUssdRequest(codigo,
new android.telephony.TelephonyManager.UssdResponseCallback() {
public void onReceiveUssdResponse(android.telephony.TelephonyManager tm,
String request,
CharSequence response) {

processBA.raiseEventFromDifferentThread(null, null, 0,
"ussd_respuesta", false,
new Object[]{response.toString()});
}
public void onReceiveUssdResponseFailed(android.telephony.TelephonyManager tm,
String request, int code) {
processBA.raiseEventFromDifferentThread(null, null, 0,
"ussd_fallo", false,
new Object[]{code});
}
},
new android.os.Handler(android.os.Looper.getMainLooper()));
} else {
processBA.raiseEventFromDifferentThread(null, null, 0,
"ussd_error", false,
new Object[]{"Android menor a 8.0"});
}
} catch (SecurityException se) {
processBA.raiseEventFromDifferentThread(null, null, 0,
"ussd_sin_permiso", false, new Object[]{});
} catch (Exception e) {
// An exception without a message is reported with a fixed text, so the handler always receives a
// non-null string.
String msg = (e.getMessage() == null) ? "error desconocido" : e.getMessage();
processBA.raiseEventFromDifferentThread(null, null, 0,
"ussd_error", false, new Object[]{msg});
}
}

}
