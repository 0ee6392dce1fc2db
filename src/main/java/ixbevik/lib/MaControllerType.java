/*
 * Lists the kinds of input controller, from TV remotes and gamepads to keyboard and on-screen
 * controls.
 */
package ixbevik.lib;

public enum MaControllerType
{
    FireTVRemote,
    FireTVController,
    AndroidTVRemote,
    AndroidTVController,
    AsusTVController,
    Keyboard,
    OUYAController,
    XBoxController,
    PlayStationController,
    JessTech,
    GSGamepad,
    Generic,
    OnScreen; 
}
