/*
 * Checks RawAudioInfo's arithmetic with worked values. The recommended buffer size is rounded up
 * to whole blocks of the second argument times 2048 bytes. Total bytes and duration in seconds
 * come from the first three arguments, and a zero divisor yields Infinity, NaN or an exception.
 */
package com.pellania.audioextractor.audio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RawAudioInfoTest {
    @Test
    fun bufferSizeRoundsUpToWhole1024FrameBlocks() {
        // A block here is 3 × 2048 = 6144 bytes; 7000 needs two blocks, so the result is 12288.
        assertEquals(12288, RawAudioInfo(0, 3, 48000, 2, 0).getRecommendedPlayerBufferSize(7000))
        // 4096 is already two whole 2048-byte blocks, so it is returned unchanged.
        assertEquals(4096, RawAudioInfo(0, 1, 48000, 2, 0).getRecommendedPlayerBufferSize(4096))
        // 4098 is just over two 2048-byte blocks, so it rounds up to three: 6144. The fourth
        // argument does not change the block size.
        assertEquals(6144, RawAudioInfo(0, 1, 48000, 4, 0).getRecommendedPlayerBufferSize(4098)) // 2 bytes assumed
        // A request of 0 needs no blocks and gives 0.
        assertEquals(0, RawAudioInfo(0, 2, 48000, 2, 0).getRecommendedPlayerBufferSize(0))
        // A second argument of 0 makes the block size zero; the integer division then throws
        // ArithmeticException.
        assertTrue(runCatching { RawAudioInfo(0, 0, 48000, 2, 0).getRecommendedPlayerBufferSize(10) }
            .exceptionOrNull() is ArithmeticException)
    }

    @Test
    fun totalBytesAndDuration() {
        val info = RawAudioInfo(24000, 6, 48000, 3, 1152)
        // 24000 × 6 × 3 = 432000.
        assertEquals(432000, info.totalBytes)
        // 24000 / 48000 = 0.5 seconds.
        assertEquals(0.5f, info.durationInSecs)
        // A rate of 0 makes the float division 10 / 0, which gives positive infinity rather than
        // an error; 0 / 0 below gives NaN.
        assertEquals(Float.POSITIVE_INFINITY, RawAudioInfo(10, 2, 0, 2, 0).durationInSecs)
        assertTrue(RawAudioInfo(0, 2, 0, 2, 0).durationInSecs.isNaN())
    }
}
