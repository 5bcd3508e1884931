/*
 * Launches whichever activity the manifest declares as the app's launcher, after registering a
 * Play services package and the camera feature on Robolectric's package manager. It then draws the
 * laid-out decor view into a bitmap and writes it as a PNG under target, printing the absolute
 * path. The class qualifiers fix a 360x640 dp screen at xhdpi, which is 720x1280 pixels.
 */
package org.dorralia.tqmobclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.StandInTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false` opens the launcher
 * activity the way Android does (the manifest's MAIN/LAUNCHER intent, with its Application), on a
 * phone with Play services and a camera, lays out its window and saves a picture of it, whose
 * path it prints.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends StandInTest {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The host phone has Play services (the QR scanner's detector needs it) and a camera.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 10084000;
        // Both the package and the feature must be registered before buildActivity, because
        // setup() runs the whole create, start and resume cycle at once.
        shadowOf(context.getPackageManager()).installPackage(playServices);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent comes from the MAIN/LAUNCHER entry, so the test follows the manifest
        // rather than a fixed class. If no entry is declared, the call returns null and
        // getComponent throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view has a size only after setup() has run layout. A zero width or height
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is resolved against the working directory, which under Maven is the module
        // root.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + file);
    }
}
