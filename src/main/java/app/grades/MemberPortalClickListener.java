/*
 * Click handler for the two QR buttons of MemberCenterFragment. Both actions do nothing unless the
 * fragment is attached to a MemberPortalTabbedActivity that is not busy. Action 0 opens
 * QRDecoderActivity when the camera permission is already granted and otherwise asks for the
 * permission. Every other action opens QRTextEntryActivity directly.
 */
package app.grades;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.dorralia.tqmobclient.MemberPortalTabbedActivity;
import org.dorralia.tqmobclient.QRDecoderActivity;
import org.dorralia.tqmobclient.QRTextEntryActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class MemberPortalClickListener implements View.OnClickListener
{
    public final    MemberCenterFragment fragment;
    public final    int                  action;
    public MemberPortalClickListener(MemberCenterFragment owner, int action)
    {
        this.action = action;
        this.fragment = owner;
    }

    @Override
    public void onClick(View v)
    {
        switch(action)
        {
            case 0:
                FragmentActivity activity = fragment.getActivity();

                // getActivity returns null when the fragment is detached, and instanceof is false
                // for null, so the busy check only runs on a real tab activity.
                if (activity != null && (activity instanceof MemberPortalTabbedActivity))
                {
                    MemberPortalTabbedActivity tabActivity = (MemberPortalTabbedActivity) activity;

                    if (!tabActivity.isBusy())
                    {
                        // Scanning needs the camera permission

                        int permissionStatus = ContextCompat.checkSelfPermission(tabActivity, Manifest.permission.CAMERA);

                        // When the permission is missing, this tap only sends the request with
                        // code 1 and starts no scan; the scanner opens only on a tap made after
                        // the permission is granted.
                        if (permissionStatus != PackageManager.PERMISSION_GRANTED)  // request permission from user
                        {
                            String[] permissionArray = new String[]
                                    {
                                            Manifest.permission.CAMERA
                                    };

                            ActivityCompat.requestPermissions(tabActivity, permissionArray, 1);
                        }
                        else
                        {
                            Intent scanActivityIntent = new Intent(tabActivity, QRDecoderActivity.class);

                            tabActivity.startActivity(scanActivityIntent);
                        }

                    }
                }

                break;
            default:
                FragmentActivity activity1 = fragment.getActivity();

                if (activity1 != null && (activity1 instanceof MemberPortalTabbedActivity))
                {
                    MemberPortalTabbedActivity tabActivity = (MemberPortalTabbedActivity) activity1;

                    // The text entry path skips the permission check because it does not use the
                    // camera; it still opens nothing while the activity is busy.
                    if (!tabActivity.isBusy())
                    {
                        Intent textEntryActivityIntent = new Intent(tabActivity, QRTextEntryActivity.class);

                        tabActivity.startActivity(textEntryActivityIntent);

                    }
                }

                break;
        }


    }

}
