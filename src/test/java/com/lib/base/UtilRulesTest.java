/*
 * Pins the rules of the base utilities: query building and parsing in ParamDecoder, suffix and
 * MIME matching in FileTypes and FileUtils, and dp-to-px rounding in ScreenUtils.
 */
package com.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.base.util.FileTypes;
import com.lib.base.util.FileUtils;
import com.lib.base.util.ParamDecoder;
import com.lib.base.util.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void paramDecoderAppendsAndParsesQueries() {
        assertTrue(ParamDecoder.isAbsoluteUrl("https://127.0.0.1:8080/app/x"));
        assertFalse(ParamDecoder.isAbsoluteUrl("/app/feature/recogWord"));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1 2");
        // The empty key is left out of the result.
        params.put("", "dropped");
        params.put("b", "x&y");
        String url = ParamDecoder.appendParams("http://h/p?z=0", params);
        // An existing query gets & and values are percent-encoded, space as %20 and & as %26;
        // without a query ? is used, and an empty map leaves the URL as it is.
        assertEquals("http://h/p?z=0&a=1%202&b=x%26y", url);
        assertEquals("http://h/p?a=1%202&b=x%26y", ParamDecoder.appendParams("http://h/p", params));
        assertEquals("http://h/p", ParamDecoder.appendParams("http://h/p", new HashMap<>()));

        // Values come back decoded even with a fragment on the end of the URL.
        HashMap<String, String> parsed = ParamDecoder.parseParams(url + "#frag");
        assertEquals("0", parsed.get("z"));
        assertEquals("1 2", parsed.get("a"));
        assertEquals("x&y", ParamDecoder.getParam(url, "b"));
        // A path with no query yields null for the parameter.
        assertNull(ParamDecoder.getParam("/route/path", "b"));
    }

    @Test
    public void fileTypesMatchByLowerCaseSuffixAndMime() {
        // Case is ignored and only the final suffix counts, so photo.jpg.txt is not an image.
        assertTrue(FileTypes.isWordFile("/sd/A.DOCX"));
        assertTrue(FileTypes.isAudioFile("rec.M4A"));
        assertFalse(FileTypes.isImageFile("photo.jpg.txt"));
        assertEquals(".pdf", FileTypes.getExtensionFromMimeType("application/pdf"));
        // not in the switch: found through FileUtils' table
        assertEquals(".png", FileTypes.getExtensionFromMimeType("image/png"));
        assertEquals("", FileTypes.getExtensionFromMimeType("application/x-unknown"));
        assertEquals(".mp3", FileUtils.getFileExtension("/a.b/song.mp3"));
        // The dot in the directory name is not taken as an extension.
        assertEquals("", FileUtils.getFileExtension("/a.b/song"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void screenUtilsScaleByDensity() {
        // xxhdpi is density 3: 24 dp gives 72 px, and 0.5 dp gives 1.5 px, which comes out as 2,
        // so fractions are rounded rather than dropped.
        assertEquals(72, ScreenUtils.dp2px(24));
        assertEquals(2, ScreenUtils.dpFloat2px(0.5f));
    }
}
