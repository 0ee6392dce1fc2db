package ixbevik.lib;

/**
 * Platform calls that MaApp hands on; the launcher implements them.
 */
public interface IActivityHandler
{
    public void openUrl(String url);
    
    public void order(String tail);
    
    public int getIAnswer();
    
    public float getFAnswer();
    
    public String getSAnswer();
}
