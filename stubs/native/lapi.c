/* Stand-in for the TCS2 reader's driver library libbiofp_e_lapi.so (not in the first commit), which com.WELTEREL.LAPI
 * loads with System.loadLibrary for its native methods. The reader is replaced by a file the user puts on the device:
 *   <external storage>/fingerprint/tcs2.raw : 256 x 360 grey bytes (92160, LAPI.IMAGE_SIZE), one per pixel, rows top
 *   to bottom.
 * Only the methods the app calls: OpenDevice answers handle 1 (0 would mean failure), CloseDevice answers 1 (TRUE);
 * GetImage copies the file into the caller's buffer and answers 1, or 0 (fail) when the file is missing or shorter.
 * Built by build/aapt.sh into target/native (found through java.library.path). */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_WELTEREL_LAPI_OpenDevice(JNIEnv *env, jobject self, jint nMode, jint nVersion) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_WELTEREL_LAPI_CloseDevice(JNIEnv *env, jobject self, jint nVersion) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_WELTEREL_LAPI_GetImage(JNIEnv *env, jobject self, jint lHandle, jbyteArray image) {
    jclass envCls = (*env)->FindClass(env, "android/os/Environment");
    jmethodID getDir = (*env)->GetStaticMethodID(env, envCls, "getExternalStorageDirectory", "()Ljava/io/File;");
    jobject dir = (*env)->CallStaticObjectMethod(env, envCls, getDir);
    jmethodID getPath = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getPath", "()Ljava/lang/String;");
    jstring jpath = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *ext = (*env)->GetStringUTFChars(env, jpath, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/fingerprint/tcs2.raw", ext);
    (*env)->ReleaseStringUTFChars(env, jpath, ext);
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return 0;
    }
    jsize len = (*env)->GetArrayLength(env, image);
    jbyte *buf = (*env)->GetByteArrayElements(env, image, NULL);
    size_t n = fread(buf, 1, (size_t) len, f);
    fclose(f);
    (*env)->ReleaseByteArrayElements(env, image, buf, 0);
    return n == (size_t) len ? 1 : 0;
}
