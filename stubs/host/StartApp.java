// Stand-in for the phone that hosts the app: under Robolectric it starts the store stand-in, opens
// MainActivity as the launcher would, lets its requests finish and prints the screen that then shows.
import android.app.Activity;

import com.food.service.AppDriver;
import com.food.service.ced_mageNative_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StoreServer store = StoreServer.start(8791);
        try {
            Activity screen = AppDriver.start(MainActivity.class, null);
            for (Activity next = screen; next != null; next = AppDriver.follow()) {
                screen = next;
            }
            System.out.println("Screen: " + AppDriver.screen(screen));
        } finally {
            store.stop();
        }
    }
}
