package jubilee.life.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import keystore.AndroidKeyStoreProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;

// Base of the tests and the start: the key store stand-in and the stub server run for each, and
// Picasso's provider is created as Android creates the manifest's providers at process start.
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    @Before
    public void setUpStandIns() {
        AndroidKeyStoreProvider.register();
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    // Runs the main looper until done holds; fails after 10 s.
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not done after 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
