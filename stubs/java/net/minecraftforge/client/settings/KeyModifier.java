// Stand-in for Forge 47 net.minecraftforge.client.settings.KeyModifier: the modifier key a mapping needs.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    /**
     * Only NONE here; Forge also has CONTROL, SHIFT and ALT.
     */
    NONE
}
