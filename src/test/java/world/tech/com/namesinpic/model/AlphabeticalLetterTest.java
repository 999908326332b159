package world.tech.com.namesinpic.model;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphabeticalLetterTest {

    private static List<AlphabeticalLetter> letters(String language) {
        return new AlphabeticalLetter(RuntimeEnvironment.getApplication(), language).getLettersList();
    }

    private static void assertIdsAndColours(List<AlphabeticalLetter> letters, int firstId) {
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < letters.size(); i++) {
            assertEquals(firstId + i, letters.get(i).id);
            colours.add(letters.get(i).alphabeticalLetterColor);
        }
        assertEquals(letters.size(), colours.size());
    }

    @Test
    public void englishInAnyCaseGivesTheLatinLettersFrom29() {
        List<AlphabeticalLetter> english = letters("EN");

        assertEquals(26, english.size());
        assertIdsAndColours(english, 29);
        assertEquals("A", english.get(0).alphabeticalLetter);
        assertEquals("Ay", english.get(0).alphabeticalLetterName);
        assertEquals("Z", english.get(25).alphabeticalLetter);
        assertEquals(54, english.get(25).id);
    }

    @Test
    public void anyOtherLanguageGivesTheArabicLettersFrom1() {
        List<AlphabeticalLetter> arabic = letters("fr");

        assertEquals(28, arabic.size());
        assertIdsAndColours(arabic, 1);
        assertEquals("ي", arabic.get(27).alphabeticalLetter);
        assertEquals("ياء", arabic.get(27).alphabeticalLetterName);
    }
}
