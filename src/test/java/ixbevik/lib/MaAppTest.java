/*
 * Tests MaApp's game loop, saved values, sounds, music and platform calls on the shared headless
 * backend. setUp gives each test a fresh recording screen, resets MaApp's static settings and
 * clears a preferences store. The tests then drive render by hand, setting fields such as
 * timeDiff, startCount and fpsCount to force catch-up, frame-rate and sleep cases. Audio checks
 * compare Headless.calls with the exact "path.method" sequence, and log checks read Headless.log.
 */
package ixbevik.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MaAppTest
{
    /**
     * This is the same list that Headless fills, so the assertions read what the audio proxies
     * recorded.
     */
    static List<String> calls = Headless.calls;
    
    /** Records each update as "frame:skipped" and each render as "render". **/
    static class Screen extends MaScreen
    {
        List<String> done = new ArrayList<String>();
        
        public void update(long frame, int skipped)
        {
            done.add(frame+":"+skipped);
        }
        
        public void render()
        {
            done.add("render");
        }
    }
    
    /** Saves and loads its number under varName+"n". **/
    static class Score implements MaSaveable
    {
        int n;
        
        Score(int n)
        {
            this.n = n;
        }
        
        public void save(Preferences p, String varName)
        {
            // Element keys carry a suffix, so element 0 of an array saved as "arr" ends up under
            // "arr:0n".
            p.putInteger(varName+"n", n);
        }
        
        public void load(Preferences p, String varName)
        {
            n = p.getInteger(varName+"n");
        }
    }
    
    /**
     * The null handler makes the platform calls fall back to their default answers.
     */
    MaApp app = new MaApp(null);
    Screen screen = new Screen();
    Preferences p;
    
    /**
     * MaApp keeps its settings and sound table in static fields, so each test puts them back to
     * known values.
     */
    @Before
    public void setUp()
    {
        Headless.start();
        app.screen = screen;
        MaApp.MAX_FPS = 60;
        MaApp.logThis = false;
        MaApp.mute = false;
        MaApp.system = null;
        MaApp.isSoundOn = true;
        MaApp.isMusicOn = true;
        MaApp.sounds.clear();
        // With this prefix, the sound settings are read from "ixbevikTestpref", as the music tests
        // below use.
        MaApp.prefix = "ixbevikTest";
        p = Gdx.app.getPreferences("ixbevikTestValues");
        p.clear();
    }
    
    @Test
    public void gameLoopUpdatesRendersCountsAndLogs()
    {
        app.render();
        assertEquals(Arrays.asList("0:0", "render"), screen.done);
        assertTrue(Headless.log.isEmpty());
        
        MaApp.logThis = true;
        // Moving startCount 1.5 s into the past closes the one-second window: lastFpsCount takes
        // 42, fpsCount restarts at 1 for this frame, "FPSLogger 42" is logged, and the frame ends
        // with a FINISH line counting one normal update.
        app.startCount = System.currentTimeMillis()-1500;
        app.fpsCount = 42;
        app.render();
        assertEquals(42, MaApp.lastFpsCount);
        assertEquals(1, app.fpsCount);
        assertTrue(Headless.log.toString(), Headless.log.contains("FPSLogger 42"));
        assertTrue(Headless.log.toString(), Headless.log.get(Headless.log.size()-1).matches("test FINISH: \\d+ms \\{NORMALUPDATE=1\\}"));
    }
    
    @Test
    public void gameLoopCatchesUpAfterSlowFramesUpToMaxFrameSkips()
    {
        // A frame 20 ms over its period is expected to add two catch-up updates after render, with
        // frame numbers 1 and 2 and skipped numbers 1 and 2.
        app.timeDiff = MaApp.FRAME_PERIOD+20;
        app.render();
        assertEquals(Arrays.asList("0:0", "render", "1:1", "2:2"), screen.done);
        
        screen.done.clear();
        // A full second behind still yields only five catch-up updates, so that is the cap; frame
        // numbers carry on from 3.
        app.timeDiff = 1000;
        app.render();
        assertEquals(Arrays.asList("3:0", "render", "4:1", "5:2", "6:3", "7:4", "8:5"), screen.done);
        
        screen.done.clear();
        // At 30 fps, every step is expected to run update twice with the same skipped value,
        // giving 9:0 and 10:0 before render and 11:1 and 12:1 after it.
        MaApp.MAX_FPS = 30;
        app.timeDiff = MaApp.FRAME_PERIOD+10;
        app.render();
        assertEquals(Arrays.asList("9:0", "10:0", "render", "11:1", "12:1"), screen.done);
    }
    
    @Test
    public void gameLoopSleepsOnlyWhenFramesComeTooFast()
    {
        MaApp.logThis = true;
        app.startCount = System.currentTimeMillis()-1500;
        // 66 frames counted in the closed second exceed MAX_FPS 60, so needsSleep is set for later
        // frames.
        app.fpsCount = 66;
        app.render();
        assertTrue(app.needsSleep);
        app.timeDiff = 0;
        long before = System.currentTimeMillis();
        app.render();
        // With no time spent, the frame sleeps about one period; the 1 ms allowance covers
        // millisecond rounding of the clock.
        assertTrue(System.currentTimeMillis()-before >= MaApp.FRAME_PERIOD-1);
        assertTrue(Headless.log.toString(), Headless.log.get(Headless.log.size()-1).contains("SLEEP=1"));
        
        app.startCount = System.currentTimeMillis()-1500;
        // Exactly 60 is not above the limit, so sleeping stops and sleepTime returns to 0.
        app.fpsCount = 60;
        app.render();
        assertFalse(app.needsSleep);
        assertEquals(0, app.sleepTime);
        assertFalse(Headless.log.get(Headless.log.size()-1).contains("SLEEP"));
    }
    
    @Test
    public void savedValuesRoundTripThroughEveryOverload()
    {
        MaApp.saveValue(p, "s", "x");
        MaApp.saveValue(p, "c", 'q');
        MaApp.saveValue(p, "b", true);
        MaApp.saveValue(p, "i", 7);
        MaApp.saveValue(p, "f", 1.5f);
        // The index "2" becomes part of the key, so this value does not overwrite the plain "s"
        // saved above.
        MaApp.saveValue(p, "s", "2", "y");
        MaApp.saveValue(p, "a", "2", new String[]{"u", "v"}, "String[]");
        MaApp.saveValue("String[][]", p, "g", new String[][]{{"1", "2"}, {"3"}});
        MaApp.saveValue(p, "h", new Score(9));
        
        assertEquals("x", MaApp.loadValue(p, "s", ""));
        assertEquals('q', MaApp.loadValue(p, "c", ' '));
        assertEquals(true, MaApp.loadValue(p, "b", false));
        assertEquals(7, MaApp.loadValue(p, "i", 0));
        assertEquals(1.5f, MaApp.loadValue(p, "f", 0f));
        assertEquals("y", MaApp.loadValue(p, "s", "2", ""));
        assertEquals("d", MaApp.loadValue(p, "none", "d"));
        assertArrayEquals(new String[]{"u", "v"}, (String[]) MaApp.loadValue(p, "a", "2", null, "String[]"));
        // The array's length is kept under the name, the index and "LEN", so "a" with index "2"
        // uses "a2LEN".
        assertEquals(2, p.getInteger("a2LEN"));
        assertArrayEquals(new String[][]{{"1", "2"}, {"3"}}, (String[][]) MaApp.loadValue("String[][]", p, "g", null));
        // Two-dimensional elements are keyed as name:row:column, so row 1, column 0 of "g" is
        // "g:1:0".
        assertEquals("3", p.getString("g:1:0"));
        Score score = new Score(0);
        score.load(p, "h");
        assertEquals(9, score.n);
    }
    
    @Test
    public void savedValuesKeepTheirRulesForNullsAndMissingKeys()
    {
        // The null element is counted in the length of 3, but its key is never written, so loading
        // it falls back to getInteger's default.
        MaApp.saveValue(p, "arr", new MaSaveable[]{new Score(1), null, new Score(3)});
        assertEquals(3, p.getInteger("arrLEN"));
        assertEquals(1, p.getInteger("arr:0n"));
        assertFalse(p.contains("arr:1n"));
        assertEquals(3, p.getInteger("arr:2n"));
        
        MaApp.saveValue("String[]", p, "n", null);
        MaApp.saveValue("String[][]", p, "nn", null);
        // A null array is stored as length -1 and loads as null, while a name that was never saved
        // loads as an empty array.
        assertEquals(-1, p.getInteger("nLEN"));
        assertNull(MaApp.loadValue("String[]", p, "n", null));
        assertNull(MaApp.loadValue("String[][]", p, "nn", null));
        assertEquals(0, ((String[]) MaApp.loadValue("String[]", p, "missing", null)).length);
        // Asking for "int[]" under the key saved as a null "String[]" also gives null.
        assertNull(MaApp.loadValue("int[]", p, "n", null));
        
        MaApp.saveValue("String[]", p, "e", new String[]{"x", null});
        assertFalse(p.contains("e:1"));
        // A null string element is skipped when saving and loads back as "", and a null row loads
        // back as an empty row.
        assertArrayEquals(new String[]{"x", ""}, (String[]) MaApp.loadValue("String[]", p, "e", null));
        MaApp.saveValue("String[][]", p, "r", new String[][]{null, {"z"}});
        assertArrayEquals(new String[][]{{}, {"z"}}, (String[][]) MaApp.loadValue("String[][]", p, "r", null));
        
        p.putString("c", "");
        // A stored empty string loads as a space instead of the given default 'a'.
        assertEquals(' ', MaApp.loadValue(p, "c", 'a'));
        MaApp.saveValue(p, "l", 5L);
        assertFalse(p.contains("l"));
        // The long overload writes no key, and loading it is expected to give 0 rather than the
        // default 5.
        assertEquals(0, MaApp.loadValue(p, "l", 5L));
    }
    
    @Test
    public void soundsLoadOncePlayStopAndDispose()
    {
        // Sounds are looked up as files under bin/audio, kept by file name, and recorded by the
        // path "audio/name".
        Gdx.files.local("bin/audio/a.ogg").writeString("", false);
        Gdx.files.local("bin/audio/b.ogg").writeString("", false);
        app.loadSounds();
        assertEquals(new HashSet<String>(Arrays.asList("a.ogg", "b.ogg")), MaApp.sounds.keySet());
        
        MaApp.playSound("a.ogg");
        MaApp.stopSound("a.ogg");
        MaApp.stopAllSounds();
        app.dispose();
        // stopAllSounds reaches every loaded sound, including b, which was never played, and
        // dispose also empties the table.
        assertTrue(calls.containsAll(Arrays.asList("audio/a.ogg.play", "audio/a.ogg.stop", "audio/b.ogg.stop", "audio/a.ogg.dispose", "audio/b.ogg.dispose")));
        assertTrue(MaApp.sounds.isEmpty());
    }
    
    @Test
    public void soundsFollowTheirRules()
    {
        Gdx.files.local("bin/audio/a.ogg").writeString("", false);
        app.loadSounds("nothing/");
        // Neither call puts a.ogg into the table here, including the one that names a folder that
        // does not exist.
        app.loadSounds();
        assertTrue(MaApp.sounds.isEmpty());
        
        MaApp.loadSound("a.ogg");
        MaApp.mute = true;
        MaApp.playSound("a.ogg");
        assertTrue(calls.isEmpty());
        // Mute silences only the one-argument playSound; the overload with a volume still plays.
        MaApp.playSound("a.ogg", 1f);
        assertEquals(Arrays.asList("audio/a.ogg.play"), calls);
        
        calls.clear();
        MaApp.isSoundOn = false;
        MaApp.playSound("a.ogg", 1f);
        MaApp.stopSound("a.ogg");
        // With sound off, playing and stopping record nothing at all.
        assertTrue(calls.isEmpty());
        
        MaApp.isSoundOn = true;
        MaApp.system = MaSystem.iOS;
        MaApp.loadSound("s.ogg");
        MaApp.playSound("s.ogg", 1f);
        // On iOS the ".ogg" name is stored and played as ".mp3".
        assertTrue(MaApp.sounds.containsKey("s.mp3"));
        assertEquals(Arrays.asList("audio/s.mp3.play"), calls);
    }
    
    @Test
    public void musicPlaysResumesStopsAndSwitches()
    {
        app.loadAndPlayMusic("m1.ogg");
        assertEquals("m1.ogg", app.playing);
        assertEquals(Arrays.asList("m1.ogg.setLooping", "m1.ogg.setVolume", "m1.ogg.play"), calls);
        
        calls.clear();
        app.setMusicVolume(0.5f);
        app.pause();
        app.resumeMusic();
        app.stopMusic();
        app.loadAndPlayMusic("m2.ogg");
        app.loadSoundMusic("s.ogg");
        // Pause stops the track and resumeMusic plays it again. Switching tracks stops and
        // disposes the old one before the new one loops. loadSoundMusic sets the volume and plays,
        // but does not loop.
        assertEquals(Arrays.asList("m1.ogg.setVolume", "m1.ogg.stop", "m1.ogg.play", "m1.ogg.stop",
            "m1.ogg.stop", "m1.ogg.dispose", "m2.ogg.setLooping", "m2.ogg.setVolume", "m2.ogg.play",
            "s.ogg.setVolume", "s.ogg.play"), calls);
    }
    
    @Test
    public void musicOffRemembersTheTrackAndVolumeUntilMusicIsOn()
    {
        app.loadAndPlayMusic("m1.ogg");
        calls.clear();
        MaApp.isMusicOn = false;
        MaApp.isSoundOn = false;
        app.loadAndPlayMusic("m3.ogg");
        app.setMusicVolume(0.3f);
        app.loadSoundMusic("s.ogg");
        // With music off, the new track's name and volume are still kept, but only the old track
        // is stopped and disposed, and nothing new plays.
        assertEquals(Arrays.asList("m1.ogg.stop", "m1.ogg.dispose"), calls);
        assertEquals("m3.ogg", app.playing);
        assertEquals(0.3f, app.musicvolume, 0f);
        
        Gdx.app.getPreferences("ixbevikTestpref").putBoolean("musicOn", true);
        app.reloadDefaultPrefs();
        // Turning music on through the settings starts the remembered m3 track at once, looping
        // and at the stored volume.
        assertEquals(Arrays.asList("m1.ogg.stop", "m1.ogg.dispose", "m3.ogg.setLooping", "m3.ogg.setVolume", "m3.ogg.play"), calls);
    }
    
    @Test
    public void soundSettingsComeFromPrefsAndStartOrStopMusic()
    {
        Preferences settings = Gdx.app.getPreferences("ixbevikTestpref");
        app.loadAndPlayMusic("m.ogg");
        calls.clear();
        
        settings.putBoolean("soundOn", false);
        settings.putBoolean("musicOn", false);
        app.reloadDefaultPrefs();
        assertFalse(MaApp.isSoundOn);
        assertFalse(MaApp.isMusicOn);
        assertEquals(Arrays.asList("m.ogg.stop"), calls);
        
        settings.putBoolean("musicOn", true);
        app.reloadDefaultPrefs();
        // Reloading twice with music on gives a single play, so turning music on only starts a
        // track that is not already playing.
        app.reloadDefaultPrefs();
        assertTrue(MaApp.isMusicOn);
        assertEquals(Arrays.asList("m.ogg.stop", "m.ogg.play"), calls);
    }
    
    @Test
    public void platformCallsGoToTheHandlerOrAnswerDefaults()
    {
        final List<String> asked = new ArrayList<String>();
        MaApp withHandler = new MaApp(new IActivityHandler()
        {
            public void openUrl(String url)
            {
                asked.add(url);
            }
            
            public void order(String tail)
            {
                asked.add(tail);
            }
            
            public int getIAnswer()
            {
                return 3;
            }
            
            public float getFAnswer()
            {
                return 0.5f;
            }
            
            public String getSAnswer()
            {
                return "yes";
            }
        });
        withHandler.openUrl("http://localhost/");
        withHandler.order("gold");
        assertEquals(Arrays.asList("http://localhost/", "gold"), asked);
        assertEquals(3, withHandler.getIAnswer());
        assertEquals(0.5f, withHandler.getFAnswer(), 0f);
        assertEquals("yes", withHandler.getSAnswer());
        
        app.openUrl("http://localhost/");
        app.order("gold");
        // Without a handler, openUrl and order do nothing that can be seen, and the answers are
        // -1, -1f and "".
        assertEquals(-1, app.getIAnswer());
        assertEquals(-1f, app.getFAnswer(), 0f);
        assertEquals("", app.getSAnswer());
    }
    
    @Test
    public void helpers()
    {
        boolean[] seen = new boolean[3];
        for(int i=0;i<300;i++)
        {
            // An index of 3 would throw, so the upper bound is exclusive, and 300 draws are
            // expected to reach 0, 1 and 2.
            seen[MaApp.rand(0, 3)] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true}, seen);
        assertEquals(System.currentTimeMillis()/1000L, MaApp.getUnixtime(), 1);
        
        app.width = 500;
        app.px = 50;
        app.realwi = 200;
        // The expected 20 equals 10 × (500 − 2 × 50) / 200, which is the width left after a margin
        // on each side, divided by the layout width.
        assertEquals(20f, app.calculateDimension(10), 0.001f);
    }
}
