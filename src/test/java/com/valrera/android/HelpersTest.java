/*
 * Checks the SDK's small helpers directly: encrypted prefs and string crypto, number grouping that
 * follows the stored country, safe parsing and flooring, the same-day and rapid-call checks, and
 * the request signature. These need no game start.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrera.android.sdk.utils.Md5Utils;
import com.valrera.android.sdk.utils.UserInfoUtils;
import com.valrera.android.xsbusi.net.ApiClient;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.util.CryptoUtil;
import com.valrera.android.xsbusi.util.NumberUtil;

import org.junit.Test;

import java.util.Locale;

public class HelpersTest extends SdkTestBase {

    @Test
    public void prefsKeepValuesUnderEncryptedKeys() {
        PrefsHelper.putString2("AD_REVENUE", "0.25");
        assertEquals("0.25", PrefsHelper.getString2("AD_REVENUE", "0"));
        // The raw prefs map has no plain AD_REVENUE key, so values sit under encrypted key names.
        assertFalse(PrefsHelper.getPrefs().getAll().containsKey("AD_REVENUE"));
        assertEquals(null, PrefsHelper.getString2("MISSING", null));
        assertEquals("0", PrefsHelper.getString2("MISSING", "0"));
        assertEquals("secret", CryptoUtil.decrypt(CryptoUtil.encrypt("secret", "k"), "k"));
        // Input that is not Base64 decrypts to an empty string instead of throwing.
        assertEquals("", CryptoUtil.decrypt("not base64 !", "k"));
        assertEquals("", CryptoUtil.encrypt("", "k"));
    }

    @Test
    public void numbersGroupByCountryFloorAndParseSafely() {
        assertEquals("1,234,567", NumberUtil.groupThousands("1234567.9"));
        assertEquals("999", NumberUtil.groupThousands("999"));
        UserInfoUtils.putCountry("ID");
        // Once the country is set to ID, the same number is grouped with dots, so the separator
        // comes from the stored country.
        assertEquals("1.234.567", NumberUtil.groupThousands("1234567"));
        UserInfoUtils.changeAppLanguage();
        assertEquals("ID", Locale.getDefault().getCountry());
        // changeAppLanguage changed the JVM-wide default locale, so it is put back before the rest
        // of the test.
        Locale.setDefault(Locale.US);

        assertEquals(-2, NumberUtil.floorToInt(-1.5));
        assertEquals("12", NumberUtil.floorStringValue("12.9"));
        assertEquals("0", NumberUtil.floorStringValue("abc"));
        // A decimal string is not truncated: parseIntSafe returns 0 for "12.5".
        assertEquals(0, NumberUtil.parseIntSafe("12.5"));
        assertEquals(7, NumberUtil.parseIntSafe("7"));
        assertEquals(0.0, NumberUtil.parseDoubleSafe(null), 0);
        assertEquals(1.25, NumberUtil.roundToTwoDecimals(1.2549), 0);

        long day = 1_700_000_000_000L;
        assertTrue(NumberUtil.isSameDay(day, day + 1000));
        assertFalse(NumberUtil.isSameDay(day, day + 24 * 3600_000L));
        // lastCallTime is zeroed after every test, so the first call is not rapid and a second
        // call made at once is.
        assertFalse(NumberUtil.isRapidCall());
        assertTrue(NumberUtil.isRapidCall());
    }

    @Test
    public void signIsTheDigestOfTheSortedKeysAndValues() {
        // The signature digests the JSON keys in sorted order, each followed by its value, then
        // "timestamp" and the time: {"b":"x","a":2} at 5 gives a2bxtimestamp5.
        assertEquals(Md5Utils.md5("a2bxtimestamp5"), ApiClient.sign("{\"b\":\"x\",\"a\":2}", 5));
        assertEquals(32, Md5Utils.md5("").length());
        // Input that is not JSON gives a fixed string instead of a digest.
        assertEquals("wszbd", ApiClient.sign("not json", 5));
    }
}
