/*
 * Native engine behind com.pellania.audioextractor.JNI (the companion's external functions).
 *
 * Sources are decoded with FFmpeg to interleaved signed 16-bit PCM (native byte order), all in
 * the sample rate and channel count (1 or 2) of the first source loaded. Track 0 is the master
 * track; the output timeline is the master track less the trimmed ranges. Positions are in
 * sample frames (one sample per channel).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libswresample/swresample.h>

#define FUNC(name) Java_com_pellania_audioextractor_JNI_00024Companion_##name
#define FAILED -1024
#define CANCELLED -100
#define FRAME_SIZE 1024
#define CHUNK 4096
#define MAX_SOURCES 16

typedef struct {
    char *path;
    int16_t *pcm;
    int frames;
    int codec_frame_size;
} Source;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Source sources[MAX_SOURCES];
static int source_count, rate, channels;
static int *trims, trim_count;            /* start/end pairs in master samples, sorted */
static float *filters;                    /* type, start, end, level1, level2 */
static int filter_count;
static int *reel_offsets, reel_count;     /* start of track i in the master timeline */
static float music_gain, voice_gain, proportion, music_norm, voice_norm;
static int master_muted, position, bitrate = 128000;
static volatile int stop_requested;

static void report_progress(JNIEnv *env, jobject companion, int progress) {
    jclass cls = (*env)->GetObjectClass(env, companion);
    jmethodID mid = (*env)->GetMethodID(env, cls, "updateJniWorkProgress", "(I)V");
    (*env)->CallVoidMethod(env, companion, mid, progress);
    (*env)->DeleteLocalRef(env, cls);
}

static int append_pcm(Source *s, SwrContext *swr, const uint8_t **in, int count, int *capacity) {
    int room = swr_get_out_samples(swr, count);
    if (s->frames + room > *capacity) {
        *capacity = (s->frames + room) * 2;
        s->pcm = realloc(s->pcm, (size_t) *capacity * channels * sizeof(int16_t));
    }
    uint8_t *out = (uint8_t *) (s->pcm + (size_t) s->frames * channels);
    int got = swr_convert(swr, &out, room, in, count);
    if (got > 0) s->frames += got;
    return got;
}

/* Decodes the first audio stream of path into s; returns 0 on failure. */
static int decode_source(const char *path, Source *s) {
    AVFormatContext *fmt = NULL;
    AVCodecContext *dec = NULL;
    SwrContext *swr = NULL;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int ok = 0, index = -1, capacity = 0;
    memset(s, 0, sizeof(*s));
    if (avformat_open_input(&fmt, path, NULL, NULL) < 0 || avformat_find_stream_info(fmt, NULL) < 0)
        goto end;
    for (unsigned i = 0; i < fmt->nb_streams && index < 0; i++)
        if (fmt->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_AUDIO) index = (int) i;
    if (index < 0) goto end;
    const AVCodec *codec = avcodec_find_decoder(fmt->streams[index]->codecpar->codec_id);
    if (!codec || !(dec = avcodec_alloc_context3(codec))
        || avcodec_parameters_to_context(dec, fmt->streams[index]->codecpar) < 0
        || avcodec_open2(dec, codec, NULL) < 0)
        goto end;
    if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&dec->ch_layout, dec->ch_layout.nb_channels);
    if (source_count == 0) {
        rate = dec->sample_rate;
        channels = dec->ch_layout.nb_channels > 1 ? 2 : 1;
    }
    AVChannelLayout layout;
    av_channel_layout_default(&layout, channels);
    if (swr_alloc_set_opts2(&swr, &layout, AV_SAMPLE_FMT_S16, rate, &dec->ch_layout,
                            dec->sample_fmt, dec->sample_rate, 0, NULL) < 0 || swr_init(swr) < 0)
        goto end;
    for (;;) {
        int r = av_read_frame(fmt, pkt);
        if (r < 0) {
            avcodec_send_packet(dec, NULL);
        } else if (pkt->stream_index == index) {
            avcodec_send_packet(dec, pkt);
        }
        av_packet_unref(pkt);
        while (avcodec_receive_frame(dec, frame) == 0) {
            append_pcm(s, swr, (const uint8_t **) frame->extended_data, frame->nb_samples, &capacity);
            av_frame_unref(frame);
        }
        if (r < 0) break;
    }
    while (append_pcm(s, swr, NULL, 0, &capacity) > 0) {}
    s->codec_frame_size = dec->frame_size > 0 ? dec->frame_size : FRAME_SIZE;
    s->path = strdup(path);
    ok = 1;
end:
    if (!ok) free(s->pcm);
    swr_free(&swr);
    avcodec_free_context(&dec);
    avformat_close_input(&fmt);
    av_packet_free(&pkt);
    av_frame_free(&frame);
    return ok;
}

static void release_source(int i) {
    free(sources[i].path);
    free(sources[i].pcm);
    memmove(sources + i, sources + i + 1, (size_t) (source_count - i - 1) * sizeof(Source));
    source_count--;
}

static int find_source(JNIEnv *env, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int found = -1;
    for (int i = 0; i < source_count && found < 0; i++)
        if (!strcmp(sources[i].path, path)) found = i;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return found;
}

/* Length of the output timeline: the master track less the trimmed ranges inside it. */
static int output_length(void) {
    int len = source_count ? sources[0].frames : 0, cut = 0;
    for (int i = 0; i < trim_count; i++) {
        int a = trims[2 * i] < len ? trims[2 * i] : len, b = trims[2 * i + 1] < len ? trims[2 * i + 1] : len;
        if (b > a) cut += b - a;
    }
    return len - cut;
}

/* Maps an output position to the master position; *next gets the first trim not yet skipped. */
static int to_master(int p, int *next) {
    int t = 0;
    while (t < trim_count && trims[2 * t] <= p) {
        p += trims[2 * t + 1] - trims[2 * t];
        t++;
    }
    *next = t;
    return p;
}

static float filter_gain(int p) {
    float g = 1.0f;
    for (int i = 0; i < filter_count; i++) {
        const float *f = filters + 5 * i;
        if (p < f[1] || p >= f[2]) continue;
        g *= (int) f[0] == 1 ? f[3] : f[3] + (f[4] - f[3]) * (p - f[1]) / (f[2] - f[1]);
    }
    return g;
}

/* Writes n output frames from output position p to out, with every gain applied. */
static void mix(int p, int n, int16_t *out, int norm) {
    float master = (master_muted ? 0.0f : music_gain) * (norm ? music_norm : 1.0f);
    float others = voice_gain * proportion * (norm ? voice_norm : 1.0f);
    int next, m = to_master(p, &next);
    for (int i = 0; i < n; i++, p++) {
        float g = filter_gain(p);
        for (int c = 0; c < channels; c++) {
            float v = m < sources[0].frames ? master * sources[0].pcm[(size_t) m * channels + c] : 0.0f;
            for (int k = 1; k < source_count; k++) {
                int q = m - (k < reel_count ? reel_offsets[k] : 0);
                if (q >= 0 && q < sources[k].frames) v += others * sources[k].pcm[(size_t) q * channels + c];
            }
            v *= g;
            out[i * channels + c] = (int16_t) (v > 32767.0f ? 32767 : v < -32768.0f ? -32768 : v);
        }
        m++;
        while (next < trim_count && trims[2 * next] <= m) {
            m += trims[2 * next + 1] - trims[2 * next];
            next++;
        }
    }
}

static float norm_factor(int first, int last) {
    int peak = 0;
    for (int k = first; k < last; k++)
        for (size_t i = 0; i < (size_t) sources[k].frames * channels; i++)
            if (abs(sources[k].pcm[i]) > peak) peak = abs(sources[k].pcm[i]);
    return peak ? 0.95f * 32767.0f / peak : 1.0f;
}

static int encode(AVCodecContext *enc, AVFormatContext *oc, AVFrame *frame, AVPacket *pkt) {
    int r = avcodec_send_frame(enc, frame);
    while (r >= 0) {
        r = avcodec_receive_packet(enc, pkt);
        if (r == AVERROR(EAGAIN) || r == AVERROR_EOF) return 0;
        if (r < 0) break;
        av_packet_rescale_ts(pkt, enc->time_base, oc->streams[0]->time_base);
        pkt->stream_index = 0;
        r = av_interleaved_write_frame(oc, pkt);
    }
    return r;
}

/* Sends whole encoder frames from the fifo to the encoder, or everything left when flushing. */
static int drain(AVAudioFifo *fifo, AVCodecContext *enc, AVFormatContext *oc, AVFrame *frame,
                 AVPacket *pkt, int64_t *pts, int flush) {
    int size = enc->frame_size > 0 ? enc->frame_size : FRAME_SIZE;
    while (av_audio_fifo_size(fifo) >= size || (flush && av_audio_fifo_size(fifo) > 0)) {
        av_frame_unref(frame);
        frame->nb_samples = FFMIN(size, av_audio_fifo_size(fifo));
        frame->format = enc->sample_fmt;
        frame->sample_rate = enc->sample_rate;
        av_channel_layout_copy(&frame->ch_layout, &enc->ch_layout);
        if (av_frame_get_buffer(frame, 0) < 0) return -1;
        av_audio_fifo_read(fifo, (void **) frame->data, frame->nb_samples);
        frame->pts = *pts;
        *pts += frame->nb_samples;
        if (encode(enc, oc, frame, pkt) < 0) return -1;
    }
    return flush ? encode(enc, oc, NULL, pkt) : 0;
}

static int pick_rate(const AVCodec *codec, int wanted) {
    int best = 0;
    if (!codec->supported_samplerates) return wanted;
    for (const int *r = codec->supported_samplerates; *r; r++) {
        if (*r == wanted) return wanted;
        if (!best || abs(*r - wanted) < abs(best - wanted)) best = *r;
    }
    return best;
}

static int render(JNIEnv *env, jobject companion, const char *path, int enable_norm) {
    const char *ext = strrchr(path, '.');
    const char *name = !ext ? NULL : !strcasecmp(ext, ".mp3") ? "libmp3lame" : !strcasecmp(ext, ".m4a") ? "aac" : NULL;
    const AVCodec *codec = name ? avcodec_find_encoder_by_name(name) : NULL;
    AVFormatContext *oc = NULL;
    AVCodecContext *enc = NULL;
    SwrContext *swr = NULL;
    AVAudioFifo *fifo = NULL;
    AVFrame *frame = av_frame_alloc();
    AVPacket *pkt = av_packet_alloc();
    uint8_t **converted = NULL;
    int16_t *mixed = malloc((size_t) CHUNK * 2 * sizeof(int16_t));
    int result = FAILED, header = 0, capacity, last = -1, start = position, length = output_length();
    int64_t pts = 0;
    if (!codec || source_count == 0 || avformat_alloc_output_context2(&oc, NULL, NULL, path) < 0) goto end;
    if (enable_norm) {
        if (music_norm <= 0) music_norm = norm_factor(0, 1);
        if (voice_norm <= 0) voice_norm = norm_factor(1, source_count);
    }
    AVStream *stream = avformat_new_stream(oc, NULL);
    enc = avcodec_alloc_context3(codec);
    enc->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_FLTP;
    enc->sample_rate = pick_rate(codec, rate);
    av_channel_layout_default(&enc->ch_layout, channels);
    enc->bit_rate = bitrate;
    enc->time_base = (AVRational) {1, enc->sample_rate};
    if (oc->oformat->flags & AVFMT_GLOBALHEADER) enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(enc, codec, NULL) < 0 || avcodec_parameters_from_context(stream->codecpar, enc) < 0)
        goto end;
    stream->time_base = enc->time_base;
    if (avio_open(&oc->pb, path, AVIO_FLAG_WRITE) < 0) goto end;
    if (avformat_write_header(oc, NULL) < 0) goto end;
    header = 1;
    AVChannelLayout layout;
    av_channel_layout_default(&layout, channels);
    capacity = (int) av_rescale_rnd(CHUNK, enc->sample_rate, rate, AV_ROUND_UP) + 256;
    if (swr_alloc_set_opts2(&swr, &enc->ch_layout, enc->sample_fmt, enc->sample_rate, &layout,
                            AV_SAMPLE_FMT_S16, rate, 0, NULL) < 0 || swr_init(swr) < 0
        || av_samples_alloc_array_and_samples(&converted, NULL, channels, capacity, enc->sample_fmt, 0) < 0
        || !(fifo = av_audio_fifo_alloc(enc->sample_fmt, channels, capacity)))
        goto end;
    result = 0;
    for (int p = start; p < length && result == 0; p += CHUNK) {
        if (stop_requested) {
            result = CANCELLED;
            break;
        }
        int n = FFMIN(CHUNK, length - p);
        mix(p, n, mixed, enable_norm);
        const uint8_t *in = (const uint8_t *) mixed;
        int got = swr_convert(swr, converted, capacity, &in, n);
        if (got < 0 || av_audio_fifo_write(fifo, (void **) converted, got) < got
            || drain(fifo, enc, oc, frame, pkt, &pts, 0) < 0)
            result = FAILED;
        int progress = (int) ((int64_t) (p + n - start) * 1000 / (length - start));
        if (progress != last) report_progress(env, companion, last = progress);
    }
    if (result != FAILED) {
        int got;
        while ((got = swr_convert(swr, converted, capacity, NULL, 0)) > 0)
            av_audio_fifo_write(fifo, (void **) converted, got);
        if (drain(fifo, enc, oc, frame, pkt, &pts, 1) < 0) result = FAILED;
    }
end:
    if (header && av_write_trailer(oc) < 0) result = FAILED;
    if (oc && oc->pb) avio_closep(&oc->pb);
    avformat_free_context(oc);
    avcodec_free_context(&enc);
    swr_free(&swr);
    if (fifo) av_audio_fifo_free(fifo);
    if (converted) av_freep(&converted[0]);
    av_freep(&converted);
    av_frame_free(&frame);
    av_packet_free(&pkt);
    free(mixed);
    return result;
}

JNIEXPORT void JNICALL FUNC(initialize)(JNIEnv *env, jobject thiz) {
    av_log_set_level(AV_LOG_ERROR);
    pthread_mutex_lock(&lock);
    while (source_count > 0) release_source(source_count - 1);
    trim_count = filter_count = reel_count = 0;
    music_gain = voice_gain = proportion = 1.0f;
    music_norm = voice_norm = 0.0f;
    master_muted = position = 0;
    stop_requested = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FUNC(setAudioSources)(JNIEnv *env, jobject thiz, jobjectArray paths, jintArray lengths) {
    int ok = 1, count = (*env)->GetArrayLength(env, paths);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < count && ok; i++) {
        jstring jpath = (*env)->GetObjectArrayElement(env, paths, i);
        int index = find_source(env, jpath);
        if (index < 0 && source_count < MAX_SOURCES) {
            const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
            if (decode_source(path, &sources[source_count])) index = source_count++;
            (*env)->ReleaseStringUTFChars(env, jpath, path);
        }
        ok = index >= 0;
        if (ok && lengths && i < (*env)->GetArrayLength(env, lengths))
            (*env)->SetIntArrayRegion(env, lengths, i, 1, &sources[index].frames);
        (*env)->DeleteLocalRef(env, jpath);
    }
    int result = ok ? source_count : 0;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL FUNC(releaseAudioSource)(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&lock);
    int index = find_source(env, path);
    if (index >= 0) release_source(index);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FUNC(isSourceLoaded)(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&lock);
    int index = find_source(env, path);
    pthread_mutex_unlock(&lock);
    return index >= 0;
}

JNIEXPORT jobject JNICALL FUNC(getRawAudioInfo)(JNIEnv *env, jobject thiz, jint track) {
    jclass cls = (*env)->FindClass(env, "com/pellania/audioextractor/audio/RawAudioInfo");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IIIII)V");
    pthread_mutex_lock(&lock);
    Source *s = track >= 0 && track < source_count ? &sources[track] : NULL;
    jobject info = (*env)->NewObject(env, cls, init, s ? s->frames : 0, s ? channels : 0, s ? rate : 0,
                                     2, s ? s->codec_frame_size : FRAME_SIZE);
    pthread_mutex_unlock(&lock);
    return info;
}

/* Copies the last loaded source's PCM (s16 interleaved, native order) into the buffer. */
JNIEXPORT jint JNICALL FUNC(getRawSamplesJni)(JNIEnv *env, jobject thiz, jobject buffer, jint outputSize, jint totalFrames) {
    int8_t *out = (*env)->GetDirectBufferAddress(env, buffer);
    int result = FAILED, last = -1;
    pthread_mutex_lock(&lock);
    if (out && source_count > 0) {
        Source *s = &sources[source_count - 1];
        int frame_bytes = channels * 2, frames = FFMIN(outputSize / frame_bytes, s->frames);
        for (result = 0; result < frames && !stop_requested; result += FRAME_SIZE) {
            int n = FFMIN(FRAME_SIZE, frames - result);
            memcpy(out + (size_t) result * frame_bytes, s->pcm + (size_t) result * channels, (size_t) n * frame_bytes);
            int progress = totalFrames > 0 ? (int) FFMIN(1000, (int64_t) (result + n) * 1000 / ((int64_t) totalFrames * FRAME_SIZE)) : 1000;
            if (progress != last) report_progress(env, thiz, last = progress);
        }
        result = stop_requested ? CANCELLED : frames * frame_bytes;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Writes one int32 (native order) per 1024-sample frame of the last loaded source: the square
 * root of the frame's peak of the channel-averaged absolute sample (0..181). */
JNIEXPORT jint JNICALL FUNC(getFrameGainsJni)(JNIEnv *env, jobject thiz, jobject buffer, jint outputSize, jint totalFrames) {
    int32_t *out = (*env)->GetDirectBufferAddress(env, buffer);
    int result = FAILED, last = -1;
    pthread_mutex_lock(&lock);
    if (out && source_count > 0) {
        Source *s = &sources[source_count - 1];
        int count = FFMIN(totalFrames, outputSize / 4);
        for (result = 0; result < count && !stop_requested; result++) {
            int peak = 0;
            for (int j = result * FRAME_SIZE; j < (result + 1) * FRAME_SIZE && j < s->frames; j++) {
                int sum = 0;
                for (int c = 0; c < channels; c++) sum += abs(s->pcm[(size_t) j * channels + c]);
                if (sum / channels > peak) peak = sum / channels;
            }
            out[result] = (int32_t) sqrt(peak);
            int progress = (int) ((int64_t) (result + 1) * 1000 / count);
            if (progress != last) report_progress(env, thiz, last = progress);
        }
        if (stop_requested) result = CANCELLED;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL FUNC(updateGlobalVolume)(JNIEnv *env, jobject thiz, jfloat musicGain, jfloat voiceGain) {
    pthread_mutex_lock(&lock);
    music_gain = musicGain;
    voice_gain = voiceGain;
    pthread_mutex_unlock(&lock);
}

/* trims: start/end pairs in master samples; start: number of pairs. */
JNIEXPORT void JNICALL FUNC(updateTrimsArray)(JNIEnv *env, jobject thiz, jintArray array, jint start, jint counter) {
    pthread_mutex_lock(&lock);
    trims = realloc(trims, (size_t) (2 * start + 1) * sizeof(int));
    if (start > 0) (*env)->GetIntArrayRegion(env, array, 0, 2 * start, trims);
    trim_count = start;
    pthread_mutex_unlock(&lock);
}

/* volumeEnvelope: five floats a filter; start: number of filters. */
JNIEXPORT void JNICALL FUNC(updateFiltersArray)(JNIEnv *env, jobject thiz, jfloatArray array, jint start, jint counter) {
    pthread_mutex_lock(&lock);
    filters = realloc(filters, (size_t) (5 * start + 1) * sizeof(float));
    if (start > 0) (*env)->GetFloatArrayRegion(env, array, 0, 5 * start, filters);
    filter_count = start;
    pthread_mutex_unlock(&lock);
}

/* Sets the output position rendering starts from and where each track starts in the master. */
JNIEXPORT jboolean JNICALL FUNC(seekAudioSample)(JNIEnv *env, jobject thiz, jint time, jint counter, jintArray offsets) {
    pthread_mutex_lock(&lock);
    reel_count = offsets ? FFMIN(counter, (*env)->GetArrayLength(env, offsets)) : 0;
    reel_offsets = realloc(reel_offsets, (size_t) (reel_count + 1) * sizeof(int));
    if (reel_count > 0) (*env)->GetIntArrayRegion(env, offsets, 0, reel_count, reel_offsets);
    int length = output_length();
    position = time < 0 ? 0 : time > length ? length : time;
    pthread_mutex_unlock(&lock);
    return time >= 0 && time < length;
}

JNIEXPORT void JNICALL FUNC(updateVolumeProportion)(JNIEnv *env, jobject thiz, jfloat value) {
    pthread_mutex_lock(&lock);
    proportion = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FUNC(muteUnmuteMasterTrack)(JNIEnv *env, jobject thiz, jboolean mute) {
    pthread_mutex_lock(&lock);
    master_muted = mute;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL FUNC(getMusicNormFactor)(JNIEnv *env, jobject thiz) {
    return music_norm;
}

JNIEXPORT void JNICALL FUNC(setMusicNormFactor)(JNIEnv *env, jobject thiz, jfloat value) {
    music_norm = value;
}

JNIEXPORT jfloat JNICALL FUNC(getVoiceNormFactor)(JNIEnv *env, jobject thiz) {
    return voice_norm;
}

JNIEXPORT void JNICALL FUNC(setVoiceNormFactor)(JNIEnv *env, jobject thiz, jfloat value) {
    voice_norm = value;
}

JNIEXPORT void JNICALL FUNC(stopItJni)(JNIEnv *env, jobject thiz, jboolean canceled) {
    stop_requested = canceled;
}

/* Bits per second; values below 1000 are taken as kbit/s. */
JNIEXPORT void JNICALL FUNC(setBitrate)(JNIEnv *env, jobject thiz, jint value) {
    pthread_mutex_lock(&lock);
    bitrate = value < 1000 ? value * 1000 : value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FUNC(renderAudio)(JNIEnv *env, jobject thiz, jstring outputPath, jboolean enableNorm) {
    const char *path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    pthread_mutex_lock(&lock);
    int result = render(env, thiz, path, enableNorm);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, outputPath, path);
    return result;
}
