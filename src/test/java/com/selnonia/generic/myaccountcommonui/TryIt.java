package com.selnonia.generic.myaccountcommonui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import standin.account.AccountServer;
import standin.collector.CollectorStandIns;
import standin.wifi.WifiStandIn;

/**
 * The start command (mvn -q test-compile exec:java): the stand-in servers up on loopback, then the
 * app under Robolectric from its manifest (the application class, then the launcher HomeActivity);
 * the first screen is saved as target/first-screen.png and its visible texts are printed.
 * Maven's own JVM has already read its host and trust settings, so the app runs in a child JVM
 * started with the same settings as the tests (surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryIt {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("tryit.child") == null) {
            System.exit(runChild());
        }
        Result result = JUnitCore.runClasses(TryIt.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int runChild() throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (URL url : ((URLClassLoader) TryIt.class.getClassLoader()).getURLs()) {
            if (classPath.length() > 0) classPath.append(File.pathSeparatorChar);
            classPath.append(new File(url.toURI()).getPath());
        }
        String keystore = new File("target/standin.p12").getAbsolutePath();
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(classPath.toString());
        command.add("-Dtryit.child=true");
        command.add("-Drobolectric.usePreinstrumentedJars=false");
        command.add("-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath());
        command.add("-Djavax.net.ssl.trustStore=" + keystore);
        command.add("-Djavax.net.ssl.trustStorePassword=standin");
        command.add("-Djavax.net.ssl.trustStoreType=PKCS12");
        command.add("-Dstandin.keystore=" + keystore);
        command.add(TryIt.class.getName());
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void firstScreen() throws Exception {
        AccountServer.start();
        WifiStandIn.start();
        CollectorStandIns.start();
        Activity shown = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.idle();
        // with no one signed in the launcher hands over to the full-screen login and finishes
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (shown.isFinishing() && next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppTestSupport.idle();
        }
        View decor = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + shown.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
        for (String text : AppTestSupport.visibleTexts(shown)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
