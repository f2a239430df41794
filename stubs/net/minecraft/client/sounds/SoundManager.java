// Stand-in for the client's sound manager: widgets "play" their click on it; nothing sounds here.
package net.minecraft.client.sounds;

public class SoundManager {
}
