package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        /* ensure the current intent is an sms received event */
        if(!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) return;

        /* the app must be initialized for the Shared locations to work */
        SharedPreferences savedValues = context.getSharedPreferences (DpApp.class.getName(), Context.MODE_PRIVATE);
        if (savedValues==null || !savedValues.getString("hr.zalritro.dp.common.app_initialized","").equalsIgnoreCase(DpApp.getVersionCode(context)))
            return;

        /* get the bundle, and retrieve the pdus (messages) */
        Bundle extras = intent.getExtras();
        if (extras==null) return;

        Object messages[] = (Object[]) extras.get("pdus");
        if (messages!=null)
        {
            /* Process the messages, we may have a concatenation of more messages which combined
             * make out the sms sent by the user
             */
            String from = null;
            StringBuilder body = new StringBuilder ();
            for (int i = 0; i < messages.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])messages[i]);
                if (smsMessage==null) continue;

                // Store the sender
                from = (from!=null) ? from : smsMessage.getOriginatingAddress();

                // Get the body of the message
                String msgBody = smsMessage.getDisplayMessageBody ();
                if (msgBody!=null)
                    body.append(msgBody);
            }

            /* We got the body of the SMS, check if it contains an URI */
            String uri = body.toString();
            int nUriIndex = uri.indexOf("dp://");
            if (nUriIndex != -1) {
                int nEndIndex = uri.indexOf(" ", nUriIndex);
                if (nEndIndex == -1) nEndIndex = uri.length();

                Uri sharedUri = Uri.parse(uri.substring(nUriIndex, nEndIndex));
                if (sharedUri != null) {
                    Intent sharedIntent = new Intent(Intent.ACTION_VIEW);
                    sharedIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharedIntent.setClass (context, SharedLocationActivity.class);
                    sharedIntent.setData (sharedUri);

                    // Propagate the phone number
                    if (from!=null)
                        sharedIntent.putExtra("hr.zalritro.dp.common.from", from);

                    // Start the shared location activity
                    context.startActivity (sharedIntent);
                }
            }
        }
    }

}
