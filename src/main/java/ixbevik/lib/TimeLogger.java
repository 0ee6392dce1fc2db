/*
 * Keeps one start time and one tally of named events in static state shared by all callers:
 * timeStart resets both, gatherEventCount adds one per event, and timeLog reports elapsed
 * milliseconds and the tally.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

/**
 * Times a frame and counts its named events; logs them while MaApp.logThis is on.
 */
public class TimeLogger
{
    static long start=0;
    static HashMap<String,Integer> counts = new HashMap<String, Integer>();
    
    public static void timeStart()
    {
        start = System.currentTimeMillis();
        counts.clear();
    }
    
    public static void gatherEventCount(String event)
    {
        Integer count = counts.get(event);
        // A first sighting stores 1, and later ones add to it, so three calls with "SLEEP" leave
        // {SLEEP=3}.
        counts.put(event, count==null ? 1 : count+1);
    }
    
    public static void timeLog(String tag)
    {
        if(MaApp.logThis)
        {
            Gdx.app.log("test", tag+": "+(System.currentTimeMillis()-start)+"ms "+counts);
        }
    }
}
