/*
 * tradelib: the SDK's own native code.
 * - com.talvetra.gamesdk.utils.Utils.encrypt/decrypt: a reversible encoding of the SDK's own stored
 *   files (token, device id, ad and host files), keyed by sessionKey. Each byte is XORed with a key
 *   stream drawn from a linear congruential generator seeded with the key, so decrypt is encrypt.
 * - com.talvetra.gamesdk.trade.NativeUtils.nativegetSign: the pay request signature, the lowercase
 *   hex of 64-bit FNV-1a over "appid:userId:timestamp".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jbyteArray xor_stream(JNIEnv *env, jbyteArray data, jint len, jint key) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    unsigned int state = (unsigned int) key;
    for (jint i = 0; i < len; i++) {
        state = state * 1103515245u + 12345u;
        buf[i] = (jbyte) (in[i] ^ ((state >> 16) & 0xff));
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_talvetra_gamesdk_utils_Utils_encrypt(JNIEnv *env, jclass cls,
        jbyteArray data, jint len, jint key) {
    return xor_stream(env, data, len, key);
}

JNIEXPORT jbyteArray JNICALL Java_com_talvetra_gamesdk_utils_Utils_decrypt(JNIEnv *env, jclass cls,
        jbyteArray data, jint len, jint key) {
    return xor_stream(env, data, len, key);
}

static unsigned long long fnv1a(unsigned long long hash, const char *text) {
    for (; text != NULL && *text; text++) {
        hash ^= (unsigned char) *text;
        hash *= 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jbyteArray JNICALL Java_com_talvetra_gamesdk_trade_NativeUtils_nativegetSign(JNIEnv *env, jclass cls,
        jstring appid, jstring userId, jlong timestamp) {
    const char *a = appid ? (*env)->GetStringUTFChars(env, appid, NULL) : NULL;
    const char *u = userId ? (*env)->GetStringUTFChars(env, userId, NULL) : NULL;
    char ts[32], hex[17];
    snprintf(ts, sizeof ts, "%lld", (long long) timestamp);
    unsigned long long hash = fnv1a(14695981039346656037ULL, a);
    hash = fnv1a(fnv1a(fnv1a(hash, ":"), u), ":");
    hash = fnv1a(hash, ts);
    snprintf(hex, sizeof hex, "%016llx", hash);
    if (a) (*env)->ReleaseStringUTFChars(env, appid, a);
    if (u) (*env)->ReleaseStringUTFChars(env, userId, u);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, (const jbyte *) hex);
    return out;
}
