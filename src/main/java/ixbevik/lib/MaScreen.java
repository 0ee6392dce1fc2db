package ixbevik.lib;

/**
 * A screen that MaApp.render drives: the game's screens extend it.
 */
public abstract class MaScreen
{
    /**
     * skipped is 0 for the frame's own update, and 1, 2, … for catch-up updates.
     */
    public abstract void update(long frame, int skipped);
    
    public abstract void render();
}
