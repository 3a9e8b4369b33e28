/*
 * Stand-in for the vendor's native "EasyEncoder" library (libEasyEncoder.so), which the
 * Java class com.zenvetia.worldcard.team.Utils.EasyEncoderJNI loads to encode registration
 * requests for the licence server. That library cannot be had, so this replacement applies a
 * plain, reversible byte encoding: each input byte becomes two lower-case hex digits. It hides
 * nothing, uses no key, and its output only ever reaches the local licence-server stand-in,
 * which refuses every registration.
 *
 * Contract (both functions): encode the first len bytes of in into out; return the number of
 * bytes written (2 * len), or -1 when len is negative or larger than in, or out is too small.
 */
#include <jni.h>

static const char HEX_DIGITS[] = "0123456789abcdef";

static jint hex_encode(JNIEnv *env, jbyteArray in, jint len, jbyteArray out)
{
    if (in == NULL || out == NULL || len < 0) {
        return -1;
    }
    jsize in_size = (*env)->GetArrayLength(env, in);
    jsize out_size = (*env)->GetArrayLength(env, out);
    if (len > in_size || (jlong) len * 2 > (jlong) out_size) {
        return -1;
    }

    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (src == NULL) {
        return -1;
    }
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    if (dst == NULL) {
        (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
        return -1;
    }

    for (jint i = 0; i < len; i++) {
        unsigned char b = (unsigned char) src[i];
        dst[2 * i] = (jbyte) HEX_DIGITS[b >> 4];
        dst[2 * i + 1] = (jbyte) HEX_DIGITS[b & 0x0f];
    }

    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return len * 2;
}

/* public native int UrlEasyEncodeEx_Bin(byte[] in, int len, byte[] out) */
JNIEXPORT jint JNICALL
Java_com_zenvetia_worldcard_team_Utils_EasyEncoderJNI_UrlEasyEncodeEx_1Bin(JNIEnv *env, jobject self,
                                                                           jbyteArray in, jint len, jbyteArray out)
{
    (void) self;
    return hex_encode(env, in, len, out);
}

/* public static native int UrlEasyEncodeEx_Bin_win(byte[] in, int len, byte[] out) */
JNIEXPORT jint JNICALL
Java_com_zenvetia_worldcard_team_Utils_EasyEncoderJNI_UrlEasyEncodeEx_1Bin_1win(JNIEnv *env, jclass cls,
                                                                                jbyteArray in, jint len, jbyteArray out)
{
    (void) cls;
    return hex_encode(env, in, len, out);
}
