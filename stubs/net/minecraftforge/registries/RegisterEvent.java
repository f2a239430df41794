// Stand-in for Forge's registry event: posted once on the mod bus by the host; DeferredRegisters fill their registries on it.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
