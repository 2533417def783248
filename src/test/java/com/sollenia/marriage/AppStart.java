package com.sollenia.marriage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): boots the app under Robolectric against the API server from stubs/,
 * prints which screen is up with its texts, and writes target/screen.png. -Dstart.steps taps and
 * types on the way, e.g. "confirm,et_phone=13800000001": a view id name to tap, or name=text to type
 * (name=sms:phone types the SMS code sent to the phone); each step writes target/screen-N.png too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        show(app, "screen");
        String steps = System.getProperty("start.steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            int eq = step.indexOf('=');
            if (eq > 0) {
                String text = step.substring(eq + 1);
                // "sms:<phone>" types the code that the SMS stand-in logged for the phone, as a user reads the message
                app.type(step.substring(0, eq).trim(), text.startsWith("sms:") ? app.smsCode(text.substring(4)) : text);
            } else {
                app.click(step.trim());
            }
            show(app, "screen-" + (++n));
        }
        app.stop();
    }

    private static void show(AppDriver app, String name) throws Exception {
        app.settle();
        File file = new File("target/" + name + ".png");
        app.screenshot(file);
        System.out.println("== " + app.screenName() + " (" + file + ")");
        System.out.println(app.screenText());
    }
}
