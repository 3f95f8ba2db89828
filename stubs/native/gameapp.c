/*
 * Stand-in for the game's native library "gameapp" (the Cocos2d-x engine with the Lua script),
 * which is not served here. Each native method of Cocos2dxPlatformUtils hands its call to the
 * Lua side's Java stand-in, org.cocos2dx.lua.LuaScript, which prints and keeps it. Nothing is
 * printed from C: a native printf would corrupt the test runner's channel.
 */
#include <jni.h>

static void toLua(JNIEnv *env, const char *method, const char *signature, const jvalue *args)
{
    jclass lua = (*env)->FindClass(env, "org/cocos2dx/lua/LuaScript");
    if (lua == NULL) {
        return;
    }
    jmethodID id = (*env)->GetStaticMethodID(env, lua, method, signature);
    if (id != NULL) {
        (*env)->CallStaticVoidMethodA(env, lua, id, args);
    }
    (*env)->DeleteLocalRef(env, lua);
}

JNIEXPORT void JNICALL
Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeCallLuaFunction(JNIEnv *env, jclass cls, jstring name, jstring params)
{
    jvalue args[2];
    args[0].l = name;
    args[1].l = params;
    toLua(env, "callFunction", "(Ljava/lang/String;Ljava/lang/String;)V", args);
}

JNIEXPORT void JNICALL
Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeCallLuaFuncWithListener(JNIEnv *env, jclass cls, jint listener, jstring params)
{
    jvalue args[2];
    args[0].i = listener;
    args[1].l = params;
    toLua(env, "callListener", "(ILjava/lang/String;)V", args);
}

JNIEXPORT void JNICALL
Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeReleaseListener(JNIEnv *env, jclass cls, jint listener)
{
    jvalue args[1];
    args[0].i = listener;
    toLua(env, "releaseListener", "(I)V", args);
}

JNIEXPORT void JNICALL
Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeCallLuaFuncAndReleaseListener(JNIEnv *env, jclass cls, jint listener, jstring params)
{
    Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeCallLuaFuncWithListener(env, cls, listener, params);
    Java_cn_daldatix_gameapp_platform_Cocos2dxPlatformUtils_nativeReleaseListener(env, cls, listener);
}
