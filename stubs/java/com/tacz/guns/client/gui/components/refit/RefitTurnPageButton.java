// Stand-in for TACZ 1.1.x com.tacz.guns.client.gui.components.refit.RefitTurnPageButton: page up/down button of
// the refit screen's attachment list.
package com.tacz.guns.client.gui.components.refit;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class RefitTurnPageButton extends Button {
    public RefitTurnPageButton(int x, int y, boolean isUpPage, Button.OnPress onPress) {
        super(x, y, 18, 8, Component.m_237119_(), onPress, Button.f_252438_);
    }
}
