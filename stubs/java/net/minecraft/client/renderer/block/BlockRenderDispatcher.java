// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.block.BlockRenderDispatcher (SRG names): block model rendering (not rebuilt; nothing is drawn).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
