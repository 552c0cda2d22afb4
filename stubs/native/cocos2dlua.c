/* Stand-in for the engine's native library (libcocos2dlua): it answers only the two questions
 * AppActivity asks it. The game runs in landscape; it is a debug build when the environment
 * variable COCOS2D_DEBUG is 1. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass clazz) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass clazz) {
    const char *debug = getenv("COCOS2D_DEBUG");
    return debug != NULL && strcmp(debug, "1") == 0;
}
