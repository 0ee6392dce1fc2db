package ixbevik.lib;

/**
 * Platforms a launcher runs the game on.
 */
public enum MaSystem
{
    iOS; 
}
