/*
 * Edits one quiz question (a prompt, five answer fields and an optional image) and returns it
 * serialized to the calling activity. onCreate parses the question from its arguments, fills the
 * fields with the correct options first and the wrong ones after, and picks one of three styles:
 * short answer (every filled field counts as correct), checkbox "ZK" (the first field plus any
 * checked field) or radio "ZC" (only the first field). The shared shortAnswer flag and
 * question.mode decide correctness in isOptionCorrect, which drives the hints, the checkbox states
 * and how collectOptions sorts the text. collectOptions copies the field text back into question,
 * so it runs before validation, serialization and state saving. Images picked from the gallery are
 * scaled, JPEG-compressed and passed to the inherited upload.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.grades.ImageClickListener;
import app.grades.QuizImageUploadBase;
import app.grades.SaveChangesDialog;
import app.grades.SaveChangesHandler;
import app.quiz.ImageUrl;
import app.quiz.QuizQuestion;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the listener for its own option checkboxes and as the handler the save-changes dialog
 * calls back into.
 */
public class EditMultipleChoiceQuestionActivity extends QuizImageUploadBase implements CompoundButton.OnCheckedChangeListener, SaveChangesHandler {
    /**
     * Hint labels indexed by option position; index 0 is the field that is always treated as
     * correct, which is why its label differs from the others. The five entries match the five
     * option views bound in onCreate.
     */
    public static final int[] OPTION_LABEL_IDS = {
            R.string.label_correct_answer,
            R.string.label_option_b,
            R.string.label_option_c,
            R.string.label_option_d,
            R.string.label_option_e
    };
    /**
     * Index-aligned lists: position i in optionInputs, optionLayouts and optionCheckBoxes belongs
     * to the same option row, and every loop here relies on that.
     */
    public ImageView imageView;
    public TextInputEditText askInput;
    public List<TextInputEditText> optionInputs;
    public List<TextInputLayout> optionLayouts;
    public List<CheckBox> optionCheckBoxes;
    /**
     * When true, every option counts as correct and the checkboxes are hidden; it takes precedence
     * over question.mode in isOptionCorrect.
     */
    public boolean shortAnswer;
    public QuizQuestion question;

    /**
     * Validation comes after collectOptions so the question text and options are current. It
     * silently does nothing if the caller passed no non-negative "qnm" index. Otherwise it echoes
     * that index back so the caller knows which question was edited.
     */
    public final void applyChanges() {
        collectOptions();
        if(!validateInputs())
            return;
        int qnm = getIntArgument("qnm", -1);
        if(qnm < 0)
            return;
        Intent intent = new Intent();
        intent.putExtra("qnm", qnm);
        // Normalizing before serializing keeps the result in the same form the back-navigation
        // check compares against.
        question.normalize();
        intent.putExtra("TQ_EMCQA_QBK", question.serialize());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Correctness rules by style: short answer makes every index correct; "ZK" makes index 0
     * correct plus any index whose checkbox is checked; any other mode makes only index 0 correct.
     * For example, in "ZK" with checkbox 2 checked, indices 0 and 2 are correct. An index of -1 or
     * 5 is not correct in "ZK" because of the range check.
     */
    public final boolean isOptionCorrect(int optionNumber){
        if(shortAnswer)
            return true;
        if(question.mode.equals("ZK")){
            return optionNumber == 0 || optionNumber > 0 && optionNumber < optionCheckBoxes.size() && optionCheckBoxes.get(optionNumber).isChecked();
        }else{
            return optionNumber == 0;
        }
    }

    /**
     * Checks the prompt first and the first option second, so at most one field gets an error per
     * call. Other options may be blank, since collectOptions drops blank entries.
     */
    public final boolean validateInputs(){
        String ask = askInput.getText().toString().trim();
        String correctAnswer = optionInputs.get(0).getText().toString().trim();
        if(ask.isEmpty()){
            askInput.setError(StringUtils.formatResource("", R.string.label_required));
            return false;
        }else if(correctAnswer.isEmpty()){
            optionInputs.get(0).setError(StringUtils.formatResource("", R.string.label_required));
            return false;
        }
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the checkbox space, so the option fields do not shift when
     * the style changes.
     */
    public final void setShortAnswerMode(boolean shortAnswer){
        this.shortAnswer = shortAnswer;
        for (CheckBox optionCheckBox : optionCheckBoxes)
            optionCheckBox.setVisibility(shortAnswer ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Leaving short-answer mode comes first so isOptionCorrect below uses the new mode. In
     * checkbox mode each box keeps its current checked state. In radio mode every box but the
     * first ends up unchecked, because isOptionCorrect(i) is false for i > 0. The first box is
     * always checked and never enabled, and the others are enabled only in checkbox mode.
     */
    public final void setCheckboxMode(boolean checkboxMode){
        question.mode = checkboxMode ? "ZK" : "ZC";
        setShortAnswerMode(false);
        for (int i = 0; i < optionCheckBoxes.size(); i++) {
            CheckBox cb = optionCheckBoxes.get(i);
            cb.setChecked(i == 0 || isOptionCorrect(i));
            cb.setEnabled(i > 0 && checkboxMode);
            updateOptionHint(i);
        }
    }

    /**
     * Crops the loaded image to fill the view and makes the view visible; the load itself
     * completes asynchronously in Glide.
     */
    public final void loadImage(String imageSrc) {
        RequestBuilder<Drawable> typeRequest = Glide.with(this).load(imageSrc);
        typeRequest.centerCrop().into(imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the hint from the option label, adds the "correct" suffix when isOptionCorrect holds,
     * and outside short-answer mode puts a symbol in front: a checked or empty box in "ZK", a
     * filled or empty circle otherwise. For example, "ZK" with option 2 checked gives "☑ <label> -
     * <correct>". The range check also absorbs the -1 that onCheckedChanged passes for an unknown
     * button.
     */
    public final void updateOptionHint(int optionNumber){
        if(optionNumber < 0 || optionNumber >= OPTION_LABEL_IDS.length)
            return;
        boolean correct = isOptionCorrect(optionNumber);
        String hint = StringUtils.formatResource("", OPTION_LABEL_IDS[optionNumber]);
        if(correct)
            hint = StringUtils.concat(hint, " - ", StringUtils.formatResource("", R.string.label_correct));
        if(!shortAnswer)
            hint = StringUtils.concat(question.mode.equals("ZK") ? (correct ? "☑" : "☐") : (correct ? "◉" : "◎"), " ", hint);
        optionLayouts.get(optionNumber).setHint(hint);
    }

    public final void updateAllHints(){
        // Five iterations, one per entry in OPTION_LABEL_IDS.
        for (int i = 0; i < 5; i++) {
            updateOptionHint(i);
        }
    }

    /**
     * Chooses what to show from the image type: "img" loads its built URI, "ytv" loads a thumbnail
     * URL built from the stored path, and "vtv" shows a video icon. Only "img" images are
     * clickable, so only they can be tapped to zoom.
     */
    public final void refreshImage(){
        boolean hasImage = question.hasImage();
        boolean isZooming = question.hasImage() && "img".equals(question.image.type);
        if(hasImage){
            if("img".equals(question.image.type))
                loadImage(question.image.buildUri().toString());
            else if("ytv".equals(question.image.type))
                loadImage(Uri.parse("https://img.youtube.com/vi/" + question.image.path + "/default.jpg").toString());
            else if("vtv".equals(question.image.type)) {
                Glide.with(this).load(R.drawable.ic_videocam_gray_24dp).centerCrop().into(imageView);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the branches, so with no image the view ends up hidden even if something was
        // loaded into it before.
        imageView.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
        imageView.setClickable(isZooming);
    }

    /**
     * Sorts each non-blank field into correct or wrong by isOptionCorrect and keeps field order
     * within each list. Blank fields are skipped, so gaps close up. For example, in radio mode
     * with fields "A", "", "C" the result is correct [A] and wrong [C]. The question's lists are
     * cleared and refilled only after the loop has read every field.
     */
    public final void collectOptions() {
        List<String> correctAnswers = new ArrayList<>();
        List<String> incorrectAnswers = new ArrayList<>();
        for (int i = 0; i < optionInputs.size(); i++) {
            TextInputEditText optEt = optionInputs.get(i);
            String text = optEt.getText().toString().trim();
            if(StringUtils.isNotBlank(text))
                (isOptionCorrect(i) ? correctAnswers : incorrectAnswers).add(text);
        }
        question.text = askInput.getText().toString().trim();
        question.correctOptions.clear();
        question.wrongOptions.clear();
        question.correctOptions.addAll(correctAnswers);
        question.wrongOptions.addAll(incorrectAnswers);
    }

    /**
     * Called from SaveChangesDialog when the user confirms saving, so it goes through the same
     * validation as the apply button.
     */
    @Override
    public final void saveChanges() {
        applyChanges();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 matches the gallery pick started from the image menu items; other codes
        // and cancelled picks are ignored.
        if(requestCode == 11 && resultCode == RESULT_OK) {
            // A fixed embedded GIF data URI is shown in the image view first, before the picked
            // image is read and uploaded.
            String imageSource = "data:image/gif;base64,R0lGODlh8ADwAPfVADo4Ojs5Ozw6PD07PT48Pj89P0A+QEE/QUJAQkNBQ0RCREVDRUZERkdFR0hGSElHSUpISktJS0xKTE1LTU5MTk9NT7i2uMTCxOro6vLw8vb09vn3+fr4+vv5+/z6/P37/f78/v/9///+/////zY0No6MjsPBw+Xj5VVTVZuZm9TS1FJQUoKAgmJgYp6cnjk3OVxaXPDu8PXz9YmHifHv8Y+Nj1dVV+nn6fTy9KyqrKCeoJKQkn99f6Oho1BOUGhmaLWztc7Mzuvp6/Px819dX5eVl+Ti5HVzdWBeYDMxM1tZW5aUluDe4Ojm6GNhY5yanF5cXnBucHt5e+Hf4TQyNM/Nz8nHya2rrdHP0ZqYmqKgorOxs1hWWDUzNWVjZX17fd7c3p2bnba0toSChMfFx5SSlHl3ebe1tzc1N1FPUVNRU3p4eoqIirSytOzq7Pf192RiZDg2OIF/gZCOkKimqL68vsrIyuPh4+bk5u/t7/j2+FRSVI2LjcG/wcXDxbCusO3r7YWDhXJwcoaEhtPR0zAuMKakppWTlaWjpcjGyNvZ24yKjGtpa93b3aSipG1rbYuJi83Lza6srr27vYeFh9fV12ZkZpORkzEvMZmXmVZUVmlnaW5sbq+tr8LAwu7s7rm3ueLg4l1bXczKzOfl59XT1VpYWmFfYWdlZ3h2eIiGiJ+dn9LQ0trY2t/d33RydL+9v7u5u9jW2DIwMllXWXd1d358frKwsry6vMvJy9bU1tnX2bq4umpoapGPkdDO0Kelp6upq9za3KGfoXNxcy0rLYB+gHZ0dsbExmxqbIOBg5iWmG9tb3Fvcamnqaqoqnx6fCclJ7GvsS8tL/39/QAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACH/C05FVFNDQVBFMi4wAwEAAAAh+QQEEQD/ACwAAAAA8ADwAAAI/wBDCBxIsKDBgwgTKlzIsKHDhxAjSpxIsaLFixgzatzIsaPHjyBDihxJsqRJEChTqlzJsqXLlzBjypxJs6bNmzhz6tzJs6fPn0CDCh1K9KTRo0iTKl3KtKnTp0WjSp1KtarVq1izat3KFarXr2DDih1LtmzXs2jTql3Ltq3bt2bjyp1Lt67du3Dz6t3Lt6/fv3gDCx5MuLBhwIgTK17MuPHhx5AjS55M2bHly5gza67MubPnz6A3ix5NurTp0KhTq17N+rTr17Bjt55Nu7Zt2bhz697N+7bv38CD9x5OvLhx4ciTKz/OvLnz58ujS59OHbr169ira9/OvXv27+DDe/8fT768+PPo05tfz769+vfw47ufT7++/Pv489vfz7+//v8ABujfgAQKaOCBCBao4IIMJujggw1GKOGEEFZoIYUYZqjhhRx2uOGHIHoo4ogkhmjiiSWmqCKKLLa44oswxujijDTKaOONNeaoI4487ujjj0AGeWApf0BSQw1/EOKGByN0IGRZeOTQiwJdCGBlIQkoIYkRIjTZI0STtGHBLUDIIoOXTBrlCRcSEJBAAwzE6QCVEXjhiQZo/ogBIpy8uQACBbSgSiRJSTInnHL+qaiit2SQp3qu1CGpMEI8WlUVjyQK6KYwOPOGpVJZMIGfiC5KKgGdghqeLHyY4sOrKKT/0scQqnpUySaa0uknLYY4WutGVhxqaq66KpFIl9q1sceoBzSr6BI4/KoREz8MoOupu/Jy1RcAEFsqsZTokawNzn77Zg1pTlUDGpu2i22gu1Q1CbPX1mvvrNI2h8EaCkAg7L8TWDGSLEoYMOy7cCKSblS+IOzwosvk2xwvFHgr7BFUheHuw3H+AIjEFZlRLsf1enECdcZ0CzDAN4A80REjk2wKHi5L1Eoa1m5MssG/1DxbLSqvfCgXXH4QFcwHP6yLzzblQu/O9arAdG9ICz30HVPTRAzUpC5tdFF2RGAw19cSkvVubLBrtZ95nM2QFGrb+64mRYMERgUF6Aw1K26j/+bHA2MLjcYgfS9kSM5Jl1zpVKIgTja8hYcmRwBiC15K5C81oknMcvcrCeYvqZK33hxD66R4yNASOOCsO6DKp1TZQnrJjYDuUix4c04yELbHJsaybl4LSRML252p7qd2UjxIcJsr8+nJUqLGLElMgwIqjS4PEhmodC6nCy2XdAHwZCPTu9+d/HFFz+fH1Icgsz9zJlY5VO49xEIakQUjG9dwwdfIsgod2oQ8/LWvQ00AwjPGgAgLmOmADMHd6oalpQ18STCsgoLuUnA5CD7pJwmswRFqUYs5+IEU4oKeBy/Iwg+68IUtjKEMYUjDGs7whji0oQ5zyMMe7vCHQPShELeHGMQiGpGISDyiEpeYxCY6kYlQfKIUpxjFKlLxili0oha3mMUucvGLYPSiGMNIxjKO8YxmTKMa0cjGNbrxjW2MIxznKMc62pGOeLyjHveYxz7y8Y9+DKQgAUnIQRqykIhM5CEXqchGMvKRjoykJCFJyUlaspKYvKQmM8nJTm7yk54MJShHKcpSkvKUpkwlKlfJSlVS45WwjKUsZ0nLWtrylrjMpS53ycte+vKXwAymMIdJzGLCMiAAIfkEBRAAPgAsNABkAIEAJAAACP8AQQgcSLCgwYMIEypcyLChw4cEfUicSLGixYsYM2rcyLGjx48WIYYYSbKkyZMoU6pcybKly5ctQcqcSbOmzY0Kb+rcybOnjw9Ag4qASbSo0aNIk5L0ybSp04pCT4Z0+LRqVRESh45AePGl1a89o7qxo6MEpEV0It2Y6hWsW5setipy0aIAmgAC8hZAkQOqyRMXKAl2ZELD1qFvE4McSUcNBLsVGUi0hFAFHxiO8e6t4WfD4RCKQ2scoYPA3sgNDDiQnLVkm0erETyYPUH1BDaAPovebVGCAtQLgvsVKCl2auO0B7CIcZi3c4kJoDNoMDH4guGJbOxFfny6AgApPAP4fb77RfXu6CdqBbTGO/r3CioQak6+fm/1hi9UcM+d+5yg9gWIkUCXHABffxEEh8dWAjaIHwYwGHgggoV94OCFI+CxQgKyIdhfHwxe2GCG+5nmIXcgWihigAMxEh9/JxJwQYgrkkcQIgBYF+NjcCyoYo02vuGBfjB6GMchNPLG2oomCaLZjmo0kmR5AwBJUB0cmpgccuDpVt5xf9RYUA8v6sgdDxgIpaRqmWAA5E9xfYBIGt/laJddFCSw3GeglWeDITG8eVIlg9D5QhwkrGaJBTiU9OaIBd3hyAwsyAHJJHnw+SikDW0qIlGeOthWqKSWauqpoqJaY0AAIfkEBREAKAAsMABkAIYAJgAACP8AQQgcSLCgwYMIEypcyLChw4cIUUicSLGixYsYM2rcyLGjx48bQ4gESbKkyZMoTw40KbJly5QwY8qceVGES5c0c+rcSREiz59AYUIEEbSoUYw3bxqxguzPFjKjcIyY+mHk0atBk47AAGTQDzURAIj1IWWLEKoCsardaZCQFAVUxkJgEBZNgk2GZExdy1dnVQ9niCBQMPeBA7oNDg+OsKbR3r6QU/7tBHYC4sSKMRsO0OwE2sigPbospenAZc2oF2wew+Fz6NdIM2zlZDdz6tsPTKAlCrv3xMkJIgjHjRuAFBpUfSu3KWLKI8K2T0tXbYCCp90f+jJXLpG5BeLToV//rsHcQ3buoAlSCkA9vPj3czcZ2Y0+/WwB0cHDh6DLdf3I9+3n3n6V+PcfX38dgd+AAra3i4EHqjXQGgVYpl+DajxIUIRrlVeGXPkxiJ9jf/HG4VE3gSJie/tBEgOEJ2ZFkBE/LBgii/BdQB+Ay6V4o4hwkIIdZFWhN6MxK+JICxDYmdihk73dVIUo7F2ImHHIlXiediEcZVqD0PVEkBZKghcIIE0SaZRNWQS3GAFvBieRJlpNdQsSL1ToZpk7fNLBn1DGiJIGjqQxQJXwZURQLoJQUEhcm8GJmRZu7CioZFMFQQktkn4ZXBa61DRaJ8eURgKkDyBRRIE3XSpTiVO0UsGGGbUcMwMvoSha3kCR4AIJD7aUAMpZaboqmah/crRra01aauyr3Y3wW7TILltncs+yJWZI1zbbZbZ+ibklSHWCi+K4Hw3V7brstuvuu/CuGxAAIfkEBREAOAAsMABkAIYAKAAACP8AQQgcSLCgwYMIEypcyLChw4cQQ0icSLGixYsYM2rcyLGjx48gQ0YUSbKkyZMjU6pcybKlhw8uYcqMSVMEypovceq8ybPnTJ9APVoZNoiToFTEfAEJYnOE06ZBo0p1CeuUgBdYCVzFqqZIrqcdfu4cGxasWbIVPXF6wFWB2wUOIiSY+8AQh7JTEbqxg6NEXzo4buT8iKVKkF/CMEDN6xQYkbd0EUCePOPNWcaKXLQogCbAVRwFUARenBFUrbg+1IiCs0QX6agW2E6OTLuBZ0R30FakowYCZ9sMggvH4WkhISmzZSNZ5eYyTRM+PMOtTf3AiwmLBOseATo06unAhSv/BMJIsvDzbwN9ct5SkSgAvpNXN78ACOMRseWDn14aiXf9DqDBhh53AXVIHAPMp6BtLbiClhXfhYdeZBjdEMWC+4HCXklMaAJfhBjSdsuGKHW3n4ToIeTLVQBOhoRiYq1ER1snhhhcL4CMZWKLFBoECAwGgFgjZH+QGNERs6BoI219vObSitbx+NZFffynZHWv4IUSIHJNuGRkTxhJ0o42XrSElVfW5gSBPLEi5JeQLeLkSa2kkSB9GB6kCotvVrdHHmI2lAsFUobIyWDPTRAkngvqeWef1cUQKEN2SMAonOnB1uWXZi4KqZpa0lmBdIXOx0eMJY56qYJUeukqZIIg/yoqptUxt9N7r0bqI5DKpUnkpA2V92ipteEC7EN7Djmfigj2CiAjeBy70DBR5orhJtGiylIsqpaK0S5KDOsrAxrOSZJ7aBIbnAvSfoTcuLRVCEyp6rW7UQk0KqtgK/Z2dMEenuapVzC8PputtiqVgqu1fgazHZmNjveKhMOmUKBUQcCr3w9NbCcDb+JWxxEGf9iysAM/zPCLxyCvujG/HnvAbcAnKsELYbpcoPMU/Yp0BaH0CtOzSLIcAkW11aZQyn01zUwq0BPy4Zq5ZDVRRw1H1FLLHH6QwmbMMalwJgDFJBkagiRgxwuMQ4PttkhWr1ELElC0YMorvoxiWahvUyHN9FRNnBDKwX7/bXjfbSOu+OKMN37445BHLvnkjlfeUEAAIfkEBRAAJwAsMwBlAJAAKQAACP8AQwgcSLCgwYMIEypcyLChw4cQI0qcSLGixYsYQWjcyLGjx48gQ4rMOLKkh5MjUuLAc0cIBpImY8qcSbPmzBtYHH1BBWECBS7QdOz6tAGmTaNIM7ppI0UCmgIJDkgFQBUFnFVEVR5NyrVrwlzQEEx9EIFBg54KzEZL0gsIDq1bP8iNSxdQp1XOJIFqNEQEXLomU2gysIDsWbOFox5OzOalX8CQa16YIcqwg57JEAmLbJLS2MWgE4OupesvZ68jCIWl8jStWAJQ92hBPTeL6NC4bycQ5Mo07Yu4YFRF7Pq2qjxzTw8ERjy37uZpff0+zctGgMuKs2tnkAyQb8CEKHT/cb69OPQL3xFi8FQmEzALU9JTH2y5/PZFHB7DFGKMsP3/5ik2Rl8OkXGMeT8AE4N8GOFhCQkBAhibBQxK1EoaEmZ4Gy/5lSRYbmtsphxBzMUWIYBO9IZSRsPAZqKGADbG0BXQYRedGxXa5IoSLzwH4xk5yoRKj6/BiGIT8jVCxGcRurUiZ0DEUaSRjOkBkwo+nUileeg9mdwIdGgYYpAQzUBFfVv+gOSXFd3C5Jb2zcZmcoK8WGNahJD5kBlEaimhKCqyOCWccabXBByDnmiHnjHxieaWQTAa0jLXERpjB/p9GUpljwY4iqQlrTHAnUbKAupHZvppqTIdgtSLf+Sl/6HCqQnlUUufqv7HBK0FhZmopQIu5EyuCgSSAa8IyfErsYWhggeUdgJbXBFJtlCplhRy1YYPLvoo4RdexoWLANIWOidHwZBbVo2sZsoZE8J1quEtyHIkDH3l3haoSDpcK1oALAhRb0K2LfvngudSZAsm3hIqCKbhGjSZdqbgN/BXD5L6HwoKIlVHw4TGoudkJczRCRjujujXFijA+cUNKde1cL6FyQHxdHQdske3uXLSysUd5aJGtIT+AvRvf8SrsVSp7HJ0RwUbrOEOT//mSSoLMOztJYpU3dEYUmf4SiheqwwXey0T1hoRviSCY8Lv3spsgF4kUrbZBtn1BBuUBGRTh4g4hwDGDEvbt8mneAd+N0TPmCJl4bv1ALPilFcuQiO+cDHqxkVUYqXliYcuUyXBDOJFC0pU8NMPNTgz6+Kixw5ZE0bowsovfEUcs+yg9w6778AHz/vwxBdv/PHIC688RgEBACH5BAURACcALDMAZACQACoAAAj/AEEIHEiwoMGDCBMqXMiwocOHISJCnCixosWLGDNq3Mixo8ePIEOKHEmypMmTIlCqpMjyg8uXLWPK9ABz5cybNXHq7BDx0x1diXY1wjGiKM+dNpMqPYmsyCYUDUg4qLBpRiIMS5Fm3doRFzRNAAQwWBC1QIA4DCwBOZqTq9a3O8kYUyN17IOoEO5CSFJswRpkRt3CHYxTEt0EZKfaXaxY7BaagiMbDaUiUpBKgAJrdtvGR4MJej+LTsyYLB3IkrnWWWNjRZoIaZT1YLWZ8+HSo0krQMDbAJRcqeFWCrT7wADjBHg7+ZMStXBTByjg1l289CtXtQnrREas9/QGvmJE/75EvTri8+hLz6EYyhOlL3KkVdJuMEgy897T82CbNRFo/OkFCKAaF2SXESibnIfGVIjIYOBSzAwo4AOePIhSCS9MqKGGJVhY0TOn5FccCxp4eFMKZzUmonnNvGEiS5wsaMCGNJ6HCg0mtoJEAf+Zh4Ijzr1FihPJSShghW+p0GONTJpgYhYroqeEg0EmdUGUNFKy1R9mMenlE81t9AiWxfXxYknOoKVijbVUqRIkYnnJ5CEegrHkgM6cydIqM+bG5AZh6lRLn3Jm2VZBodz2HTB6UvSEkRu6CGGRhW44Q0OWkElWHY2KFAylkKJ3jJsXdlkph0+mKKEbnYbkh6KhRv8FzZaEngrgEjl6saEOrU40ZqzoXdHrQrBoeuozL24BFYC1CDHsQ1p8N2EvoTybkCs7lmcrEoqcaQEqxWWoyQ54WAtSFMdJi1wFaw2myizAslkiqRc1sloqtjxBG71LIVgrgGJ1aK5G/v1rKwIWDBwofXRUAOqtCivExrrxBjjGEBHT9+GvAv7AXMYI5QKDsTRq0grIwYXgxi1HjAUvVc6czK+VDmvLJKMop1wUMp3QgQxmC0vmQs3qMksUfzprHPRghj1cchhNKC010odqV0WEYYUmoABS+JFz0lODtDIRBkvpSNRLg612ZK7koIwl0BWJhBRbTPF12HjHxERlfvwf7CzVaect+OCAr2344VUjrvjijBPueOOPRy455I0HBAAh+QQFEQAvACw5AGQAigApAAAI/wBBCBxIsKDBgwgTKlzIsKHDhxAjhphIsaLFixgzatzIsaPHjyBDihxJsqTJkyhTqlzJsmVKlzBjypxJ86XNmzhz6tzJc2OGTx82jBjaoabRo0gJkvJU5BgqCZzWLIsEhmjQnkmxrnSTI5UaAQUGBABbgIumFG6sZtWqlm1GVo/GImDwAELdCHcLRJHV1q3fv35QkHVAmK7hw3CQ9f3bEggbLyvgyHnSanFWVkrm4i3coLNnBaANtPBjeS1LP0c+D5akoXRNMEjCJjhMu7beO64HhvL04oucFy9MX+x06kDo2iVwC2cTh8LmBcejQz++5KpCUJtmx0FDGHjumxY0Sf/XPr36d5Ri0qieTr59dBWuXxTnHJpFa9Owx7t3wForn8H67UcdB5a1EtsEeR3niAds6ZCggMadIsR5WxEhF4QYJuCFK5Zlodl6oCkRHINICWGhBOxhaAeFJNlRwYUZCpiGCZbF9dx4fbBIUiO2qaijSHXcGKOAoCwGBoIPtjdiUip0MWR9P0IkCQGyPbmfDkZ+BeKHSyJVSnNbupfEHFjlQJ+V0WGJ0AsfpmhYHVGGxKObGLYR50fhBWglLJax2eNmaa2FCglhuhfEnR6NYtyZaMZRSp+QJTmbmiKUqWd0ojCBKEMnnHhphkaUtoVg470wYaVZ3QGHAYXOJooFqCbFBQmVdD4pR0cWPAWWn6ZuGtKorP6ZBh9DsNXHHgA2Osl3jdQhRyovUEagcBStwgWtdNrn60fGNHrcK8Vax5hEddi4aLAuYLCtQ7GQ2mgFfFI7Ex3KwKEGF8Zk8WisbgFhird2iitvSkI0AdS6JOXgRJsZhoHwuBBvdAEznzrwBawPD8yvxgcx4Uh2YlU5FhRoZcxxxBztpsoj//qQTL77TmsyyjR3fAIpgc5c8848n+xzzz8HLTTQRBdt9NFDJ6300kzLFBAAIfkEBTIAaAAsfABmAEQAJAAAB/+AIYKDhIWGh4iJiouMII6PkJGSk5SVlpeYmZqbnI2en6ChoqOknaanqKmcQietHiOwr6WzjGQ7TigSFT8zZyextMGGFlEKBQlUAQLHB0RnwKrRhSnGBwgL1Q4MyCs9GtCRaMKbRRTX29jo58ZZQ+CO4tKfZerp9tnXWu8hSx/744SqrCDQAN89g1jeOYgn75IUZgcNchMwRgY4AWiE/Gs44kYLiBNDiuSi4iIFhgCHgRTJMl0OkxY2jlvyoqXNak9MouQYaceymzZ5XEyyk6csehGBajuiU6YwF8mUstRhMojTYDmSaEt608TFjFejYfBSsJ7UKeCgPAsbjcVPiUFg35WIISvlISs+1kmtcOFdUbvTyu6lytZooRkPEnDltoIFBhGATzVBbM1c0hqPO0QmJQbJSmYtrtAovPlQEyBHlEygosvMFiOkDWeaAiYIk8yxZesuzbu3793Agwv/DTAQADs=";
            loadImage(imageSource);
            Bitmap useImageBitmap = null;
            Uri imageUri = data.getData();
            try {
                imageSource = imageUri.toString();
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                // The stream is consumed by decodeStream, so it is closed only after decoding.
                int imageSize = imageStream.available();
                Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                int bmpWidth = imageBitmap.getWidth();
                int bmpHeight = imageBitmap.getHeight();
                // The image is fitted inside a 400x300 box while keeping its aspect ratio, and
                // only images exceeding either limit are resized.
                int destWidth = 400, destHeight = 300;
                if(bmpWidth > destWidth || bmpHeight  > destHeight){
                    // image is larger than the request size --> scale down
                    boolean shrinkWidth = ((float)bmpHeight/bmpWidth) > ((float)destHeight/destWidth);
                    if(shrinkWidth){
                        destWidth = destHeight * bmpWidth / bmpHeight;
                    }else{
                        destHeight = destWidth * bmpHeight / bmpWidth;
                    }
                    useImageBitmap = Bitmap.createScaledBitmap(imageBitmap, destWidth, destHeight, true);
                }else{
                    // image is smaller than requested size --> upload original
                    useImageBitmap = imageBitmap;
                }
                ByteArrayOutputStream baosFrame = new ByteArrayOutputStream();
                // Every upload is JPEG at quality 90, whatever format the source image had.
                useImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baosFrame);
                uploadImage(baosFrame.toByteArray());
            }catch(Exception err){
                err.printStackTrace();
                AppUtils.showToast(Toast.LENGTH_LONG, this, StringUtils.formatResource("", R.string.message_image_upload_failed));
                refreshImage();
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_multiple_choice_question);

        imageView = (ImageView) findViewById(R.id.edit_multiple_choice_question_image);
        askInput = (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_ask);
        optionInputs = Arrays.asList(
                (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_option_a),
                (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_option_b),
                (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_option_c),
                (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_option_d),
                (TextInputEditText)findViewById(R.id.edit_multiple_choice_question_option_e)
        );
        optionLayouts = Arrays.asList(
                (TextInputLayout)findViewById(R.id.edit_multiple_choice_question_option_a_layout),
                (TextInputLayout)findViewById(R.id.edit_multiple_choice_question_option_b_layout),
                (TextInputLayout)findViewById(R.id.edit_multiple_choice_question_option_c_layout),
                (TextInputLayout)findViewById(R.id.edit_multiple_choice_question_option_d_layout),
                (TextInputLayout)findViewById(R.id.edit_multiple_choice_question_option_e_layout)
        );
        optionCheckBoxes = Arrays.asList(
                (CheckBox)findViewById(R.id.option_a_checkbox),
                (CheckBox)findViewById(R.id.option_b_checkbox),
                (CheckBox)findViewById(R.id.option_c_checkbox),
                (CheckBox)findViewById(R.id.option_d_checkbox),
                (CheckBox)findViewById(R.id.option_e_checkbox)
        );
        Button applyChangesButton = (Button) findViewById(R.id.edit_multiple_choice_question_apply_changes_button);
        // Same listener type as the image view below, told apart by the number passed in.
        applyChangesButton.setOnClickListener(new ImageClickListener(this, 0));
        // Registered before the checked states are set below, so each setChecked call also
        // refreshes that option's hint.
        for (CheckBox checkbox : optionCheckBoxes) {
            checkbox.setOnCheckedChangeListener(this);
        }

        String questionStr = getStringArgument("TQ_EMCQA_QBK");

        question = new QuizQuestion(questionStr);
        // An explicit short-answer flag wins. Otherwise short-answer style is inferred when the
        // question is radio mode with at least one correct option and no wrong ones, the shape
        // collectOptions produces in short-answer mode.
        if(arguments.containsKey("TQ_EMCQA_SHA"))
            setShortAnswerMode(getBooleanArgument("TQ_EMCQA_SHA"));
        else
            setShortAnswerMode(question.mode.equals("ZC") && question.wrongOptions.size() == 0 && question.correctOptions.size() > 0);
        if(!shortAnswer)
            setCheckboxMode(question.mode.equals("ZK"));

        imageView.setOnClickListener(new ImageClickListener(this, 1));
        askInput.setText(question.text);
        // Correct options fill the first fields and wrong options follow. For example, correct [A,
        // B] and wrong [C] give fields A, B, C, "", "" with checkboxes 0 and 1 checked. Options
        // beyond five are not shown.
        for (int i = 0; i < optionCheckBoxes.size(); i++) {
            optionCheckBoxes.get(i).setChecked(i == 0 || i < question.correctOptions.size());
            TextInputEditText optionInput = optionInputs.get(i);
            int correctCount = question.correctOptions.size();
            int wrongCount = question.wrongOptions.size();
            optionInput.setText((i >= 0 && i < correctCount + wrongCount) ? (i < correctCount ? question.correctOptions.get(i) : question.wrongOptions.get(i - correctCount)) : "");
        }

        // Runs after all fields and boxes are set so the image and every hint reflect the loaded
        // question.
        refreshImage();
        updateAllHints();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_multiple_choice_question_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuItem shortAnswerStyleMenuItem = menu.findItem(R.id.short_answer_style_menu_item);
        MenuItem checkboxStyleMenuItem = menu.findItem(R.id.checkbox_style_menu_item);
        MenuItem radioStyleMenuItem = menu.findItem(R.id.radio_style_menu_item);
        MenuItem imageAddMenuItem = menu.findItem(R.id.image_add_menu_item);
        MenuItem imageChangeMenuItem = menu.findItem(R.id.image_change_menu_item);
        MenuItem imageRemoveMenuItem = menu.findItem(R.id.image_remove_menu_item);

        String shortAnswerStyleOption = StringUtils.formatResource("", R.string.label_short_answer_style_option);
        String checkboxStyleOption = StringUtils.formatResource("", R.string.label_checkbox_style_option);
        String radioStyleOption = StringUtils.formatResource("", R.string.label_radio_style_option);

        // Shows "add" when there is no image, and "change" plus "remove" when there is one.
        boolean hasImage = question.hasImage();
        imageAddMenuItem.setVisible(!hasImage);
        imageChangeMenuItem.setVisible(hasImage);
        imageRemoveMenuItem.setVisible(hasImage);

        // Marks the active style with a check mark. Short answer is tested first because it
        // overrides question.mode.
        if (shortAnswer)
            shortAnswerStyleOption = StringUtils.concat(shortAnswerStyleOption, "   ", "✔");
        else if (question.mode.equals("ZK"))
            checkboxStyleOption = StringUtils.concat(checkboxStyleOption, "   ", "✔");
        else
            radioStyleOption = StringUtils.concat(radioStyleOption, "   ", "✔");

        shortAnswerStyleMenuItem.setTitle(shortAnswerStyleOption);
        checkboxStyleMenuItem.setTitle(checkboxStyleOption);
        radioStyleMenuItem.setTitle(radioStyleOption);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each style change below refreshes every hint and rebuilds the menu so its check mark
        // moves.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home){
            // Back navigation collects and normalizes the current edits and compares the
            // serialization with the "TQ_EMCQA_UNEDITED" argument. Only a valid, changed question
            // opens the save dialog and consumes the event. Unchanged or invalid input returns
            // false without consuming it.
            collectOptions();
            if(validateInputs()) {
                String uneditedQuestion = getStringArgument("TQ_EMCQA_UNEDITED");
                question.normalize();
                if (!question.serialize().equals(uneditedQuestion)) {
                    DialogFragment dialog = new SaveChangesDialog(this);
                    dialog.show(getSupportFragmentManager(), "ConfirmSaveChangesDialogFragmentTag");
                    return true;
                }
            }
            return false;
        }else if (itemId == R.id.apply_changes_menu_item){
            applyChanges();
            return true;
        }else if (itemId == R.id.checkbox_style_menu_item){
            setCheckboxMode(true);
            updateAllHints();
            invalidateOptionsMenu();
            return true;
        }else if (itemId == R.id.radio_style_menu_item){
            setCheckboxMode(false);
            updateAllHints();
            invalidateOptionsMenu();
            return true;
        }else if (itemId == R.id.short_answer_style_menu_item){
            setShortAnswerMode(true);
            updateAllHints();
            invalidateOptionsMenu();
            return true;
        }else if (itemId == R.id.image_add_menu_item || itemId == R.id.image_change_menu_item){
            // Opens the gallery picker; the result comes back through onActivityResult with code
            // 11.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 11);
            return true;
        }else if (itemId == R.id.image_remove_menu_item){
            // An empty ImageUrl replaces the image, and the menu is rebuilt so "add" shows again
            // in place of "change" and "remove".
            question.image = new ImageUrl();
            // Nothing is uploaded or deleted here; only the question's image reference changes.
            refreshImage();
            invalidateOptionsMenu();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // indexOf gives -1 for a button not in the list, and updateOptionHint ignores that.
        int idx = optionCheckBoxes.indexOf(buttonView);
        updateOptionHint(idx);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        collectOptions();
        outState.putString("TQ_EMCQA_QBK", question.serialize());
        outState.putBoolean("TQ_EMCQA_SHA", shortAnswer);
    }
}
