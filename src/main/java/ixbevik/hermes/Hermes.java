/*
 * Detects which text assets are bundled and loads localized strings from pipe-separated key|value
 * text files into a map that gl consults. isPresent is static and sets the shared localeOnly flag.
 * init reads the English file first and, for any other MaApp.locale, the matching file afterwards
 * into the same locale map. Because both loads go through put, a key in both files keeps the
 * second file's value, keys missing there fall back to English, and gl returns the key itself when
 * neither file defines it.
 */
package ixbevik.hermes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

import ixbevik.lib.MaApp;
import ixbevik.lib.MaSaveable;
import ixbevik.lib.simple.MsiScreen;

public class Hermes implements MaSaveable
{
    /** Values to be used by functions **/
    public HashMap<String,String> functions = new HashMap<String, String>(); 
    
    /** GLobal variables **/
    public HashMap<String,Object> variables = new HashMap<String,Object>(); 

    /** Locale **/
    public HashMap<String,String> locale = new HashMap<String, String>(); 
    
    /** Game objects **/
    public HashMap<String,Actor> objects = new HashMap<String, Actor>(); 
    
    /**
     * Set by isPresent: true when no hermes/global.hermes exists but a locale file does, and false
     * otherwise; being static, one check is shared by all instances.
     */
    public static boolean localeOnly=false;

    public static boolean isPresent()
    {
        boolean result=true; 
                
        localeOnly = false; 
        
        // The checks run in order and stop at the first existing file, so the data file wins over
        // either locale file, and the English file is tried before the MaApp.locale one.
        if(Gdx.files.internal("hermes/global.hermes").exists())
        {
            Gdx.app.log("test","hermes: full");
        }
        else
        if(Gdx.files.internal("locale/global.en").exists())
        {
            Gdx.app.log("test","hermes: locale");
            localeOnly = true; 
        }
        else
        if(Gdx.files.internal("locale/global."+MaApp.locale).exists())
        {
            Gdx.app.log("test","hermes: locale");
            localeOnly = true; 
        }
        else
        {
            Gdx.app.log("test","hermes: nope");
            result=false;
        }
        
        return result; 
    }

    
    /**
     * Loads all the files
     */
    public void init()
    {
        loadData("hermes/global.hermes"); 
        loadLocale("locale/global.en");
        // Skipping the second load for en avoids reading the same file twice; for pl, an en line
        // play|Play followed by a pl line play|Graj leaves gl("play") returning Graj.
        if (!MaApp.locale.equals("en")) 
        {
            loadLocale("locale/global."+MaApp.locale);
        }
    }

    public void loadData(String filename)
    {
        if(!Gdx.files.internal(filename).exists()) return;
    }
    
    public void loadLocale(String filename)
    {
        if(!Gdx.files.internal(filename).exists()) 
            {
            Gdx.app.log("test", "no locale: "+filename);
            return; 
            }
        
        FileHandle f = Gdx.files.internal(filename); 
        String s = f.readString(); 
        if(s!=null)
        {
            // Lines are split on \n only; a trailing \r is removed later by the trim calls in
            // loadLocaleLine.
            String [] shards = s.split("\n");
            for(int i=0;i<shards.length;i++)
            {
                loadLocaleLine(shards[i]); 
            }     
        }

        Gdx.app.log("test", "locale loaded:"+filename);
    }
  
    /**
     * Parses a "key|value" line; lines with an empty value are skipped.
     */
    public void loadLocaleLine(String line)
    {
        String []parts; 
        
        // The pipe is escaped because split takes a regular expression; for " title | Main | Menu"
        // only parts[1] is kept, so title maps to Main, and a line without a pipe gives one part
        // and is ignored.
        parts = line.split("\\|"); 
        if(parts.length>1 && !parts[1].trim().equals(""))
        {
            locale.put(parts[0].trim(),parts[1].trim()); 
        }
    }
    
    
    /**
     * Returns the localized text for the key, or the key itself if none is loaded.
     */
    public String gl(String key)
    {
        return locale.containsKey(key) ? locale.get(key) : key; 
    }
    
    /**
     * 
     * @param action - action type string
     */
    public void action(String action, Actor subject, MsiScreen game)
    {
        if(action.equals("switchObject"))
        {
        }
    }
    
    public void update()
    {
        
    }
    
    public void save(Preferences p, String varName)
    {
        
    }
    
    public void load(Preferences p, String varName)
    {
        
    }
    
}
