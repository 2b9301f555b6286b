/*
 * Runs the app the way a device's home screen would and records the result for a person to look
 * at. It starts the stub server, resolves the launcher activity from the manifest and builds it
 * through its whole lifecycle. It waits until no progress dialog is showing, then prints every
 * visible text of the screen. It does the same for a dialog if one is showing. Finally it writes
 * the screen, with any dialog drawn over it, to target/screen.png.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: launches the manifest's launcher activity through its lifecycle, as Android does,
 * with the server replacement running; prints the texts on screen and saves target/screen.png.
 * Run it with: mvn -q test -Dtest=AppStart   (-Dmaintenance="..." starts the server in maintenance)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * Has no assertions: the printed texts and the PNG are its only output, so it passes unless a
     * step throws.
     */
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // The maintenance system property is null unless -Dmaintenance is given on the command
        // line.
        server.setMaintenance(System.getProperty("maintenance"));
        Host.signApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this package, so only the app's own launcher activities match;
        // the first match is the one started.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and the first layout, so the
        // decor view has a size to draw.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // The screen is read only once no ProgressDialog is showing, so the texts are those after
        // loading and not those of the spinner.
        Host.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + main.getSimpleName());
        print(screen);
        // A white fill comes first so that transparent parts of the window come out white in the
        // PNG instead of transparent.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            print(box);
            // 0x99000000 is a partly transparent black in ARGB that dims the screen under the
            // dialog.
            canvas.drawColor(0x99000000);
            // Centers the dialog. For example, a 360-pixel-wide screen and a 300-pixel-wide box
            // give an offset of (360 - 300) / 2 = 30.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView in layout order. A view
     * that is not VISIBLE is skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
