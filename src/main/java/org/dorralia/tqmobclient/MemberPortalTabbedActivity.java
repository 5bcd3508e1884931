/*
 * Builds a two-tab member portal: a students list and a test code entry form, both handed this
 * activity's arguments bundle. onCreate fills the pager adapter's parallel fragment and title
 * lists before attaching it to the pager and tab bar. The options menu starts a QR scan or text
 * entry. A scan waits for camera permission, and request code 1 links requestPermissions to
 * onRequestPermissionsResult. onPrepareOptionsMenu reads the adapter's currentPosition and enables
 * the first two menu items only on tab 0 or before the adapter exists.
 */
package org.dorralia.tqmobclient;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.grades.BaseQuizActivity;
import app.grades.CodeEntryFragment;
import app.grades.MemberCenterFragment;
import app.grades.MemberPortalPagerAdapter;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.StringUtils;

import androidx.core.app.ActivityCompat;

/**
 * Member portal with a students tab and a test code tab.
 */

public class MemberPortalTabbedActivity extends BaseQuizActivity {

    public TabLayout tabLayout;

    public ViewPager viewPager;

    /**
     * Holds fragments and titles in two lists whose indices must match. onPrepareOptionsMenu reads
     * its currentPosition.
     */
    public MemberPortalPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabbed_fragments);
        setTitleFromResource(R.string.label_student);

        final FloatingActionButton fab = findViewById(R.id.tabbedActivityFab);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        fab.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewpager);
        // Created empty; pages are appended below and the adapter is attached only afterwards, at
        // setAdapter.
        pagerAdapter = new MemberPortalPagerAdapter(this, getSupportFragmentManager());

        /*
         * Students
         */
        final Fragment students = new MemberCenterFragment();
        // Both fragments share the same arguments object rather than separate copies made here.
        students.setArguments(arguments);
        final String studentsTitle = StringUtils.getLabelResource("", R.string.label_students);
        // Fragment and title are added in the same order, so index 0 is the students tab, the one
        // onPrepareOptionsMenu treats as enabling the menu.
        pagerAdapter.fragments.add(students);
        pagerAdapter.titles.add(studentsTitle);

        /*
         * Test Codes
         */
        final Fragment codes = new CodeEntryFragment();
        codes.setArguments(arguments);
        final String codesTitle = StringUtils.getLabelResource("", R.string.label_test_code);
        pagerAdapter.fragments.add(codes);
        pagerAdapter.titles.add(codesTitle);

        // Attached after both lists are filled so the pager sees both pages from the start.
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs are built from the pager's adapter, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    /** True while a progress dialog is showing. */
    public boolean isBusy() {
        // False when no dialog was ever created, as well as when one exists but is dismissed.
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == R.id.member_list_add_account) {
            // A true result ends handling here; the event is still reported as consumed and
            // nothing is launched.
            if (checkNetworkConnection()) {
                return true;
            }

            /*
             * If we don't already have access to the camera then request it,
             * else launch the QR decode activity to do the scan.
             */
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match case 1 in onRequestPermissionsResult, which starts the
                // scan once access is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                final Intent decodeIntent = new Intent(this, QRDecoderActivity.class);
                startActivity(decodeIntent);
            }
            return true;
        } else if (itemId == R.id.member_list_enter_text_qr) {
            // Same check as above: text entry opens only when checkNetworkConnection returns
            // false.
            if (!checkNetworkConnection()) {
                final Intent textEntryIntent = new Intent(this, QRTextEntryActivity.class);
                startActivity(textEntryIntent);
            }
            return true;

        }

        // Items other than these two are left to the base activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        /*
         * The camera is needed by the QR code decoder. If access was denied,
         * inform the user.
         */
        switch (requestCode) {
            case 1: {

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is handled like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // do the camera operation!
                    final Intent decodeIntent = new Intent(this, QRDecoderActivity.class);
                    startActivity(decodeIntent);
                } else {
                    AppUtils.showToast(Toast.LENGTH_LONG, MemberPortalTabbedActivity.this, StringUtils.getLabelResource("", R.string.warning_camera_required));
                }
                break;
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.member_list_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        /*
         * We only want to enable the Account and Test Scan Menu options if the
         * current tab of the pager is the account list.
         */
        final boolean isVisible = pagerAdapter == null ? true : pagerAdapter.currentPosition == 0;

        // Alpha values come from integer resources so a disabled icon also looks dimmed.
        int alpha = isVisible ? getResources().getInteger(R.integer.alpha_enabled) : getResources().getInteger(R.integer.alpha_disabled);
        // Items are addressed by position, so member_list_menu must keep at least two items, each
        // with an icon, in this order.
        menu.getItem(0).setEnabled(isVisible);
        menu.getItem(0).getIcon().setAlpha(alpha);
        menu.getItem(1).setEnabled(isVisible);
        menu.getItem(1).getIcon().setAlpha(alpha);

        return true;
    }

}
