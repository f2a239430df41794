// Stand-in for the narration output widgets describe themselves to; there is no narrator here, so it takes nothing.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
