/*
 * An item with no behaviour beyond the base Item. Its only override hands Forge a client extension
 * that supplies SignalFlareItemRenderer for drawing it.
 */
package com.minefen.scp5ktacz.flare;

import com.minefen.scp5ktacz.client.flare.SignalFlareItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** A burnt-out signal flare: inert, drawn by the same flare renderer as its siblings. */
public final class SignalFlareSpentItem extends Item {

    public SignalFlareSpentItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built on the first getCustomRenderer call rather than at registration,
        // and that one instance is reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private SignalFlareItemRenderer renderer;

            @Override
            public SignalFlareItemRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new SignalFlareItemRenderer();
                }
                return renderer;
            }
        });
    }
}
