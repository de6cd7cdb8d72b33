/*
 * Stand-in for the native game engine (the real one is not here): implements the `native` methods
 * of the Java classes in the build; each logs its name and arguments through android.util.Log under
 * the tag "engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *format, ...) {
    char message[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, message));
}

/* com.velsavio.baconcppwrapper.BaconWrapper (instance natives on the Kotlin object) */
static void log_consent_failure(JNIEnv *env, const char *name, jint errorCode, jstring message) {
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    engine_log(env, "%s(%d, %s)", name, errorCode, text);
    (*env)->ReleaseStringUTFChars(env, message, text);
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onConsentDialogLoaded(JNIEnv *env, jobject self) {
    engine_log(env, "onConsentDialogLoaded()");
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onConsentDialogFailed(JNIEnv *env, jobject self, jint errorCode, jstring message) {
    log_consent_failure(env, "onConsentDialogFailed", errorCode, message);
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onRequestConsentFinished(JNIEnv *env, jobject self, jboolean consentGiven) {
    engine_log(env, "onRequestConsentFinished(%s)", consentGiven ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onRequestConsentFailed(JNIEnv *env, jobject self, jint errorCode, jstring message) {
    log_consent_failure(env, "onRequestConsentFailed", errorCode, message);
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onManageConsentFinished(JNIEnv *env, jobject self, jboolean consentGiven) {
    engine_log(env, "onManageConsentFinished(%s)", consentGiven ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_velsavio_baconcppwrapper_BaconWrapper_onManageConsentFailed(JNIEnv *env, jobject self, jint errorCode, jstring message) {
    log_consent_failure(env, "onManageConsentFailed", errorCode, message);
}

/* com.velsavio.mcuseracquisition.MCAppsFlyerWrapper */
#define APPSFLYER_STRING_NATIVE(name, value)                                                         \
    JNIEXPORT void JNICALL Java_com_velsavio_mcuseracquisition_MCAppsFlyerWrapper_##name(            \
            JNIEnv *env, jclass cls, jlong callback, jlong userData, jstring value) {               \
        const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;               \
        engine_log(env, #name "(%lld, %lld, %s)", (long long) callback, (long long) userData, text ? text : "null"); \
        if (text) (*env)->ReleaseStringUTFChars(env, value, text);                                   \
    }
APPSFLYER_STRING_NATIVE(onAppOpenAttributionNative, data)
APPSFLYER_STRING_NATIVE(onAttributionFailureNative, error)
APPSFLYER_STRING_NATIVE(onConversionDataFailNative, error)
APPSFLYER_STRING_NATIVE(onConversionDataSuccessNative, data)
APPSFLYER_STRING_NATIVE(automaticVerificationForAppsFlyerFailed, error)

JNIEXPORT void JNICALL Java_com_velsavio_mcuseracquisition_MCAppsFlyerWrapper_purchaseVerified(
        JNIEnv *env, jclass cls, jstring itemSku, jstring itemToken, jstring developerPayload, jlong callback,
        jlong userData, jstring status, jlong state, jstring extras) {
    jstring strings[] = {itemSku, itemToken, developerPayload, status, extras};
    const char *text[5];
    for (int i = 0; i < 5; i++) text[i] = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : "null";
    engine_log(env, "purchaseVerified(%s, %s, %s, %lld, %lld, %s, %lld, %s)", text[0], text[1], text[2],
               (long long) callback, (long long) userData, text[3], (long long) state, text[4]);
    for (int i = 0; i < 5; i++) if (strings[i]) (*env)->ReleaseStringUTFChars(env, strings[i], text[i]);
}

/* com.velsavio.bunch.Bunch (static natives; enum arguments are logged by name()) */
static void log_bunch_enum(JNIEnv *env, const char *name, jobject value) {
    jmethodID nameOf = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, value), "name", "()Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallObjectMethod(env, value, nameOf);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    engine_log(env, "%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_didInitialize(JNIEnv *env, jclass cls) {
    engine_log(env, "didInitialize()");
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_playerDidJoinBunchParty(JNIEnv *env, jclass cls, jobject result) {
    log_bunch_enum(env, "playerDidJoinBunchParty", result);
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_playerDidLinkBunchParty(JNIEnv *env, jclass cls, jobject result) {
    log_bunch_enum(env, "playerDidLinkBunchParty", result);
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_playerDidLeaveBunchParty(JNIEnv *env, jclass cls, jobject result) {
    log_bunch_enum(env, "playerDidLeaveBunchParty", result);
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_anotherPlayerDidJoinBunchParty(JNIEnv *env, jclass cls, jstring playerName) {
    const char *text = (*env)->GetStringUTFChars(env, playerName, NULL);
    engine_log(env, "anotherPlayerDidJoinBunchParty(%s)", text);
    (*env)->ReleaseStringUTFChars(env, playerName, text);
}

JNIEXPORT void JNICALL Java_com_velsavio_bunch_Bunch_overlayStateDidChange(JNIEnv *env, jclass cls, jobject state) {
    log_bunch_enum(env, "overlayStateDidChange", state);
}
