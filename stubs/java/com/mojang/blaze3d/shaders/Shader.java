// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.shaders.Shader (SRG names): a program that owns uniforms.
package com.mojang.blaze3d.shaders;

/**
 * Declares none of the methods of the game's Shader interface.
 */
public interface Shader {
}
