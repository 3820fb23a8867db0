/*
 * Supplies every Robolectric test with the same set-up and three waiting helpers that drive the
 * main looper by hand. await polls a condition between idle passes, awaitServedPicture builds on
 * it for image loads, and leaveWhileAsking wraps StubServer routes so that a test can act while
 * requests are held. Tests run in sequence on the main looper, and StubServer.routes is shared
 * state that leaveWhileAsking swaps and restores.
 */
package jubilee.life.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;

import com.squareup.picasso.PicassoProvider;

import keystore.AndroidKeyStoreProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import jubilee.life.com.network.VolleySingleton;
import server.StubServer;

// Base of the tests and the start: the key store stand-in and the stub server run for each, and
// Picasso's provider is created as Android creates the manifest's providers at process start.
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    @Before
    public void setUpStandIns() {
        // @Before runs before every test, so each test gets a registered key store, a started
        // server and a fresh provider, in that order.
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
        // The deadline is wall-clock time, so background threads get up to 10 s however the looper
        // clock is moved.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs main-thread work that has been posted, such as Volley's delivery of replies,
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not done after 10 s");
            try {
                // The short sleep lets worker threads move on between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Runs ask and holds the stub server's answers on routes until leave has run, then waits until
    // the app's listeners have had them: a screen left while its requests are on their way.
    protected static void leaveWhileAsking(Runnable ask, Runnable leave, String... routes) {
        // One latch releases every held route at the same moment.
        CountDownLatch released = new CountDownLatch(1);
        // arrived holds routes whose request reached the server and done holds those that Volley
        // finished; concurrent sets are used because server threads and queue callbacks write
        // them.
        Set<String> arrived = ConcurrentHashMap.newKeySet(), done = ConcurrentHashMap.newKeySet();
        Map<String, StubServer.Route> answers = new HashMap<>();
        for (String route : routes) {
            // Each route must already be registered; its answer is kept so that the wrapper can
            // delegate to it and the finally block can put it back.
            StubServer.Route answer = StubServer.routes.get(route);
            answers.put(route, answer);
            StubServer.routes.put(route, request -> {
                arrived.add(route);
                // The timeout lets the request through after 10 s even if leave never runs.
                released.await(10, TimeUnit.SECONDS);
                return answer.answer(request);
            });
        }
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            for (String route : routes) {
                // A request counts for every route that its URL contains; the listener stays on
                // the shared queue after this call.
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains(route)) done.add(route);
            }
        });
        try {
            ask.run();
            // Waits until every route's request has reached the server, so leave runs while all of
            // them are in flight.
            await(() -> arrived.size() == routes.length);
            leave.run();
        } finally {
            // Releasing and restoring in finally happens even if ask or leave throws, so later
            // tests see the original answers.
            released.countDown();
            StubServer.routes.putAll(answers);
        }
        // Volley marks a request finished after delivering its reply, so this returns once the
        // app's listeners have run.
        await(() -> done.size() == routes.length);
    }
}
