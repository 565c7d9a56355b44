// Stand-in for Minecraft's RenderType: the stand-in host draws nothing on screen, so it holds nothing.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType();

    /**
     * Only solid exists here, unlike the game's many render types.
     */
    public static RenderType solid() { return SOLID; }
}
