/*
 * Walks through the app's launch as a user would and records every screen on the way, printing its
 * texts and saving an image. start builds the launcher activity named by the package manager and
 * then follows each started intent with SignInTest.next. When a number is given, it answers the
 * permission dialog, enters the number and delivers the OTP SMS until the home dashboard opens.
 * show draws the activity's window and, when a dialog is showing, dims the image and draws the
 * dialog centred on top. texts prints every visible TextView in the view tree, showing a hint when
 * the text is empty.
 */
package com.torlenix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenix.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start command (README): the replacement server on loopback, then the launcher activity
 * under Robolectric with the app's own Application class. Prints what each screen shows and writes
 * it to target/screens/N-Screen.png. With -Dnumber=... it signs in: Allow on the permissions
 * dialog, the number, Login, and the OTP SMS that the phone receives. Its name is outside
 * surefire's default includes, so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts the images written so far; its value prefixes each file name so the files sort in
     * screen order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Permissions are left ungranted so that the app's own Allow dialog appears, as it does on
        // first launch.
        SignInTest.device(false);
        System.out.println("Replacement server: " + System.getProperty("orbis.server.url"));
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent from the package manager rather than a fixed class, so the
        // activity is whichever one the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Activity screen = SignInTest.next(splash);
        show(screen);
        String number = System.getProperty("number");
        // Without a number, or when the first screen is not LoginScreen, the run stops after the
        // first picture.
        if (screen instanceof LoginScreen && number != null) {
            LoginScreen login = (LoginScreen) screen;
            if (SignInTest.dialogShows(R.id.btn_allow_autostart)) {
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow_autostart).performClick();
                shadowOf(login).getNextStartedActivity(); // the system's permission request, where the user allows
                // READ_PHONE_STATE is granted here as well, on top of what SignInTest.device
                // grants.
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
            }
            SignInTest.enterNumber(login, number);
            // Stops waiting at either outcome: the OTP dialog, or any message dialog such as the
            // unrecognised-number reply.
            SignInTest.waitFor(() -> SignInTest.dialogShows(R.id.et_otp) || !SignInTest.dialogMessage().isEmpty());
            show(login);
            // Only the OTP dialog leads on; after a message dialog the picture just taken is the
            // last one.
            if (SignInTest.dialogShows(R.id.et_otp)) {
                String sms = "<#> Your Login OTP is: " + login.otp;
                System.out.println("SMS received: " + sms);
                SignInTest.receiveSms(login, sms);
                // The home screen is requested only once sign-in succeeds, so this waits for that
                // intent.
                SignInTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
                Activity home = SignInTest.next(login);
                show(home);
                show(SignInTest.next(home)); // home opens on its dashboard
            }
        }
    }

    /** Prints the texts of the screen and of the dialog over it, and writes both to a PNG. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing gets printed and drawn.
        View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        System.out.println("== " + activity.getClass().getSimpleName() + (over != null ? " with a dialog" : ""));
        texts(root);
        // The bitmap takes the root's laid-out size; with the w360dp-h640dp-xhdpi qualifiers
        // (density 2) that is 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Native graphics mode makes this draw real pixels instead of a blank image.
        root.draw(canvas);
        if (over != null) {
            texts(over);
            // Alpha 0x99 (153 of 255, about 60 %) black darkens the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // Shifts the canvas by half the size difference, which centres the dialog; a
            // 600-pixel-wide dialog on a 720-pixel screen starts at x 60.
            canvas.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // ++shots numbers the files from 1, giving for example 1-LoginScreen.png for the first
        // picture.
        File file = new File("target/screens", ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens when it is missing, so the first write does not fail.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void texts(View view) {
        // Skips invisible and gone views along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text when there is any, otherwise the hint in parentheses, otherwise
            // nothing at all.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                // Editable fields are printed in square brackets to set them apart from labels.
                System.out.println("   " + (view instanceof EditText ? "[" + shown + "]" : shown));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
