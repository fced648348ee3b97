// Stand-in for Forge 47 net.minecraftforge.event.entity.player.PlayerInteractEvent: a player uses a hand on an item, block or entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Only the player is kept; Forge's events also carry the hand and position.
     */
    protected PlayerInteractEvent(Player player) {
        super(player);
    }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) {
            super(player);
        }
    }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player) {
            super(player);
        }
    }
}
