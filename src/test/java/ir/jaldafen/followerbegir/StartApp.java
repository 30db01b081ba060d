/*
 * Starts the server, points the app's base, Instagram and support URLs at it, opens LoginActivity
 * and reports what it shows. Every visible text in the decor view is printed first. The view is
 * then measured and laid out at exactly 480 by 800 pixels, drawn into a bitmap of the same size,
 * and written as a PNG file. The native graphics mode is what lets the drawing produce real
 * pixels.
 */
package ir.jaldafen.followerbegir;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.order.AppConfig;
import standin.StandInServer;

/**
 * The start example, not a test of any job: `mvn -B -q test -Dtest=StartApp`. It starts the
 * stand-in server, points the app at it, launches LoginActivity, prints the texts on the screen and
 * writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        AppConfig.customBaseUrl = server.baseUrl();
        AppConfig.instagramBaseUrl = server.baseUrl();
        AppConfig.supportSiteUrl = server.baseUrl();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View root = login.getWindow().getDecorView();
        print(root);
        // Measure and layout must come before draw; without them the views have no size to draw
        // at.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/start-screen.png");
        server.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree, so hidden
        // children are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, and prints "[null]" if there is no hint
            // either.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
