/*
 * Stand-in for libnaxplayer, the native library of com.syrerix.media.NaxPlayer and
 * com.syrerix.SyrerixJni, which is not in the tree. Plain C, built by the Maven build with gcc.
 * It transcodes and filters nothing: its handles work, it takes the packets it is given (an open
 * audio decoder hands PCM back to NaxPlayer as it came; an open video decoder joins the MJPEG
 * packets into whole JPEGs, decodes each with the JVM's own javax.imageio and hands the RGBA frame
 * to NaxPlayer.jniCallbackVideoFrameData), its mux and recorders write what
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
    unsigned char *jpeg;
    size_t jpegLen;
} Player;

typedef struct {
    unsigned char *data;
    size_t len;
} Buffer;

/* One JPEG decoded by javax.imageio into RGBA bytes; NULL when it is not a picture. */
static jbyteArray decodeJpeg(JNIEnv *env, const unsigned char *d, size_t n, jint *w, jint *h) {
    jbyteArray in = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, in, 0, (jsize) n, (const jbyte *) d);
    jclass bais = (*env)->FindClass(env, "java/io/ByteArrayInputStream");
    jobject stream = (*env)->NewObject(env, bais, (*env)->GetMethodID(env, bais, "<init>", "([B)V"), in);
    jclass io = (*env)->FindClass(env, "javax/imageio/ImageIO");
    jobject img = (*env)->CallStaticObjectMethod(env, io,
            (*env)->GetStaticMethodID(env, io, "read", "(Ljava/io/InputStream;)Ljava/awt/image/BufferedImage;"), stream);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (!img) return NULL;
    jclass bi = (*env)->GetObjectClass(env, img);
    *w = (*env)->CallIntMethod(env, img, (*env)->GetMethodID(env, bi, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, img, (*env)->GetMethodID(env, bi, "getHeight", "()I"));
    jintArray argb = (*env)->CallObjectMethod(env, img, (*env)->GetMethodID(env, bi, "getRGB", "(IIII[III)[I"),
            0, 0, *w, *h, NULL, 0, *w);
    if ((*env)->ExceptionCheck(env) || !argb) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jsize count = (*env)->GetArrayLength(env, argb);
    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    unsigned char *rgba = malloc((size_t) count * 4);
    for (jsize i = 0; i < count; i++) {
        rgba[i * 4] = (px[i] >> 16) & 0xFF;
        rgba[i * 4 + 1] = (px[i] >> 8) & 0xFF;
        rgba[i * 4 + 2] = px[i] & 0xFF;
        rgba[i * 4 + 3] = 0xFF;
    }
    (*env)->ReleaseIntArrayElements(env, argb, px, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, count * 4);
    (*env)->SetByteArrayRegion(env, out, 0, count * 4, (jbyte *) rgba);
    free(rgba);
    return out;
}

/* Joins video packets; each whole JPEG (FF D8 .. FF D9) found is decoded and handed to the player. */
static void videoPacket(JNIEnv *env, jobject thiz, Player *p, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (p->jpegLen + (size_t) len > (4u << 20)) p->jpegLen = 0;
    p->jpeg = realloc(p->jpeg, p->jpegLen + (size_t) len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) p->jpeg + p->jpegLen);
    p->jpegLen += (size_t) len;
    for (;;) {
        size_t s = 0, e;
        while (s + 1 < p->jpegLen && !(p->jpeg[s] == 0xFF && p->jpeg[s + 1] == 0xD8)) s++;
        if (s + 1 >= p->jpegLen) {
            p->jpegLen = 0;
            return;
        }
        for (e = s + 2; e + 1 < p->jpegLen && !(p->jpeg[e] == 0xFF && p->jpeg[e + 1] == 0xD9); e++);
        if (e + 1 >= p->jpegLen) {
            memmove(p->jpeg, p->jpeg + s, p->jpegLen - s);
            p->jpegLen -= s;
            return;
        }
        jint w = 0, h = 0;
        jbyteArray frame = decodeJpeg(env, p->jpeg + s, e + 2 - s, &w, &h);
        if (frame) {
            jclass cls = (*env)->GetObjectClass(env, thiz);
            jmethodID cb = (*env)->GetMethodID(env, cls, "jniCallbackVideoFrameData", "(II[B)V");
            if (cb) (*env)->CallVoidMethod(env, thiz, cb, w, h, frame);
        }
        memmove(p->jpeg, p->jpeg + e + 2, p->jpegLen - e - 2);
        p->jpegLen -= e + 2;
    }
}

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
    free(p->jpeg);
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
    p->mux = openNamed(env, mp4, hevc); /* every caller gives the folder, then the file name */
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
    if (p) p->jpegLen = 0;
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
    if (mediaType == 0 && p->videoOpen) videoPacket(env, thiz, p, data);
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
