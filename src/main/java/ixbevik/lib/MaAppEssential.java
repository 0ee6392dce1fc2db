package ixbevik.lib;

import com.badlogic.gdx.ApplicationListener;

/**
 * What every game shares: the platform and language the launcher sets, and the screen sizes the
 * game sets.
 */
public abstract class MaAppEssential implements ApplicationListener
{
    /** Language code; "en" until the launcher sets another. **/
    public static String locale = "en";
    
    /** The platform, set by the launcher. **/
    public static MaSystem system;
    
    /** Screen width, the margin on each side, and the width the game is laid out for. **/
    public float width;
    public float px;
    public float realwi;
}
