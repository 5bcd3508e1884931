/*
 * Handles entry and lookup of a test code. lookupCode normalizes the typed text. It then either
 * refuses a blocked or locked-out code and starts a countdown, or it shows a wait dialog and
 * starts a CodeLookupTask with this fragment as the callback. onResult closes the dialog and
 * either opens the student list with the response JSON or records the error in one of the three
 * code collections. countdownTimer runs UiThreadTimerTask once a second while a lockout is in
 * range, and onPause stops it.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

import app.net.ApiResponse;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.TimeFormatUtils;
import org.dorralia.tqmobclient.EnterTestCodeStudentListActivity;
import org.dorralia.tqmobclient.R;

/**
 * Takes a test code and looks it up. Codes answered with error 9009 go into invalidCodes and are not
 * sent again, codes answered with a plain 9011 go into blockedCodes, and timed lockouts are kept
 * as expiry times in whole seconds of the elapsed-real-time clock.
 */
public class CodeEntryFragment extends androidx.fragment.app.Fragment implements ResponseCallback, CodeResultListener {
  public static final int NONE;

  public View rootView;
  public EditText codeInput;
  public TextView hintView;
  public final HashSet invalidCodes;
  public final HashSet blockedCodes;
  public final HashMap lockoutExpiry;
  public Timer countdownTimer;
  public WaitDialog progressDialog;

  static {
    NONE = 0;
  }

  public CodeEntryFragment() {
    this.invalidCodes = new HashSet();
    this.blockedCodes = new HashSet();
    this.lockoutExpiry = new HashMap();
    this.countdownTimer = new Timer();
  }

  public static boolean isLockoutInRange(Long seconds) {
    // A value counts as a lockout only if it is not the Long.MIN_VALUE "none recorded" value, is
    // positive and is under 345600 seconds, which is four days.
    if(seconds != Long.valueOf(Long.MIN_VALUE) && seconds > 0 && seconds < 345600) {
      return true;
    }

    return false;
  }

  @Override
  public final void onPause() {
    super.onPause();
    // A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
    this.countdownTimer.cancel();
    this.countdownTimer = new Timer();
    this.hintView.setText(R.string.label_test_code_enter_here);
  }

  public final void lookupCode() {
    androidx.fragment.app.FragmentActivity activity = this.getActivity();
    if(activity != null) {
      String lookupArg = this.normalizedCode();
      // getRemainingSeconds returns Long.MIN_VALUE for a code with no lockout, so such a code
      // never passes the "> 0" test.
      if(this.blockedCodes.contains(lookupArg) || this.getRemainingSeconds(lookupArg) > 0) {
        String msg = StringUtils.getMessageTemplate();
        androidx.fragment.app.FragmentActivity toastActivity = this.getActivity();
        if(toastActivity != null && StringUtils.isNotEmpty(msg)) {
          AppUtils.showToast(Toast.LENGTH_LONG, toastActivity, msg);
        }
        this.refreshLockout(lookupArg);
      }
      else {
        this.hintView.setText(R.string.label_test_code_enter_here);
        // A code is sent only when its format is valid, it is not in invalidCodes, no wait dialog is
        // showing and checkNetworkAndToast returns false.
        if(StringUtils.isValidCodeFormat(lookupArg) && !this.invalidCodes.contains(lookupArg)) {
          if(!WaitDialog.isDialogShowing(this.progressDialog) && !AppUtils.checkNetworkAndToast(this)) {
            this.progressDialog = WaitDialog.showWaitDialog(activity, this.progressDialog, true);
            // The code is normalized again here from the current input and is passed with this
            // fragment, whose onResult receives the outcome.
            new CodeLookupTask(this.normalizedCode(), this, false);
          }
        }
        else {
          String message = StringUtils.resolveString("", R.string.label_test_code_invalid);
          androidx.fragment.app.FragmentActivity toastActivity = this.getActivity();
          if(toastActivity != null && StringUtils.isNotEmpty(message)) {
            AppUtils.showToast(Toast.LENGTH_LONG, toastActivity, message);
          }
        }
      }
    }
  }

  public final String normalizedCode() {
    // Whitespace anywhere is removed and letters are upper-cased, so " ab 12c " becomes "AB12C".
    return this.codeInput.getText().toString().trim().replaceAll("\\s", "").toUpperCase();
  }

  public final void refreshLockout(String code) {
    this.updateHint(code);
    // The hint uses the code passed in, but the countdown decision reads the code currently in the
    // input box.
    Long remaining = this.getRemainingSeconds(this.normalizedCode());
    if(CodeEntryFragment.isLockoutInRange(remaining)) {
      this.countdownTimer.cancel();
      this.countdownTimer = new Timer();
      // The task first runs after one second and then every second. Any earlier timer is cancelled
      // first so that two countdowns never run at once.
      this.countdownTimer.scheduleAtFixedRate(new UiThreadTimerTask(this), 1000, 1000);
    }
  }

  /** Seconds left until the lockout of the code ends, or Long.MIN_VALUE when none is recorded. */
  public final Long getRemainingSeconds(String code) {
    Long expiry;
    long remaining;
    if(this.lockoutExpiry.containsKey(code) && (expiry = (Long) this.lockoutExpiry.get(code)) != null) {
      // Both values are whole seconds of elapsed real time. For example, an expiry of 1000 at
      // 940500 ms gives 1000 - 940 = 60.
      remaining = expiry - SystemClock.elapsedRealtime() / 1000;
    }
    else {
      remaining = Long.MIN_VALUE;
    }

    return remaining;
  }

  public final void updateHint(String code) {
    Long remaining = this.getRemainingSeconds(code);
    StringBuilder builder = new StringBuilder();
    // The duration text appears only for an in-range lockout. Otherwise the template is filled
    // with an empty string and the result is trimmed.
    builder.append(CodeEntryFragment.isLockoutInRange(remaining) ? TimeFormatUtils.formatDuration(remaining.intValue()) : "");
    this.hintView.setText(StringUtils.formatTemplate(StringUtils.getMessageTemplate(), builder.toString()).trim());
  }

  @Override
  public final void onSubmit() {
    this.lookupCode();
  }

  @Override
  public final void onResult(String code, ApiResponse response) {
    WaitDialog dialog = this.progressDialog;
    // a pending dialog stays open
    if(!(dialog == null ? false : dialog.pending)) {
      if(dialog != null) {
        dialog.dismiss();
      }
    }

    if(!response.hasError()) {
      Context context = this.getContext();
      // The student list opens only while no dialog is pending.
      if(context != null && !(this.progressDialog == null ? false : this.progressDialog.pending)) {
        Intent intent = new Intent(context, EnterTestCodeStudentListActivity.class);
        intent.putExtra("CODE_LOOKUP_JSON", response.toString());
        this.startActivity(intent);
      }
    }
    else {
      int errorCode = response.getErrorCode();
      if(!response.getErrorMessage().isEmpty()) {
        String errorMessage = response.getErrorMessage();
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if(activity != null && StringUtils.isNotEmpty(errorMessage)) {
          AppUtils.showToast(Toast.LENGTH_LONG, activity, errorMessage);
        }
      }

      // Error 9009 marks the code invalid. Error 9011 with "sec" sets a timed lockout, error 9011
      // without it blocks the code, and any other error ends after the toast.
      if(errorCode != 9009) {
        if(errorCode == 9011 && response.has("sec")) {
          long seconds = response.getLongSafe("sec");
          // A lockout length of zero or less records nothing.
          if(seconds <= 0) {
            return;
          }

          // For example, a clock of 500 s with "sec" 120 stores an expiry of 620.
          this.lockoutExpiry.put(code, SystemClock.elapsedRealtime() / 1000 + seconds);
          this.refreshLockout(code);
          return;
        }

        if(errorCode != 9011) {
          return;
        }

        this.blockedCodes.add(code);
        this.refreshLockout(code);
      }
      else {
        this.invalidCodes.add(code);
      }
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without a parent, and the views found here are the ones that the
    // other methods read.
    this.rootView = inflater.inflate(R.layout.enter_test_code, null);
    this.codeInput = this.rootView.findViewById(R.id.enter_test_code_edit_text);
    this.hintView = this.rootView.findViewById(R.id.enter_test_code_hint);
    this.codeInput.setOnEditorActionListener(new EditorActionHandler(0, this));
    this.rootView.findViewById(R.id.enter_test_code_button).setOnClickListener(v -> lookupCode());
    return this.rootView;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Any wait dialog still showing is closed when the fragment is destroyed.
    if(this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }
}
