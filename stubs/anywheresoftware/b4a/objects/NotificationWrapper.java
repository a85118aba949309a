// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NotificationWrapper extends AbsObjectWrapper<Notification.Builder> {
    private Context context;

    public void Initialize2(int importance) {
        this.context = BA.applicationContext;
        String channel = "klika_" + importance;
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(channel, "Klika", importance));
        setObject(new Notification.Builder(context, channel));
    }

    /** A drawable resource of the app, by name. */
    public void setIcon(String name) {
        getObject().setSmallIcon(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    public void setAutoCancel(boolean value) {
        getObject().setAutoCancel(value);
    }

    /** Tapping it opens the activity, which finds the tag in its intent's Notification_Tag extra. */
    public void SetInfo2New(BA ba, CharSequence title, CharSequence body, CharSequence tag, Object activity) {
        Intent i = new Intent(ba.context, (Class<?>) activity);
        i.putExtra("Notification_Tag", String.valueOf(tag));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getObject().setContentTitle(title).setContentText(body)
                .setContentIntent(PendingIntent.getActivity(ba.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void Notify(int id) {
        context.getSystemService(NotificationManager.class).notify(id, getObject().build());
    }
}
