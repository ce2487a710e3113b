/*
 * Robolectric tests that start PackActivity through its launcher entry and check how its screen
 * and its AliasIcon launcher alias react to whether the main app package is installed. Helpers
 * seed the shadow package manager with an installed package or a VIEW handler before launch(),
 * because the activity reads that state while it is set up. Every test goes through launch(),
 * which first asserts that the alias is the entry MAIN/LAUNCHER resolves to. Other tests cover the
 * store and close buttons and the thirty-card resource array.
 */
package asp.aniemo.pack14.ext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    private static final String PKG = "asp.aniemo.pack14.ext";
    private final ComponentName alias = new ComponentName(PKG, PKG + ".AliasIcon");
    /**
     * The same package manager the activity uses, so component states it sets can be read back
     * here.
     */
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    /** Starts the pack as the launcher does: its MAIN/LAUNCHER entry, resolved by the package manager. */
    private PackActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        ResolveInfo entry = pm.resolveActivity(launcher, 0);
        // Fails fast if the launcher entry is not the alias; this also requires the alias to be
        // enabled whenever launch() runs.
        assertEquals(alias.getClassName(), entry.activityInfo.name);
        launcher.setComponent(alias);
        return Robolectric.buildActivity(PackActivity.class, launcher).setup().get();
    }

    private void installMainApp() {
        PackageInfo main = new PackageInfo();
        main.packageName = "asp.aniemo.main.app";
        shadowOf(pm).installPackage(main);
    }

    private void addViewHandler(String uri) {
        // An empty ResolveInfo is enough to make this exact URI resolvable for the shadow package
        // manager.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
    }

    @Test
    public void startsFromLauncherWithoutMainApp() {
        PackActivity activity = launch();
        CheckBox box = activity.findViewById(R.id.cb_icon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_store).getVisibility());
        assertFalse(box.isChecked());
        // Without the main app the box is unchecked and disabled, and the alias is left enabled.
        assertFalse(box.isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void mainAppInstalledHidesStoreAndIcon() {
        installMainApp();
        PackActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_store).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_icon)).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void storeButtonOpensMarketOrFallsBackToWeb() {
        String market = "market://details?id=asp.aniemo.main.app";
        String web = "https://play.google.com/store/apps/details?id=asp.aniemo.main.app";
        // Makes starting an intent with no registered handler fail, so each click can only start a
        // URI that has been made resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addViewHandler(web);
        PackActivity activity = launch();
        View store = activity.findViewById(R.id.btn_store);
        store.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // With only the web URI resolvable, the button falls back to the web store page.
        assertEquals(web, started.getDataString());
        addViewHandler(market);
        store.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Once the market URI also resolves, it is chosen over the web page.
        assertEquals(market, started.getDataString());
        // Each click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeButtonFinishes() {
        PackActivity activity = launch();
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideIconBoxTogglesAlias() {
        installMainApp();
        // With the main app installed the box starts checked and the alias disabled; the three
        // clicks walk the alias through enabled, disabled, enabled.
        CheckBox box = launch().findViewById(R.id.cb_icon);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        box.performClick();
        // A fresh activity shows the last toggle (unchecked) rather than the checked state the
        // first launch showed.
        CheckBox reopened = launch().findViewById(R.id.cb_icon);
        assertFalse(reopened.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void packHoldsThirtyCardsInOrder() throws Exception {
        PackActivity activity = launch();
        TypedArray data = activity.getResources().obtainTypedArray(R.array.data);
        assertEquals(30, data.length());
        for (int i = 0; i < 30; i++) {
            // Reads the static drawable id by field name, e.g. index 0 maps to asp_1_aemo; getInt
            // takes null because the field is static.
            int face = R.drawable.class.getField("asp_" + (i + 1) + "_aemo").getInt(null);
            assertEquals(face, data.getResourceId(i, 0));
            assertNotNull(activity.getDrawable(face));
        }
        data.recycle();
        assertNotNull(activity.getDrawable(R.drawable.card_back));
    }
}
