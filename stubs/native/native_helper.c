/*
 * Stand-in for the native library "native_helper" (util/NativeHelper), which can't be had.
 * Built with gcc as libnative_helper.so for the machine that builds it.
 * CharsetFuzzyIdentification names the charset of a byte buffer: "UTF-8" when the bytes are
 * well-formed UTF-8 (plain ASCII included), otherwise the backup charset the caller names.
 * getRegisterKeyFromNative gives the registration signing key, the same one the registration
 * stand-in server checks signatures with.
 */
#include <jni.h>

#define REGISTER_KEY "native-helper-stand-in-register-key"

/* Length of the UTF-8 sequence starting at p (at most n bytes left), or 0 if it is malformed. */
static int utf8_sequence(const unsigned char *p, jsize n)
{
    int len, i;
    if (p[0] < 0x80)
        return 1;
    else if (p[0] >= 0xC2 && p[0] <= 0xDF)
        len = 2;
    else if (p[0] >= 0xE0 && p[0] <= 0xEF)
        len = 3;
    else if (p[0] >= 0xF0 && p[0] <= 0xF4)
        len = 4;
    else
        return 0;
    if (len > n)
        return 0;
    for (i = 1; i < len; i++)
        if ((p[i] & 0xC0) != 0x80)
            return 0;
    return len;
}

JNIEXPORT jstring JNICALL
Java_com_netease_mobimail_util_NativeHelper_CharsetFuzzyIdentification(JNIEnv *env, jclass cls,
        jbyteArray buffer, jstring backup)
{
    jsize n = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    const unsigned char *p = (const unsigned char *) bytes;
    jsize i = 0;
    int len = 1;
    while (i < n && (len = utf8_sequence(p + i, n - i)) > 0)
        i += len;
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return i >= n ? (*env)->NewStringUTF(env, "UTF-8") : backup;
}

JNIEXPORT jstring JNICALL
Java_com_netease_mobimail_util_NativeHelper_getRegisterKeyFromNative(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, REGISTER_KEY);
}
