// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.collections.List;

/** The keywords that generated code calls without an object. */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static float Density = 1;
    /** Their static members are reached through these names, as Common.KeyCodes.KEYCODE_BACK. */
    public static final KeyCodes KeyCodes = null;
    public static final Regex Regex = null;
    private static final Random random = new Random();

    public static boolean Not(boolean value) {
        return !value;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static int Asc(char c) {
        return c;
    }

    public static Exception LastException(BA ba) {
        return ba.sharedProcessBA.lastException;
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(new java.util.ArrayList<>(java.util.Arrays.asList(array)));
        return l;
    }

    /** A percentage of the activity's width. */
    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (ba.vg.getWidth() * percent / 100);
    }

    /** A percentage of the activity's height. */
    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (ba.vg.getHeight() * percent / 100);
    }

    public static int DipToCurrent(int dip) {
        return Math.round(dip * Density);
    }

    /** A '.' for decimals, whatever the device's language. */
    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(BA.cul));
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        f.setMinimumFractionDigits(minimumFractions);
        f.setGroupingUsed(groupingUsed);
        return f.format(number);
    }

    public static long Round(double number) {
        return Math.round(number);
    }

    public static double Floor(double number) {
        return Math.floor(number);
    }

    /** From min, included, to max, excluded. */
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static void StartActivity(BA ba, Object intent) {
        Intent i = (Intent) intent;
        Activity a = ba.currentActivity();
        if (a != null) {
            a.startActivity(i);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ba.context.startActivity(i);
        }
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void LogImpl(String line, String message, int color) {
        android.util.Log.i("B4A", message);
    }

    public static AbsObjectWrapper<Bitmap> LoadBitmap(String dir, String fileName) throws java.io.IOException {
        AbsObjectWrapper<Bitmap> b = new AbsObjectWrapper<>();
        try (InputStream in = File.openInput(dir, fileName)) {
            b.setObject(BitmapFactory.decodeStream(in));
        }
        if (b.getObject() == null)
            throw new java.io.IOException("Not a picture: " + fileName);
        return b;
    }

    /** An alarm at the given time that starts the service. */
    public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) {
        Intent i = new Intent(ba.context, (Class<?>) service);
        PendingIntent pi = PendingIntent.getService(ba.context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
        am.setAndAllowWhileIdle(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
    }

    /** Files by folder: the assets, the app's own folder, or what a content picker returned (its name a content or file URI). */
    public static class File {
        public static final String ContentDir = "ContentDir";
        static final String AssetsDir = "AssetsDir";

        public static String getDirAssets() {
            return AssetsDir;
        }

        public static String getDirInternal() {
            return BA.applicationContext.getFilesDir().getPath();
        }

        static InputStream openInput(String dir, String fileName) throws java.io.IOException {
            if (dir.equals(AssetsDir))
                return BA.applicationContext.getAssets().open(fileName);
            if (dir.equals(ContentDir))
                return BA.applicationContext.getContentResolver().openInputStream(Uri.parse(fileName));
            return new FileInputStream(new java.io.File(dir, fileName));
        }

        public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws java.io.IOException {
            try (InputStream in = openInput(dirSource, fileSource);
                 OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
                copy(in, out);
            }
        }

        public static byte[] ReadBytes(String dir, String fileName) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = openInput(dir, fileName)) {
                copy(in, out);
            }
            return out.toByteArray();
        }

        private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }

    /** Ticks are milliseconds since 1970; dates are MM/dd/yyyy and times HH:mm:ss, in the device's time zone. */
    public static class DateTime {
        public static final long TicksPerDay = 24L * 60 * 60 * 1000;

        public static long getNow() {
            return System.currentTimeMillis();
        }

        public static String Date(long ticks) {
            // This stub always formats with a fixed MM/dd/yyyy pattern, while B4A takes the
            // pattern from DateTime.DateFormat, which code can change; DateParse below is fixed
            // the same way.
            return new SimpleDateFormat("MM/dd/yyyy", BA.cul).format(ticks);
        }

        public static String Time(long ticks) {
            // This stub always uses a fixed HH:mm:ss pattern, while B4A takes it from
            // DateTime.TimeFormat, which code can change.
            return new SimpleDateFormat("HH:mm:ss", BA.cul).format(ticks);
        }

        public static long DateParse(String date) throws java.text.ParseException {
            return new SimpleDateFormat("MM/dd/yyyy", BA.cul).parse(date).getTime();
        }

        /** The time of day, in milliseconds since midnight. */
        public static long TimeParse(String time) {
            // Unlike B4A, whose DateTime.TimeParse gives the ticks of today's date at that time,
            // this stub gives only the milliseconds since midnight, with no date or time zone
            // applied: "13:05" gives (13 * 60 + 5) * 60 * 1000 = 47100000.
            String[] p = time.split(":");
            return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + (p.length > 2 ? Long.parseLong(p[2]) : 0)) * 1000;
        }

        public static long Add(long ticks, int years, int months, int days) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ticks);
            c.add(Calendar.YEAR, years);
            c.add(Calendar.MONTH, months);
            c.add(Calendar.DAY_OF_MONTH, days);
            return c.getTimeInMillis();
        }

        public static int GetMonth(long ticks) {
            return get(ticks, Calendar.MONTH) + 1;
        }

        public static int GetYear(long ticks) {
            return get(ticks, Calendar.YEAR);
        }

        private static int get(long ticks, int field) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ticks);
            return c.get(field);
        }
    }

    public static class Colors {
        public static final int White = android.graphics.Color.WHITE;
        public static final int Transparent = android.graphics.Color.TRANSPARENT;

        public static int RGB(int r, int g, int b) {
            return android.graphics.Color.rgb(r, g, b);
        }
    }

    public static class Gravity {
        public static final int FILL = android.view.Gravity.FILL;
        public static final int CENTER_VERTICAL = android.view.Gravity.CENTER_VERTICAL;
    }

    /** The app's version, from its manifest. */
    public static class Application {
        private static PackageInfo info() throws Exception {
            return BA.applicationContext.getPackageManager().getPackageInfo(BA.applicationContext.getPackageName(), 0);
        }

        public static String getVersionName() throws Exception {
            return info().versionName;
        }

        public static int getVersionCode() throws Exception {
            return info().versionCode;
        }
    }
}
