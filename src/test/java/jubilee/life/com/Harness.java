package jubilee.life.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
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

    // Waits until the view shows the picture the stub server answers for every image (96 x 64).
    protected static void awaitServedPicture(ImageView view) {
        await(() -> {
            // Picasso hands decoded pictures over in batches, 200 ms apart on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 96
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 64;
        });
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
