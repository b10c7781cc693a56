/*
 * Stand-in for libnaxplayer, the native library of com.syrerix.media.NaxPlayer and
 * com.syrerix.SyrerixJni, which is not in the tree. Plain C, built by the Maven build with gcc.
 * It decodes, transcodes and filters nothing: its handles work, it takes the packets it is given
 * (an open audio decoder hands PCM back to NaxPlayer as it came; an open video decoder hands back,
 * for each video packet, a plain RGBA frame of the opened size, one grey level taken from the
 * packet, so frame callbacks and snapshots run), its mux and recorders write what
 * they are given into the file named, transcoding copies the input file to the output file, the
 * FIFO calls open and close the file named (a plain file), and SoundTouch and the noise filters
 * pass the samples through unchanged.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <fcntl.h>
#include <unistd.h>

typedef struct {
    FILE *mux;
    int muxAudio;
    int videoOpen;
    int width, height;
    int audioOpen;
    long packets;
} Player;

typedef struct {
    unsigned char *data;
    size_t len;
} Buffer;

static int playerFifo = -1;
static int jniFifo = -1;
static FILE *aviRecorder;
static FILE *mp4Recorder;
static FILE *muxing;
static Buffer jniSoundTouch;

static FILE *openNamed(JNIEnv *env, jstring path, jstring name) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    size_t size = strlen(p) + (n ? strlen(n) : 0) + 2;
    char *full = malloc(size);
    snprintf(full, size, n ? "%s/%s" : "%s", p, n);
    FILE *f = fopen(full, "wb");
    free(full);
    if (n) (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

static void writeArray(JNIEnv *env, FILE *f, jbyteArray data) {
    if (!f || !data) return;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(bytes, 1, (size_t) len, f);
    fflush(f);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

static void closeFile(FILE **f) {
    if (*f) fclose(*f);
    *f = NULL;
}

static jbyteArray copyArray(JNIEnv *env, jbyteArray data) {
    if (!data) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return out;
}

static void bufferPush(JNIEnv *env, Buffer *b, jbyteArray data) {
    if (!b || !data) return;
    jsize len = (*env)->GetArrayLength(env, data);
    b->data = realloc(b->data, b->len + (size_t) len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b->data + b->len);
    b->len += (size_t) len;
}

static jbyteArray bufferPull(JNIEnv *env, Buffer *b) {
    if (!b) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, (jsize) b->len);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) b->len, (jbyte *) b->data);
    b->len = 0;
    return out;
}

static int openFifo(JNIEnv *env, jstring path, int *fd) {
    if (*fd >= 0) close(*fd);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    *fd = open(p, O_RDWR | O_CREAT | O_TRUNC, 0666);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return *fd >= 0;
}

static void closeFifo(int *fd) {
    if (*fd >= 0) close(*fd);
    *fd = -1;
}

/* ---- com.syrerix.media.NaxPlayer ---- */

JNIEXPORT jlong JNICALL Java_com_syrerix_media_NaxPlayer_nativeInitialize(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Player));
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeRelease(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (!p) return;
    closeFile(&p->mux);
    free(p);
}

JNIEXPORT jboolean JNICALL Java_com_syrerix_media_NaxPlayer_nativeOpenFiFo(JNIEnv *env, jobject thiz, jstring path) {
    return openFifo(env, path, &playerFifo) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeCloseFiFo(JNIEnv *env, jobject thiz) {
    closeFifo(&playerFifo);
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeStartMux(JNIEnv *env, jobject thiz, jlong h,
        jstring mp4, jstring hevc, jlong fps, jdouble aspect, jint width, jint height, jint fpsInt,
        jint videoFormat, jint bitRate, jdouble zoom, jboolean enableAudio) {
    Player *p = (Player *) (intptr_t) h;
    if (!p) return;
    closeFile(&p->mux);
    /* the callers hand the folder first and the file's name second (null: the first is the file) */
    p->mux = openNamed(env, mp4, hevc);
    p->muxAudio = enableAudio;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeStopMux(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p) closeFile(&p->mux);
}

static jint copyFile(JNIEnv *env, jstring in, jstring out) {
    const char *i = (*env)->GetStringUTFChars(env, in, NULL);
    FILE *src = fopen(i, "rb");
    (*env)->ReleaseStringUTFChars(env, in, i);
    if (!src) return -1;
    FILE *dst = openNamed(env, out, NULL);
    if (!dst) {
        fclose(src);
        return -1;
    }
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, src)) > 0) fwrite(buf, 1, n, dst);
    fclose(src);
    fclose(dst);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_syrerix_media_NaxPlayer_nativeStartTranscoding(JNIEnv *env, jobject thiz, jstring in, jstring out) {
    return copyFile(env, in, out);
}

JNIEXPORT jint JNICALL Java_com_syrerix_media_NaxPlayer_nativeStartTranscodingGl(JNIEnv *env, jobject thiz, jstring in, jstring out, jint format) {
    return copyFile(env, in, out);
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeOpenVideoDecoder(JNIEnv *env, jobject thiz, jlong h,
        jint width, jint height, jint style, jdouble zoom) {
    Player *p = (Player *) (intptr_t) h;
    if (!p) return;
    p->videoOpen = 1;
    p->width = width;
    p->height = height;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeCloseVideoDecoder(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p) p->videoOpen = 0;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeOpenAudioDecoder(JNIEnv *env, jobject thiz, jlong h,
        jint type, jint rate, jint bits, jint channel) {
    Player *p = (Player *) (intptr_t) h;
    if (p) p->audioOpen = 1;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativeCloseAudioDecoder(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p) p->audioOpen = 0;
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_nativePushPacketData(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray data, jint mediaType) {
    Player *p = (Player *) (intptr_t) h;
    if (!p || !data) return;
    p->packets++;
    if (mediaType == 0 || p->muxAudio) writeArray(env, p->mux, data);
    if (mediaType == 0 && p->videoOpen && p->width > 0 && p->height > 0) {
        jsize len = (*env)->GetArrayLength(env, data);
        jbyte level = 0;
        if (len > 0) (*env)->GetByteArrayRegion(env, data, len / 2, 1, &level);
        jsize size = p->width * p->height * 4;
        unsigned char *rgba = malloc((size_t) size);
        for (jsize i = 0; i < size; i++) rgba[i] = (i % 4 == 3) ? 0xFF : (unsigned char) level;
        jbyteArray frame = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, frame, 0, size, (jbyte *) rgba);
        free(rgba);
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID cb = (*env)->GetMethodID(env, cls, "jniCallbackVideoFrameData", "(II[B)V");
        if (cb) (*env)->CallVoidMethod(env, thiz, cb, p->width, p->height, frame);
        (*env)->DeleteLocalRef(env, frame);
    }
    if (mediaType == 1 && p->audioOpen) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID cb = (*env)->GetMethodID(env, cls, "jniCallbackAudioFrameData", "([B)V");
        if (cb) (*env)->CallVoidMethod(env, thiz, cb, data);
    }
}

JNIEXPORT jlong JNICALL Java_com_syrerix_media_NaxPlayer_newSoundTouchInstance(JNIEnv *env, jobject thiz,
        jint rate, jint channels, jfloat semiTones, jdouble tempo, jdouble pitch) {
    return (jlong) (intptr_t) calloc(1, sizeof(Buffer));
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_deleteSoundTouchInstance(JNIEnv *env, jobject thiz, jlong h) {
    Buffer *b = (Buffer *) (intptr_t) h;
    if (!b) return;
    free(b->data);
    free(b);
}

JNIEXPORT void JNICALL Java_com_syrerix_media_NaxPlayer_pushSoundTouchData(JNIEnv *env, jobject thiz, jlong h, jbyteArray data) {
    bufferPush(env, (Buffer *) (intptr_t) h, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_syrerix_media_NaxPlayer_pullSoundTouchData(JNIEnv *env, jobject thiz, jlong h) {
    return bufferPull(env, (Buffer *) (intptr_t) h);
}

JNIEXPORT jboolean JNICALL Java_com_syrerix_media_NaxPlayer_nativeAiSr(JNIEnv *env, jobject thiz,
        jint w, jint h, jint model, jint stream, jstring modelPath, jstring libPath) {
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_syrerix_media_NaxPlayer_nativeAiSrData(JNIEnv *env, jobject thiz,
        jint w, jint h, jbyteArray data, jint model, jint stream, jstring modelPath, jstring libPath, jboolean reload) {
    return NULL;
}

/* ---- com.syrerix.SyrerixJni ---- */

JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_createNoiseSuppressHandle(JNIEnv *env, jobject thiz) {}
JNIEXPORT jbyteArray JNICALL Java_com_syrerix_SyrerixJni_noiseSuppress(JNIEnv *env, jobject thiz, jbyteArray pcm) {
    return copyArray(env, pcm);
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_destroyNoiseSuppress(JNIEnv *env, jobject thiz) {}

JNIEXPORT jlong JNICALL Java_com_syrerix_SyrerixJni_bindJniRender(JNIEnv *env, jobject thiz, jobject surface) {
    return (jlong) (intptr_t) calloc(1, sizeof(long));
}
JNIEXPORT jboolean JNICALL Java_com_syrerix_SyrerixJni_decodeJpegWithJniRender(JNIEnv *env, jobject thiz, jbyteArray jpeg, jlong h) {
    long *frames = (long *) (intptr_t) h;
    if (!frames || !jpeg || (*env)->GetArrayLength(env, jpeg) < 2) return JNI_FALSE;
    jbyte soi[2];
    (*env)->GetByteArrayRegion(env, jpeg, 0, 2, soi);
    if ((unsigned char) soi[0] != 0xFF || (unsigned char) soi[1] != 0xD8) return JNI_FALSE;
    (*frames)++;
    return JNI_TRUE;
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_unbindJniRender(JNIEnv *env, jobject thiz, jlong h) {
    free((void *) (intptr_t) h);
}
JNIEXPORT jint JNICALL Java_com_syrerix_SyrerixJni_testGetFps(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_testDrawBitmap(JNIEnv *env, jobject thiz, jobject bitmap) {}

JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_initSpeexHandle(JNIEnv *env, jobject thiz, jint id) {}
JNIEXPORT jbyteArray JNICALL Java_com_syrerix_SyrerixJni_speexDenoise(JNIEnv *env, jobject thiz, jbyteArray raw) {
    return copyArray(env, raw);
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_releaseSpeexHandle(JNIEnv *env, jobject thiz) {}

#define RECORDER(Name, file) \
JNIEXPORT jint JNICALL Java_com_syrerix_SyrerixJni_open##Name(JNIEnv *env, jobject thiz, jstring path, jstring name, \
        jdouble rate, jint bits, jint channels, jint quality, jint width, jint height, jdouble fps) { \
    closeFile(&file); \
    file = openNamed(env, path, name); \
    return file ? 0 : -1; \
}

RECORDER(AviRecorder, aviRecorder)
RECORDER(Mp4Recorder, mp4Recorder)
RECORDER(Muxing, muxing)

JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordAviMjpegFrame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, aviRecorder, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordAviPcmFrame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, aviRecorder, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_closeAviRecorder(JNIEnv *env, jobject thiz) { closeFile(&aviRecorder); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordMp4MjpegFrame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, mp4Recorder, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordMp4PcmFrame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, mp4Recorder, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_closeMp4Recorder(JNIEnv *env, jobject thiz) { closeFile(&mp4Recorder); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordMuxingMjpegFrame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, muxing, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_recordMuxingG711Frame(JNIEnv *env, jobject thiz, jbyteArray d) { writeArray(env, muxing, d); }
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_closeMuxing(JNIEnv *env, jobject thiz) { closeFile(&muxing); }

JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_newSoundTouchInstance(JNIEnv *env, jobject thiz,
        jint mode, jint rate, jfloat semiTones, jdouble tempo, jdouble pitch) {
    jniSoundTouch.len = 0;
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_deleteSoundTouchInstance(JNIEnv *env, jobject thiz) {
    free(jniSoundTouch.data);
    jniSoundTouch.data = NULL;
    jniSoundTouch.len = 0;
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_pushSoundTouchData(JNIEnv *env, jobject thiz, jbyteArray pcm) {
    bufferPush(env, &jniSoundTouch, pcm);
}
JNIEXPORT jbyteArray JNICALL Java_com_syrerix_SyrerixJni_pullSoundTouchData(JNIEnv *env, jobject thiz) {
    return bufferPull(env, &jniSoundTouch);
}

JNIEXPORT jboolean JNICALL Java_com_syrerix_SyrerixJni_openNativeAviFifo(JNIEnv *env, jobject thiz, jstring path) {
    return openFifo(env, path, &jniFifo) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jint JNICALL Java_com_syrerix_SyrerixJni_seekNativeAviFifo(JNIEnv *env, jobject thiz) {
    return jniFifo >= 0 ? (jint) lseek(jniFifo, 0, SEEK_SET) : -1;
}
JNIEXPORT void JNICALL Java_com_syrerix_SyrerixJni_closeNativeAviFifo(JNIEnv *env, jobject thiz) {
    closeFifo(&jniFifo);
}
