/*
 * Checks that PackageUtil.getSign gives the lowercase hex MD5 of a package's first signing
 * certificate, and an empty string when the package name is null, empty or not installed.
 */
package org.ixbetra.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.cocos2dx.lib.Example;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {
    @Test
    public void signIsMd5OfFirstSignatureOrEmpty() throws Exception {
        Context app = Example.startApp().get();
        byte[] cert = { 0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x01, 0x00 };
        // Two signatures are installed so that the expected value, built from the first alone,
        // shows that later ones are ignored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(cert), new Signature(new byte[] { 1 }) };
        // The format %032x pads to 32 hex digits because BigInteger drops leading zeros, and
        // signum 1 keeps the digest positive.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
        assertEquals(md5, PackageUtil.getSign(app, app.getPackageName()));
        assertEquals("", PackageUtil.getSign(app, null));
        assertEquals("", PackageUtil.getSign(app, ""));
        assertEquals("", PackageUtil.getSign(app, "unknown.package"));
    }
}
