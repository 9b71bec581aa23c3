/*
 * Stand-in for the app's native library "appjni", which the repository does not hold (it hides the app's strings).
 * AppJNI.getString(n) answers the value of the environment variable APPJNI_STRING_<n>, a setting made for this
 * machine (the stand-in server checks token signatures with the same setting), and null when it is unset.
 * It holds and decodes none of the app's strings.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_vn_dordevia_tvbox_jni_AppJNI_getString(JNIEnv *env, jclass cls, jint index) {
    char name[32];
    snprintf(name, sizeof name, "APPJNI_STRING_%d", (int) index);
    const char *value = getenv(name);
    return value ? (*env)->NewStringUTF(env, value) : NULL;
}
