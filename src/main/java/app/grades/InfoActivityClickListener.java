package app.grades;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import org.dorralia.tqmobclient.InfoActivity;

public final class InfoActivityClickListener implements View.OnClickListener {

    public final int action;
    public final InfoActivity activity;

    public InfoActivityClickListener(InfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 sends the feedback e-mail; every other value opens the store listing.
        switch (this.action) {

        case 0: {
            InfoActivity activity = this.activity;

            // Feedback e-mail whose subject carries the Android and app versions
            String versionName;
            // A missing package only blanks the version, so the e-mail can still be sent.
            try {
                versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
            String appIdentity = "Android Sample Mobile App " + versionName;

            // The subject begins with the platform release, for example "Android 14 ".
            String platformIdentity = "Android " + Build.VERSION.RELEASE;

            final String subject = platformIdentity + " " + appIdentity;

            // Uri.encode encodes the subject, so spaces and symbols in it are allowed. The query is
            // written into the string: on a mailto URI, buildUpon().appendQueryParameter drops the
            // address.
            final Uri uri = Uri.parse("mailto:admin@mobile-app.example?subject=" + Uri.encode(subject));
            final Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The chooser lets the user pick which installed app handles the mail link.
            activity.startActivity(Intent.createChooser(emailIntent, "Email"));
            break;
        }

        default: {
            InfoActivity activity = this.activity;

            activity.openPlayStoreListing();
            break;
        }

        }
    }
}
