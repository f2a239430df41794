// Stand-in for Minecraft's synched-data serializer: here it only copies a value for a client copy.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy safe to hand to another entity (the same object for immutable values). */
    T m_7020_(T value);
}
