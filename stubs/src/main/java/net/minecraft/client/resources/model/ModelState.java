// Stand-in for Minecraft's ModelState: a model's rotation in 90 degree steps.
package net.minecraft.client.resources.model;

public interface ModelState {
    int xRotation();

    int yRotation();
}
