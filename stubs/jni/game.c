/* Stand-in for the game library (soPath): PlatformSDK's natives log what the game got (android.util.Log, tag game). */
#include <jni.h>
#include <stdio.h>
#define NATIVE(name, ...) JNIEXPORT void JNICALL Java_com_zalvidor_bellebex_PlatformSDK_##name(JNIEnv *env, jclass c, __VA_ARGS__)

static void logGame(JNIEnv *env, const char *format, int value, jstring str) {
    char text[1024];
    const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : "";
    snprintf(text, sizeof text, format, value, chars);
    if (str) (*env)->ReleaseStringUTFChars(env, str, chars);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

NATIVE(onPayResult, jint code, jstring receipt) { logGame(env, "onPayResult %d %s", code, receipt); }

NATIVE(onWechatAuthResult, jint code, jstring auth) { logGame(env, "onWechatAuthResult %d %s", code, auth); }

NATIVE(onWeChatShare, jboolean success) { logGame(env, "onWeChatShare %d%s", success, NULL); }

NATIVE(onBancleHeartBeat, jint time, jint length, jbyteArray msg) {
    char text[512] = {0}, format[64];
    jsize size = (*env)->GetArrayLength(env, msg);
    (*env)->GetByteArrayRegion(env, msg, 0, size < 511 ? size : 511, (jbyte *) text);
    snprintf(format, sizeof format, "onBancleHeartBeat %%d %d %%s", length);
    logGame(env, format, time, (*env)->NewStringUTF(env, text));
}
