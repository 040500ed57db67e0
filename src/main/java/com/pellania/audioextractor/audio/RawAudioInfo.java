/*
 * Holds basic facts about decoded audio and derives its duration, total byte count and a player
 * buffer size from them.
 */
package com.pellania.audioextractor.audio;

public final class RawAudioInfo {
    private final int estimatedNumSamples;
    private final int frameSize = 1024;
    private final int nChannels;
    private final int sampleRate;

    private final int bytesPerSample;
    private final int realFrameSize;

    public RawAudioInfo(int estimatedNumSamples, int nChannels, int sampleRate,
                        int bytesPerSample, int realFrameSize) {
        this.estimatedNumSamples = estimatedNumSamples;
        this.nChannels = nChannels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.realFrameSize = realFrameSize;
    }

    /**
     * Rounds the buffer up to whole blocks of frameSize (1024) frames, counting 2 bytes per sample
     * per channel. For example, 10000 bytes with 2 channels is 2500 frames, rounded up to 3072,
     * which returns 12288. An nChannels of 0 divides by zero.
     */
    public final int getRecommendedPlayerBufferSize(int desiredBufferSize) {
        int totalFrames = desiredBufferSize / (this.nChannels * 2);
        int framesPerBlock = this.frameSize;
        if (totalFrames % framesPerBlock != 0) {
            totalFrames = (totalFrames / framesPerBlock * framesPerBlock) + framesPerBlock;
        }
        return this.nChannels * 2 * totalFrames;
    }

    /**
     * Gives float seconds: 441000 samples at 44100 Hz gives 10.0.
     */
    public final float getDurationInSecs() {
        return this.estimatedNumSamples / (this.sampleRate * 1.0f);
    }

    public final int getEstimatedNumSamples() {
        return this.estimatedNumSamples;
    }

    public final int getFrameSize() {
        return this.frameSize;
    }

    public final int getNChannels() {
        return this.nChannels;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    /**
     * The product is an int and wraps past Integer.MAX_VALUE for very long audio.
     */
    public final int getTotalBytes() {
        return this.estimatedNumSamples * this.nChannels * this.bytesPerSample;
    }
}
