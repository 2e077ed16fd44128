/*
 * Serves Fresco's native memory calls from Java. Each allocation gets a new byte array keyed by
 * its base address. Every read, write or copy finds the block that holds an address with
 * floorEntry and indexes it by the offset from that base. All methods share the static map and
 * counter, which is why they are synchronized.
 */
package com.briteria.shop.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Host part: the native memory that Fresco's libimagepipeline.so gives on a device, kept here in Java
 * byte arrays addressed like native memory (a block's base address plus an offset).
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    private static long nextAddress = 0x10000;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = nextAddress;
        // Addresses only grow and leave a 0x1000 gap, so an address inside a block floors to its
        // own base. For example, 100 bytes at 0x10000 put the next block at 0x11064, and address
        // 0x10010 reads offset 16 of the first block.
        nextAddress += size + 0x1000;
        BLOCKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        BLOCKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long destination, long source, int count) {
        Map.Entry<Long, byte[]> from = BLOCKS.floorEntry(source);
        Map.Entry<Long, byte[]> to = BLOCKS.floorEntry(destination);
        // Source and destination may lie in different blocks, and each is found separately.
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(),
                (int) (destination - to.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        return block.getValue()[(int) (address - block.getKey())];
    }
}
