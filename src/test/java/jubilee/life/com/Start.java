/*
 * Opens the launcher activity the same way the system would, without naming it. The package
 * manager's launch intent is used, or else a MAIN/LAUNCHER query; the activity is built through
 * setup and laid out at 1080 by 1920 if it still has no size. printTexts then walks the visible
 * view tree, and the decor is drawn into a bitmap written as PNG.
 */
package jubilee.life.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The app's start: mvn -q test -Dtest=Start opens the launcher screen, prints its texts and
// saves a picture of it to target/start.png. Not a test of anything.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Harness {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("jubilee.life.com");
        // With no launch intent returned, the same query is made directly and its first match is
        // used.
        if (intent == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jubilee.life.com");
            List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
            intent = main.setClassName("jubilee.life.com", found.get(0).activityInfo.name);
        }
        // Loading the class by name lets any launcher activity be started; asSubclass throws at
        // once if the name is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

        View decor = activity.getWindow().getDecorView();
        // A zero size means no layout pass has run, so EXACTLY specs force 1080 × 1920.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        System.out.println("Screen: " + cls.getName());
        printTexts(decor);

        // The bitmap takes the decor's size, which is 1080 × 1920 when the fallback ran.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        // mkdirs creates target when the build has not yet done so.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // TextView also covers its subclasses, such as Button and EditText; empty texts print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
