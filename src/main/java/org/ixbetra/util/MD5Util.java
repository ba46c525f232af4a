/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as lowercase hex.
 */
package org.ixbetra.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
    /**
     * The MD5 of the bytes as 32 lowercase hex digits.
     */
    public static String getMessageDigest(byte[] buffer)
    {
        try
        {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer))
            {
                // Masking gives 0 to 255, so byte -1 prints as ff. %02x pads, so 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e)
        {
            // Callers get null rather than an exception when MD5 is unavailable.
            return null;
        }
    }
}
