/*
 * Checks the text that ImageHelper produces under Robolectric: localized dates for the numbered
 * date styles, the numbered time styles and where their AM/PM marker goes, and the first six
 * entries of datePatterns. Each result is matched against a regex of its shape instead of an exact
 * value, because it depends on the current clock.
 */
package com.zenvifen.snaptimelite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    private final ImageHelper helper = new ImageHelper();

    @Test
    public void localizedDatesForJapaneseKoreanAndChinese() {
        // Styles 1 to 3 give month, day and a bracketed weekday: Japanese weekday kanji, Korean
        // weekday syllables, and for style 3 the Chinese 周 prefix.
        assertTrue(helper.formatDate(1).matches("\\d{1,2}月 \\d{1,2}日\\([月火水木金土日]\\)"));
        assertTrue(helper.formatDate(2).matches("\\d{1,2}월 \\d{1,2}일\\([월화수목금토일]\\)"));
        assertTrue(helper.formatDate(3).matches("\\d{1,2}月 \\d{1,2}日\\(周[一二三四五六日]\\)"));
        // Style 0 is checked under a US default locale, which gives a shape such as "Mon, Jan 5".
        Locale.setDefault(Locale.US);
        assertTrue(helper.formatDate(0).matches("[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d{1,2}"));
    }

    @Test
    public void timeFormatsAndMarkerPlace() {
        Locale.setDefault(Locale.US);
        assertTrue(helper.formatTime(1, 0).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertTrue(helper.formatTime(1, 1).matches("[AP]M \\d{1,2}:\\d\\d"));
        assertTrue(helper.formatTime(2, 0).matches("\\d\\d:\\d\\d"));
        assertTrue(helper.formatTime(3, 0).matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        assertTrue(helper.formatTime(4, 0).matches("\\d\\d:\\d\\d:\\d\\d"));
        // A style number outside 1 to 4 must give text as long as style 1's.
        assertEquals(helper.formatTime(1, 0).length(), helper.formatTime(9, 0).length());
    }

    @Test
    public void datePatternsOneToSix() {
        String[] shapes = { "\\d{4}-\\d\\d-\\d\\d", "\\d{4}:\\d\\d:\\d\\d", "\\d\\d/\\d\\d/\\d{4}", "\\d\\d/\\d\\d/\\d{4}",
                "\\d\\d\\.\\d\\d\\.\\d{4}", "\\d\\d\\.\\d\\d\\.\\d{4}" };
        for (int i = 0; i < shapes.length; i++) {
            // The shapes check only separators and digit counts, so the entries at indexes 2 and
            // 3, and at 4 and 5, pass the same regex whatever their field order.
            assertTrue(helper.formatWithPattern(helper.datePatterns[i]).matches(shapes[i]));
        }
    }
}
