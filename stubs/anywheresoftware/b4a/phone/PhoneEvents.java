// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import anywheresoftware.b4a.BA;

public class PhoneEvents {
    /** Receives SMS_RECEIVED and raises <event>_messagereceived(from, body) for each message; a true answer stops the broadcast. */
    public static class SMSInterceptor {
        private BroadcastReceiver receiver;

        public void Initialize2(String eventName, final BA ba, int priority) {
            final String event = eventName.toLowerCase(BA.cul) + "_messagereceived";
            if (receiver != null)
                BA.applicationContext.unregisterReceiver(receiver);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                        if (Boolean.TRUE.equals(ba.raiseEvent(this, event, m.getOriginatingAddress(), m.getMessageBody())))
                            abortBroadcast();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            filter.setPriority(priority);
            BA.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
    }
}
