/*
 * Checks how Hermes finds and reads its string files on the headless backend. Each test starts
 * with no "hermes" or "locale" directory and with English as the locale. isPresent is true once a
 * script or any locale file exists, and localeOnly is true when there are locale files but no
 * script. init lays the current language's lines over the English ones. loadLocaleLine takes a key
 * and a value split at the first pipe, trims both and drops lines that give no value.
 */
package ixbevik.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Before;
import org.junit.Test;

import ixbevik.lib.Headless;
import ixbevik.lib.MaApp;

public class HermesTest
{
    Hermes hermes = new Hermes();
    
    @Before
    public void setUp()
    {
        Headless.start();
        MaApp.locale = "en";
        // Removing both directories makes isPresent start out false in every test.
        Gdx.files.local("hermes").deleteDirectory();
        Gdx.files.local("locale").deleteDirectory();
    }
    
    static void write(String path, String text)
    {
        Gdx.files.local(path).writeString(text, false, "UTF-8");
    }
    
    @Test
    public void isPresentFindsScriptOrLocaleFiles()
    {
        assertFalse(Hermes.isPresent());
        assertFalse(Hermes.localeOnly);
        
        MaApp.locale = "pl";
        write("locale/global.pl", "a|b");
        // With only a Polish file present and the locale set to Polish, Hermes counts as present
        // with locale files alone.
        assertTrue(Hermes.isPresent());
        assertTrue(Hermes.localeOnly);
        
        write("locale/global.en", "a|b");
        Gdx.files.local("locale/global.pl").delete();
        // The English file alone still counts while the locale is Polish, so English serves as the
        // fallback.
        assertTrue(Hermes.isPresent());
        assertTrue(Hermes.localeOnly);
        
        write("hermes/global.hermes", "");
        assertTrue(Hermes.isPresent());
        // Once the script exists, localeOnly turns false even though locale files are still there.
        assertFalse(Hermes.localeOnly);
    }
    
    @Test
    public void initPutsTheCurrentLocaleOverEnglish()
    {
        write("locale/global.en", "title|Title\r\nquit|Quit\r\nhelp|Help\r\n");
        write("locale/global.pl", "title|Tytuł\nquit|\n");
        MaApp.locale = "pl";
        hermes.init();
        // The Polish "quit|" line has no value, so English "Quit" stays; "help" exists only in
        // English; the \r\n and \n line ends both parse.
        assertEquals("Tytuł", hermes.gl("title"));
        assertEquals("Quit", hermes.gl("quit"));
        assertEquals("Help", hermes.gl("help"));
        assertEquals("unknown", hermes.gl("unknown"));
    }
    
    @Test
    public void localeLinesFollowTheirRules()
    {
        hermes.loadLocaleLine("a|b|c");
        hermes.loadLocaleLine("e| ");
        hermes.loadLocaleLine("nopipe");
        hermes.loadLocaleLine(" k | v \r");
        assertEquals("b", hermes.gl("a"));
        assertEquals("e", hermes.gl("e"));
        assertEquals("v", hermes.gl("k"));
        // Only "a" and "k" are stored: the third field of "a|b|c" is dropped, the blank value and
        // the line without a pipe add nothing, and " k | v \r" is trimmed to k and v; gl("e")
        // gives "e" because unknown keys fall back to themselves.
        assertEquals(2, hermes.locale.size());
    }
}
