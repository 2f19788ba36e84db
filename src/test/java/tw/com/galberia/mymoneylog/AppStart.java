package tw.com.galberia.mymoneylog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: Robolectric plays the phone. App.onCreate runs first (new
 * database, sample data), then ActivityMultiPage opens; each of the ten drawer pages is shown
 * and saved as target/screens/page-N.png, and the first dialog as target/screens/dialog.png.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        ActivityMultiPage activity = Robolectric.buildActivity(ActivityMultiPage.class).setup().get();
        AsUser.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
            dialog.dismiss();
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.activity_multi_page_nav_view)).getMenu();
        for (int i = 0; i < 10; i++) {
            activity.onNavigationItemSelected(menu.getItem(i));
            AsUser.settle();
            save(activity.getWindow().getDecorView(), new File(dir, "page-" + i + ".png"));
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
