package ixbevik.lib;

import com.badlogic.gdx.Preferences;

/**
 * An object that writes itself to, and reads itself from, preferences under varName.
 */
public interface MaSaveable
{
    public void save(Preferences p, String varName);
    
    public void load(Preferences p, String varName);
}
