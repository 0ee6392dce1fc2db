/*
 * Runs a small game on the headless backend for about two seconds, then logs its frame rate and
 * update count and exits. Along the way it plays music and sounds and shows a few localized
 * strings. It also stores its update count in preferences, so each run can log the count saved by
 * the run before it. The locale and prefix must be set in main before the application is built.
 */
package ixbevik.example;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import ixbevik.hermes.Hermes;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaScreen;

/**
 * A small game and its desktop launcher: run from example/ with the language as its argument.
 */
public class Example extends MaApp
{
    Hermes hermes = new Hermes();
    int updates=0;
    long started=0;
    boolean exiting=false;
    
    public Example()
    {
        // Passes no activity handler, so platform calls answer with MaApp's defaults.
        super(null);
    }
    
    public static void main(String[] args)
    {
        // Set before the application starts, so that create sees the chosen language.
        if(args.length>0) locale = args[0];
        // Preferences are read under this prefix followed by "pref", so the prefix has to be in
        // place before create runs.
        prefix = "ixbevikexample";
        new HeadlessApplication(new Example());
    }
    
    @Override
    public void create()
    {
        reloadDefaultPrefs();
        loadSounds();
        // Strings are only loaded when script or locale files exist; "unknown" has no entry, so gl
        // returns the key itself.
        if(Hermes.isPresent())
        {
            hermes.init();
            Gdx.app.log("test", hermes.gl("title")+" | "+hermes.gl("start")+" | "+hermes.gl("quit")+" | "+hermes.gl("unknown"));
        }
        screen = new MaScreen()
        {
            public void update(long frame, int skipped)
            {
                updates++;
            }
            
            public void render()
            {
            }
        };
        loadAndPlayMusic("music/theme.ogg");
        playSound("click.ogg");
        playSound("missing.ogg");
        started = System.currentTimeMillis();
    }
    
    @Override
    public void render()
    {
        super.render();
        // The exiting flag keeps this block to a single pass if render runs again before the
        // application stops.
        if(!exiting && System.currentTimeMillis()-started>2000)
        {
            exiting = true;
            Gdx.app.log("test", "fps: "+lastFpsCount+", updates: "+updates);
            Preferences p = Gdx.app.getPreferences(prefix + "pref");
            // On a first run nothing is stored, so this logs the default -1.
            Gdx.app.log("test", "updates saved by the previous run: "+loadValue(p, "updates", -1));
            saveValue(p, "updates", updates);
            // Without flush, the saved count is not written out for the next run.
            p.flush();
            Gdx.app.exit();
        }
    }
}
