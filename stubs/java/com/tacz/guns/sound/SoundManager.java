// Stand-in for TACZ 1.1.x com.tacz.guns.sound.SoundManager: names of gun pack sounds.
package com.tacz.guns.sound;

public class SoundManager {
    public static final String INSTALL_SOUND = "install";
}
