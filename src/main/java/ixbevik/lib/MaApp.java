/*
 * Application base that runs a paced game loop over the current screen and manages sound effects,
 * looping music and typed preference storage. render counts frames over one-second windows, sleeps
 * out the rest of each frame period only when the measured rate calls for it, and runs extra
 * screen updates to catch up after slow frames. Sound effects live in a static name-to-Sound map
 * filled by loadSound and read by playSound and stopSound, with .ogg names swapped to .mp3 on iOS
 * at both ends so the keys match. Music follows the playing path: loadAndPlayMusic sets it and
 * resumeMusic creates and starts the stream from it.
 */
package ixbevik.lib;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public class MaApp extends MaAppEssential {

	static FPSLogger fps=new FPSLogger();
	public static boolean logThis=false;
	
	public MaApp(IActivityHandler handler)
	{
	    this.handler = handler; 
	}
	
	/**
	 * Returns an int from min up to but not including max when max exceeds min; for rand(2,5) the
	 * product lies in [2,5) and the cast truncates it to 2, 3 or 4.
	 */
	public static int rand(int min, int max)
	{
	    return (int)(Math.random()*(max-min)+min);
	}
	
	public static int lastFpsCount=0; 
	
	int maxFpsCount=0; 
	
    /**
     * Converts density-independent units to pixels with the platform density, then scales by
     * (width - 2*px)/realwi; for dp 10 at density 2 with width 1000, px 100 and realwi 800 this
     * gives 20 * 1.0 = 20.
     */
    public float calculateDimension(float dp) 
    {
        float pixels = dp * Gdx.graphics.getDensity(); 
        
        float scale = (width - px*2f)/realwi;
        
        return pixels*scale;
    }

	
  public static String prefix = "";
  
  /**
   * The suffixed overloads only append suffix to varName, so ("item", "A") and ("itemA", "")
   * address the same key.
   */
  public static void saveValue(Preferences p, String varName, String suffix, Object value) 
  {
      saveValue(p, varName + suffix, value);
  }
  
  public static Object loadValue(Preferences p, String varName, String suffix, Object defaultValue)
  {
      return loadValue(p, varName + suffix, defaultValue);
  }
  
  public static void saveValue(Preferences p, String varName, String suffix, Object value, String clazz) 
  {
      saveValue(clazz, p, varName + suffix, value);
  }
  
  public static Object loadValue(Preferences p, String varName, String suffix, Object defaultValue, String clazz)
  {
      return loadValue(clazz,p, varName + suffix, defaultValue);
  }
  
    /**
     * Arrays are stored as a varName+"LEN" integer, with -1 meaning null, plus one entry per
     * element under varName+":"+i; null elements write no key. A String[][] nests this, so row 2
     * of "grid" keeps its length at grid:2LEN and its cells at grid:2:0, grid:2:1 and so on. Any
     * other clazz stores nothing.
     */
    public static void saveValue(String clazz, Preferences p, String varName,Object value) 
    {
        if(clazz.equals("String[][]")) 
        { 
            if(value==null) 
            {
                p.putInteger(varName + "LEN", -1); 
            }
            else
            {
                String[][] array = (String[][]) value;
                p.putInteger(varName + "LEN", array.length); 
    
                for (int i = 0; i < array.length; i++) 
                {
                    if (array[i] != null) 
                    {
                        saveValue("String[]",p, varName + ":" + i, array[i]);
                    }
                }
            }
        } else if (clazz.equals("String[]")) 
            {
                if(value==null) 
                {
                    p.putInteger(varName + "LEN", -1); 
                } 
                else
                {
                    String[] array = (String[]) value;
                    p.putInteger(varName + "LEN", array.length); 
        
                    for (int i = 0; i < array.length; i++) 
                    {
                        if (array[i] != null) 
                        {
                            saveValue(p, varName + ":" + i, array[i]);
                        }
                    }
                }
            }
    }
    
  
    /**
     * Reads the layout that saveValue writes for the same clazz; libGDX getInteger returns 0 for a
     * missing key, so an absent LEN key yields an empty array rather than null, and a row that was
     * null when saved comes back as a zero-length row. Any other clazz returns null.
     */
    public static Object loadValue(String clazz, Preferences p, String varName, Object defaultValue) 
    {
      Object array = null;
      if(clazz.equals("String[][]")) 
      { 
          
            int length = p.getInteger(varName + "LEN"); 
            if(length==-1) return null; 

            array = new String[length][];
            String[] defaultRow = {""};

            for (int i = 0; i < ((String[][])array).length; i++) 
            {
                ((String[][])array)[i] = (String[]) loadValue("String[]",p, varName + ":" + i, defaultRow);
            }
      }
      else if (clazz.equals("String[]")) 
      {
            int length = p.getInteger(varName + "LEN"); 
            if(length==-1) return null; 

            array = new String[length];
      
            // Element keys that were never written, as for null entries, read back as the empty
            // string.
            for (int i = 0; i < ((String[])array).length; i++) 
            {
                ((String[])array)[i] = p.getString(varName + ":" + i, "");
            }
      }
      return array;
    }
    
    
  /**
   * Dispatches on the runtime type of value: a Character is stored as a one-character string, a
   * MaSaveable writes its own keys under varName, and a MaSaveable[] uses the same LEN and :i
   * layout as the string arrays. A null or any other type writes nothing.
   */
  public static void saveValue(Preferences p, String varName, Object value) 
  {
        if (value instanceof String) 
        {
            p.putString(varName, (String) value);
        } 
        else if (value instanceof Character) 
        {
            p.putString(varName, ((Character) value) + "");
        } 
        else if (value instanceof Boolean) 
        {
            p.putBoolean(varName, (Boolean) value);
        } 
        else if (value instanceof Integer) 
        {
            p.putInteger(varName, (Integer) value);
        } 
        else if (value instanceof Float) 
        {
            p.putFloat(varName, (Float) value);
        } 
        else if (value instanceof MaSaveable) 
        {
            MaSaveable val = (MaSaveable) value;
            val.save(p, varName);
        } 
        else if (value instanceof MaSaveable[]) 
        {
            MaSaveable[] array = (MaSaveable[]) value;
            p.putInteger(varName + "LEN", array.length);

            for (int i = 0; i < array.length; i++) 
            {
                if (array[i] != null) 
                {
                      array[i].save(p, varName + ":" + i);
                }
            }
            
        }
        
  }

  /**
   * The stored type is chosen from defaultValue, so loadValue(p, "score", 5) reads an integer and
   * returns it boxed; a default of any other type, MaSaveable included, returns Integer 0 without
   * reading.
   */
  public static Object loadValue(Preferences p, String varName, Object defaultValue) 
  {
      
      Object result = null; 
      
      if (defaultValue instanceof String) 
      {
          result = p.getString(varName, (String) defaultValue);
      } else if (defaultValue instanceof Character) 
      {
          // A missing key reads as a single space and an empty stored string also becomes a space,
          // so this branch returns a Character in every case.
          String buf = p.getString(varName, " ");
          if(buf.length()==0) result = ' ';
          else result = buf.charAt(0); 
      } 
      else if (defaultValue instanceof Boolean) 
      {
          result = p.getBoolean(varName, (Boolean) defaultValue);
      } 
      else if (defaultValue instanceof Integer) 
      {
          result = p.getInteger(varName, (Integer) defaultValue);
      } 
      else if (defaultValue instanceof Float) 
      {
          result = p.getFloat(varName, (Float) defaultValue);
      } 
      else
      {
          result = 0;
      }
      
      return result;
  }

	public void loadSounds()
	{
	    loadSounds(""); 
	}
	
	boolean soundsLoaded=false; 
	
	/**
	 * The soundsLoaded flag lets this run once per instance, so a later call with a different
	 * subdir loads nothing. Each sound is registered under subdir plus the file name, which is the
	 * name playSound expects.
	 */
	public void loadSounds(String subdir)
	{
	    
	    if(!soundsLoaded)
	    {
	        soundsLoaded = true; 
	        
    		FileHandle[] files;
    		// Android and iOS list the internal audio folder directly; other platforms list it
    		// under ./bin.
    		if (Gdx.app.getType() == Application.ApplicationType.Android || system == MaSystem.iOS) 
    		{
    			files = Gdx.files.internal("audio/"+subdir).list();
    		} 
    		else 
    		{
    			files = Gdx.files.internal("./bin/audio/"+subdir).list();
    		}
    		for (FileHandle file : files) 
    		{
                Gdx.app.log("test", ":"+ subdir+file.name());
    			loadSound(subdir+file.name());
    		}
	    }
	    
	}
    public String playing="";
    public float musicvolume = 1.0f;
    
	/**
	 * Reads both flags from the preferences named prefix+"pref", each defaulting to true, and
	 * touches music only when its flag changes: off to on resumes it, on to off stops it.
	 */
	public void reloadDefaultPrefs()
	{
        Preferences p = Gdx.app.getPreferences(prefix + "pref");

        isSoundOn = p.getBoolean("soundOn", true);
        boolean was=isMusicOn; 
        isMusicOn = p.getBoolean("musicOn", true);
        if(!was && isMusicOn) resumeMusic();
        else
        if(was && !isMusicOn)
        {
            stopMusic();
        }

	}
	public Music music;
	public Music music2;

	public static long getUnixtime() 
	{
		return System.currentTimeMillis()/1000L;
	}
	
	protected IActivityHandler handler;

	@Override
	public void create() 
	{
	}
    
	/**
	 * Copies the cached sounds into an array, disposes them from last to first and empties the
	 * shared static map, then disposes both music streams.
	 */
	@Override
	public void dispose() 
	{
	    if(sounds!=null && sounds.size()>0)
	    {
	        int max = sounds.size()+1;
	        Sound sound[] = new Sound[max];
	        int i=0;
	        for(Sound s : sounds.values())
	        {
	            if(i<max) sound[i++] = s; 
	        }
    		for (int j=sounds.size()-1;j>=0;j--) 
    		{
    		    if(!(sound[j] == null || j<0))
    		    sound[j].dispose();
    		}
    		sounds.clear(); 
	    }
	    if(music!=null) music.dispose();
	    if(music2!=null) music2.dispose();
    }

	@Override
	public void pause() 
	{
		// Pausing stops the main music; resume leaves it stopped until resumeMusic or
		// loadAndPlayMusic runs.
		stopMusic(); 
	}

	public static int MAX_FPS=60;
	public static int MAX_FRAME_SKIPS=5;
	/**
	 * Integer division gives 16 ms at 60 FPS and 33 ms at 30; the value is computed once when the
	 * class loads and is not recomputed if MAX_FPS changes later.
	 */
	public static int FRAME_PERIOD = 1000 / MAX_FPS; 
	
	public long beginTime;		// the time when the cycle begun
	public int framesSkipped;	// number of frames being skipped 
	public long sleepTime;
	public long timeDiff;
	
	protected MaScreen screen;
	protected boolean isInitialized=false;
	protected long frame=0;
	
	long startCount=0;
	public int fpsCount=0;
	
	boolean needsSleep=false;
	
	public static Texture.TextureFilter defaultFilter = Texture.TextureFilter.Linear; 
	
	/**
	 * Runs one paced frame, so screen must be set before the first call; the sleep or catch-up
	 * decision here is based on how long the previous frame took.
	 */
	@Override
	public void render() 
	{
	    TimeLogger.timeStart();
	    
        beginTime = System.currentTimeMillis();        
	    if(startCount==0)
	    {
	        startCount = beginTime;
	    }
	    else if(beginTime-startCount>1000)
	    {
	        // Once more than a second has passed, that window's frame count becomes lastFpsCount
	        // and the count starts again.
	        startCount=beginTime;
	        lastFpsCount=fpsCount;
	        if(logThis)
            {
	            
                if(needsSleep)
                Gdx.app.log("FPSLogger","ns:"+fpsCount);
                else
                Gdx.app.log("FPSLogger",""+fpsCount);
                
                fps.log();
	        }
	        
	        //!! LOW FPS PROBLEMS - GLOBAL COMPENSATION
	        if(MAX_FPS==60)
	        {
    	        if(fpsCount>MAX_FPS+5)
    	        needsSleep=true;
    	        else 
                if(fpsCount<=MAX_FPS)
                needsSleep=false;
	        }
	        else
	        {
	            needsSleep=true;
	        }
	        
	        
	        fpsCount=0;
	        
        }
	    fpsCount++;
	    framesSkipped=0;
	    
        // timeDiff still holds the previous frame's duration here, so with a 16 ms period and a 10
        // ms previous frame the sleep is 6 ms; on the first frame timeDiff is 0.
        sleepTime = FRAME_PERIOD - timeDiff;
        
        // The second argument of update is 0 for the regular update and the catch-up count in the
        // loop below.
        if(MAX_FPS==30)
        {
            //TWO UPDATES IN ONE FRAME
            screen.update(frame++,0);
            screen.update(frame++,0);
            TimeLogger.gatherEventCount("30FRAMES");
        }
        else
        {
            screen.update(frame++,0);
            TimeLogger.gatherEventCount("NORMALUPDATE");
        }
        
	    screen.render();
	    
	    timeDiff = System.currentTimeMillis() - beginTime;

        if (sleepTime > 0) 
        {
            
        	if(needsSleep)
        	{
    			try 
    			{
    				Thread.sleep(sleepTime);
    				TimeLogger.gatherEventCount("SLEEP");
    			} 
    			catch (InterruptedException ex) { }
    		}
        	else
        	{
        		// Zeroing a positive remainder when sleeping is off keeps the catch-up loop below
        		// from running.
        		sleepTime=0;
        	}
			
        }
                
        // A negative remainder means the last frame overran; each extra update adds one period, so
        // a 40 ms frame at 16 ms goes -24, then -8, then 8, running two catch-up updates, with at
        // most MAX_FRAME_SKIPS per call.
        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) 
        {
            if(MAX_FPS==30)
            {
                //TWO UPDATES IN ONE FRAME
                screen.update(frame++, framesSkipped+1);
                screen.update(frame++, framesSkipped+1);
            }
            else
            {
                screen.update(frame++, framesSkipped+1);
            }

            sleepTime += FRAME_PERIOD;
            framesSkipped++;
        }
        TimeLogger.timeLog("FINISH");
       
	}
	

	@Override
	public void resize(int width, int height) 
	{
	}

	@Override
	public void resume() 
	{
	}
	
	
	public String gl(String t)
	{
		if(locale.equals("pl"))
		{
		    
		}
		return t;
	}
	
	/**
	 * Platform requests go to the handler and are silently dropped when it is null.
	 */
	public void openUrl(String url)
	{
	    if(handler!=null)handler.openUrl(url); 
	}
	
	public void order(String tail)
	{
	    if(handler!=null)
	    handler.order(tail); 
	}
	/**
	 * Without a handler the answer getters return -1, or the empty string in the case of
	 * getSAnswer.
	 */
	public int getIAnswer()
	{
	    if(handler!=null) return handler.getIAnswer(); 
	    else return -1; 
	}
	public float getFAnswer()
	{
	    if(handler!=null) return handler.getFAnswer(); 
	    else return -1; 
	}
	public String getSAnswer()
	{
	    if(handler!=null) return handler.getSAnswer(); 
	    else return ""; 
	}
	
	public static boolean isMusicOn;
	public static boolean isSoundOn;
	
	public void stopMusic()
	{
        Gdx.app.log("test","stopMusic");
	    if(music!=null)
	    {
            Gdx.app.log("test","stopMusic2");
	        music.stop();
	    }
	}
	
	/**
	 * The new volume applies at once only to loaded music while music is on; otherwise it is kept
	 * for when resumeMusic creates the stream.
	 */
	public void setMusicVolume(float newvalue)
	{
	    musicvolume = newvalue; 
	    if(isMusicOn && music!=null)music.setVolume(musicvolume);
	}
	
    public static HashMap<String,Sound> sounds = new HashMap<String, Sound>();
    
    public static void stopAllSounds()
    {
        for(String s : sounds.keySet())
        {
            stopSound(s);
        }
    }
    
    public static boolean mute=false; 
	/**
	 * Nothing plays while mute is set; otherwise the sound plays at full volume.
	 */
	public static void playSound(String filename)
	{
	    if(!mute)playSound(filename,1.0f);
	}
	
	/**
	 * The .ogg to .mp3 swap on iOS matches the key that loadSound stored; sounds play only while
	 * isSoundOn is true, and names never loaded are logged instead.
	 */
	public static void playSound(String filename, float volume)
	{
	    String fn=filename;
	    if(system == MaSystem.iOS) fn = fn.replace(".ogg", ".mp3");
	    if(isSoundOn)
	    {
    		if(sounds.containsKey(fn))
    		{
    		    sounds.get(fn).play(volume);
    		}
    		else
    		{
                Gdx.app.log("test","No sound:"+fn);
    		}
	    }
	}
	
	/**
	 * Stopping also requires isSoundOn, so sounds still playing when it is switched off are not
	 * stopped here.
	 */
	public static void stopSound(String filename)
	{
	    String fn=filename;
	    if(system == MaSystem.iOS) fn = fn.replace(".ogg", ".mp3");
	    if(isSoundOn)
	    {
    		if(sounds.containsKey(fn))
    		{
    		    sounds.get(fn).stop();
    		}
	    }
	}
	
    /**
     * Names already loaded are skipped. If creating the Sound throws, the load is retried once
     * after 200 ms, and a second failure is only logged, leaving the name out of the map.
     */
    public static void loadSound(String sound) 
    {
        String sound2 = sound;
        if(system == MaSystem.iOS) sound2 = sound2.replace(".ogg", ".mp3");
        try
        {
            if(!sounds.containsKey(sound2)) 
            {
                Sound s = Gdx.app.getAudio().newSound(Gdx.files.internal("audio/" + sound2));
                sounds.put(sound2, s);
            }
            
        }
        catch(Exception ex)
        {
            try
            {
                Gdx.app.log("test","Problems loading sound:"+sound2);
                Thread.sleep(200);
                Sound s = Gdx.app.getAudio().newSound(Gdx.files.internal("audio/" + sound2));
                sounds.put(sound2, s);
            }
            catch (Exception ex2){ Gdx.app.log("test","Unable to load sound:"+sound2); }
        }
    }
    
    /**
     * Does nothing until a path is set in playing; otherwise it reuses the existing stream, or
     * creates one from that path set to loop at musicvolume.
     */
    public void resumeMusic()
    {
        if(!playing.equals(""))
        {
            if(music!=null)
            {
                music.play();
            }
            else
            {
                music = Gdx.app.getAudio().newMusic(Gdx.files.internal(playing));
                music.setLooping(true);
                music.setVolume(musicvolume);
                music.play();
            }
        }
    }

    /**
     * Plays a one-off track on the second stream at full volume, stopping and disposing any
     * previous one; it is gated by isSoundOn rather than isMusicOn.
     */
    public void loadSoundMusic(String filename)
    {
        String filename2 = filename;
        if(system == MaSystem.iOS) filename2 = filename2.replace(".ogg", ".mp3");
        if(isSoundOn)
        {
            if(music2!=null)
            {
                music2.stop();
                music2.dispose();
            }
            music2=null;
            music2 = Gdx.app.getAudio().newMusic(Gdx.files.internal(filename2));
            music2.setVolume(1);
            music2.play();
            Gdx.app.log("test",filename2);
        }
    }
    
    /**
     * A new path replaces playing and disposes the old stream, leaving music null so resumeMusic
     * builds a fresh one, while the path already set is only resumed. With music off the path is
     * still stored, so reloadDefaultPrefs can start it later.
     */
    public void loadAndPlayMusic(String filename)
    {
        String filename2 = filename;
        if(system == MaSystem.iOS) filename2 = filename2.replace(".ogg", ".mp3");
        if(!playing.equals(filename2))
        {
            playing = filename2;
            if(music!=null)
            {
                music.stop();
                music.dispose();
            }
            music=null;
            if(isMusicOn) resumeMusic();
        }
        else
        if(isMusicOn)
        {
            resumeMusic();
        }
    }
	
}
