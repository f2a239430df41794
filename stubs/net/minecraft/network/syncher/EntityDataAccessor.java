// Stand-in for Minecraft's synched-data key: an id plus the serializer that copies its values.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
