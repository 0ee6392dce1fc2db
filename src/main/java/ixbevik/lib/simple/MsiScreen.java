package ixbevik.lib.simple;

import ixbevik.lib.MaScreen;

/**
 * The screen type that Hermes actions receive.
 */
public abstract class MsiScreen extends MaScreen
{
}
