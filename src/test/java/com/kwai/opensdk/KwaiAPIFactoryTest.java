/*
 * Checks the factory's static lifecycle and the capability queries of the API object it returns,
 * using Robolectric's shadow package manager. The first test clears the static context so that
 * creating an API before init can be seen to fail. It then checks that a later init hands back the
 * game token given to onGetGameToken. The other tests install a package through install and check
 * that support for APP login follows the level stored in its meta-data.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.login.KwaiLoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KwaiAPIFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createNeedsInitAndInitRestoresSavedToken() throws Exception {
        // Clears the private static context by reflection, so the failure check does not depend on
        // an init left behind by an earlier test in the same run.
        Field context = KwaiAPIFactory.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
        try {
            KwaiAPIFactory.createKwaiAPI();
            fail("created before init");
        } catch (IllegalStateException expected) {
        }
        KwaiAPIFactory.init(app, "app1", true, true, null);
        assertNotNull(KwaiAPIFactory.createKwaiAPI());
        KwaiAPIFactory.onGetGameToken(new GameToken("g1", "t1", "s1", true, false, false));

        // Calling init again, rather than reading the token straight away, shows that init brings
        // back the token passed to onGetGameToken, along with its tourist state.
        KwaiAPIFactory.init(app, "app1", true, true, null);
        GameToken restored = KwaiAPIFactory.getGameToken();
        assertEquals("g1", restored.getGameId());
        assertEquals("t1", restored.getGameToken());
        assertTrue(KwaiAPIFactory.isTouristLogin());
    }

    @Test
    public void platformAppAbsentOnlyH5Supported() {
        // With no package installed, the level reads 0 and only H5 login is supported.
        IKwaiAPI api = KwaiAPIFactory.createKwaiAPI();
        assertEquals("1.3.6", api.getSdkVersion());
        assertFalse(api.isKwaiAppInstalled());
        assertFalse(api.isKwaiAppSupportAPI());
        assertEquals(0, api.getKwaiAppSupportAPILevel());
        assertFalse(api.isSupportAPI(KwaiLoginType.APP));
        assertTrue(api.isSupportAPI(KwaiLoginType.H5));
    }

    @Test
    public void platformAppSupportsApiFromLevelTwo() {
        IKwaiAPI api = KwaiAPIFactory.createKwaiAPI();
        // Level 1 is enough for the app to count as installed but not for APP login; level 2 is
        // the first level that enables it.
        install(1);
        assertTrue(api.isKwaiAppInstalled());
        assertFalse(api.isSupportAPI(KwaiLoginType.APP));
        install(2);
        assertEquals(2, api.getKwaiAppSupportAPILevel());
        assertTrue(api.isSupportAPI(KwaiLoginType.APP));
        // no signing certificate is known: the app is never taken as genuine
        assertFalse(KwaiAPIFactory.validateApp());
    }

    private void install(int level) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.smile.gifmaker";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The level goes into application meta-data under the key the API reads; each call
        // registers the package again with the new level.
        info.applicationInfo.metaData.putInt("kwai_opensdk_api_level", level);
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
