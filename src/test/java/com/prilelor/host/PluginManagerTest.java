/*
 * Robolectric tests of DcPluginManager.loadPlugin. They cover which apk it picks: an update path
 * stored in shared preferences, or else SDK_6.1.1.7.apk in the app's plugin directory. They also
 * check that the result's Resources and class loader see both plugin and host, that an update's
 * native libraries are extracted, and that null comes back when no apk can be had.
 */
package com.prilelor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.prilelor.plugin.manager.DcPluginManager;
import com.prilelor.plugin.model.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In the host package com.prilelor.host, so that the plug-in's class loader must hand this class over from the host.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // sInstance is cleared before each test, so getInstance builds a manager bound to that
        // test's Context instead of reusing one from an earlier test.
        Field instance = DcPluginManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void setUpdatePath(String path) {
        // commit writes synchronously, so the value is in place before loadPlugin reads it.
        context.getSharedPreferences("prilelorUpdate", Context.MODE_PRIVATE).edit().putString("sdkver", path).commit();
    }

    private String bundledPath() {
        return new File(context.getDir("plugin", Context.MODE_PRIVATE), "SDK_6.1.1.7.apk").getAbsolutePath();
    }

    @Test
    public void loadsBundledPlugin() throws Exception {
        Plugin plugin = DcPluginManager.getInstance(context).loadPlugin();
        assertEquals(bundledPath(), plugin.getPluginPath());
        Resources resources = plugin.getResources();
        // One Resources answers both the plugin's own plugin_name and the host's app_name.
        assertEquals("SDK 6.1.1.7", resources.getString(resources.getIdentifier("plugin_name", "string", "com.prilelor.sdk")));
        assertEquals("Prilelor SDK", resources.getString(resources.getIdentifier("app_name", "string", context.getPackageName())));
        // assertSame shows the loader handed back the host's Class instead of defining a second
        // copy.
        assertSame(PluginManagerTest.class, plugin.getClassLoader().loadClass(PluginManagerTest.class.getName()));
    }

    @Test
    public void loadsUpdateApkAndReleasesItsLibraries() throws Exception {
        File apk = new File(context.getCacheDir(), "update/SDK_6.1.1.8.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only the first supported ABI is used, which is the one extraction tries first.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so"));
            zip.write("ELF".getBytes());
        }
        setUpdatePath(apk.getPath());
        assertEquals(apk.getPath(), DcPluginManager.getInstance(context).loadPlugin().getPluginPath());
        // Libraries land in a lib folder beside the update apk, named without the lib/<abi>/
        // prefix.
        assertEquals("ELF", new String(Files.readAllBytes(new File(apk.getParentFile(), "lib/libgame.so").toPath())));
    }

    @Test
    public void missingUpdateApkFallsBackToBundledOne() {
        // The stored path names a file that was never created.
        setUpdatePath(new File(context.getCacheDir(), "gone.apk").getPath());
        assertEquals(bundledPath(), DcPluginManager.getInstance(context).loadPlugin().getPluginPath());
    }

    @Test
    public void noUpdateAndNoAssetGivesNull() {
        // An empty AssetManager means no bundled apk can be found either.
        Context noAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertNull(DcPluginManager.getInstance(noAssets).loadPlugin());
    }

    @Test
    public void assetThatCannotBeCopiedGivesNull() throws Exception {
        final File notADir = new File(context.getCacheDir(), "not-a-dir");
        notADir.createNewFile();
        // getDir returns a path under an ordinary file, so no directory can be created there and
        // the bundled apk cannot be copied out.
        Context unwritable = new ContextWrapper(context) {
            @Override
            public File getDir(String name, int mode) {
                return new File(notADir, name);
            }
        };
        assertNull(DcPluginManager.getInstance(unwritable).loadPlugin());
    }
}
