package search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import host.HostRunner;
import host.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import util.PrefUtil;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.SplashActivity;
import vn.dordevia.tvbox.base.TVApp;

/** The language setting on the settings tab of the home screen: the texts switch to English and the server is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsLanguageTest {

    private static final int LANGUAGE = 4;

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theLanguageItemSwitchesTheTextsToEnglishAndTellsTheServer() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity activity = controller.get();
        TestServer.settle(1500);
        // Home, topics, karaoke, settings.
        activity.findViewById(R.id.homeButton).requestFocus();
        for (int i = 0; i < 3; i++) {
            HostRunner.pressKey(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_DOWN);
            TestServer.settle(700);
        }
        TextView title = activity.findViewById(R.id.tv_settings_title);
        assertEquals("Cài đặt", title.getText().toString());

        RecyclerView grid = activity.findViewById(R.id.grid_recycler_view);
        grid.findViewHolderForAdapterPosition(LANGUAGE).itemView.requestFocus();
        HostRunner.pressKey(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        TestServer.settle(1000);

        assertEquals("Settings", title.getText().toString());
        TextView language = grid.findViewHolderForAdapterPosition(LANGUAGE).itemView.findViewById(R.id.tv_title_in_setting_item);
        assertEquals("Language", language.getText().toString());
        assertEquals("EN", PrefUtil.getAppLanguage());
        // What MediaApi.setLanguage sends with commons/settings.
        assertEquals("EN", TVApp.deviceInfo.Language);
    }
}
