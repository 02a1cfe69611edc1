// Stand-in for the phone that hosts the app: under Robolectric it starts the store stand-in, opens
// MainActivity as the launcher would, lets its requests finish and prints the screen that then shows.
import com.food.service.AppDriver;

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
            System.out.println("Screen: " + AppDriver.screen(AppDriver.launch()));
        } finally {
            store.stop();
        }
    }
}
