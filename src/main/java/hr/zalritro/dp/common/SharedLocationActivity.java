/*
 * Handles a shared-location URI. Without a sender extra it forwards the URI straight to DpApp and
 * closes; with one it shows a dialog listing the sender's contact name, the place, city and
 * coordinates read from the URI's query parameters. The dialog's Open and Cancel buttons are
 * handled by listener classes that receive this activity and the URI.
 */
package hr.zalritro.dp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SharedLocationActivity extends Activity
{
    /**
     * Formats a coordinate as degrees, minutes and seconds.
     */
    private static String formatCoordinate(double coord, int nType) {
        // For example, coord -45.5125 with nType 0 becomes 45 degrees, then 0.5125*60 = 30.75
        // gives 30 minutes, then 0.75*60 = 45 seconds, giving 45°30'45.00"S. An nType other than 0
        // or 1 adds no hemisphere letter.
        StringBuilder sb = new StringBuilder();

        final boolean isNegative = coord < 0;
        if (isNegative) coord = -coord;

        final int nDegrees = (int) coord;
        final double passed = (coord - nDegrees)*60;
        final double remainder = (passed-(int)passed)*60;

        final DecimalFormat degrees = new DecimalFormat ("00");
        sb.append (degrees.format (nDegrees));
        sb.append ('\u00b0');

        final DecimalFormat minutes = new DecimalFormat ("00");
        sb.append (minutes.format ((int) passed));
        sb.append ("'");
        final DecimalFormat seconds = new DecimalFormat ("00.00");
        sb.append (seconds.format (remainder));
        sb.append ("\"");


        if (nType==0)
            sb.append (isNegative ? 'S' : 'N');
        else if (nType==1)
            sb.append (isNegative ? 'W' : 'E');

        return sb.toString();
    }

    final void openInApp(Uri data)
    {
        /*
         * Restart the app with arguments
         */
        Intent openInApp = new Intent ();
        // The extra flags the launch as a shared location for DpApp, and CLEAR_TOP brings an
        // existing DpApp instance forward instead of stacking a new one.
        openInApp.putExtra("hr.zalritro.dp.common.SHARED_LOC", true);
        openInApp.setClass (this, DpApp.class);
        openInApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openInApp.setData (data);
        startActivity (openInApp);
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent theIntent = getIntent();
        Uri sharedLoc = theIntent.getData ();

        // Without data there is nothing to show, so the activity finishes at once.
        if (sharedLoc != null) {
            /* Without a sender, open the shared location directly in the app;
               otherwise ask the user first. */
            String from = theIntent.getStringExtra("hr.zalritro.dp.common.from");
            if (from == null) {
                openInApp(sharedLoc);
                finish ();
            }
            else {

                View dialogContainer = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate (LayoutIds.sharedLocation, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(dialogContainer);
                dialogBuilder.setTitle (AttrIds.appTitle);

                // Get the contact name
                TextView txt = (TextView) dialogContainer.findViewById(StringIds.sender);
                String contactName = "<unknown>";

                if (from!=null && from.length()!=0) {
                    // lets get the from field
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(from));
                    Cursor c = getContentResolver().query(lookupUri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);

                    if (c != null && c.moveToFirst())
                        contactName = c.getString(0);
                    else
                        contactName = from;
                    if (c != null)
                        c.close();
                }

                txt.setText (contactName);

                txt = (TextView) dialogContainer.findViewById(StringIds.place);
                txt.setLineSpacing (0, 1.2f);

                // pn is the place name; ct is the city, followed by pl when that is present.
                String place = sharedLoc.getQueryParameter("pn");
                if (place != null) {
                    txt.append(place);
                    txt.append("\n");
                }

                String city = sharedLoc.getQueryParameter("ct");
                if (city != null) {
                    String plate = sharedLoc.getQueryParameter("pl");
                    txt.append(plate != null ? city + " " + plate : city);
                    txt.append("\n");
                }


                // p holds exactly two space-separated numbers, longitude first; for example,
                // "15.97 45.81" is shown as longitude E, then latitude N.
                String point = sharedLoc.getQueryParameter("p");
                if (point!=null) {
                    String coords[] = point.split (" ");
                    if (coords!=null && coords.length==2) {
                        try {
                            double lon = Double.parseDouble (coords[0]);
                            double lat = Double.parseDouble (coords[1]);

                            // Longitude is formatted with E or W, latitude with N or S.
                            txt.append (formatCoordinate (lon, 1));
                            txt.append (" ");
                            txt.append (formatCoordinate (lat, 0));
                        } catch (NumberFormatException e) {
                            // Coordinates that aren't numbers are left out.
                        }
                    }
                }

                // callbacks
                dialogBuilder.setPositiveButton(AttrIds.open, new OpenUriClickListener(this, sharedLoc));
                dialogBuilder.setNegativeButton(AttrIds.cancel, new FinishClickListener(this));

                AlertDialog dialog = dialogBuilder.create();
                dialog.show ();
            }
        }
        else {
            // no Uri was given
            finish ();
        }
    }

}
