/*
 * Stand-in for the game's native engine (libgame.so), whose code is not part of this project.
 * It implements every native method of the Java side. Each call is handed to
 * enginestub.NativeLog.record(name, args) in call order, so the start and the tests can read what
 * the engine received. Values it returns are computed from the input:
 *   GetTextFromTextDatabase(key) -> "text:<key>"
 *   GetTextString(group, index)  -> "text:<group>.<index>"
 *   GetSecretKey(time)           -> "engine-key-<time>" (the game-server stand-in uses the same rule)
 *   GetVersion()                 -> the version of this stand-in
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE_VERSION "1.0.0"

static jobject box(JNIEnv *env, const char *cls, const char *sig, ...)
{
	va_list ap;
	jclass c = (*env)->FindClass(env, cls);
	jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
	va_start(ap, sig);
	jobject o = (*env)->CallStaticObjectMethodV(env, c, m, ap);
	va_end(ap);
	return o;
}

static jobject box_int(JNIEnv *env, jint v) { return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); }
static jobject box_long(JNIEnv *env, jlong v) { return box(env, "java/lang/Long", "(J)Ljava/lang/Long;", v); }
static jobject box_bool(JNIEnv *env, jboolean v) { return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jint) v); }

/* Hands name and the n arguments (Java objects, NULL allowed) to NativeLog.record. */
static void record(JNIEnv *env, const char *name, int n, ...)
{
	va_list ap;
	jclass log = (*env)->FindClass(env, "enginestub/NativeLog");
	if (log == NULL) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, log, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
	jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
	va_start(ap, n);
	for (int i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
	}
	va_end(ap);
	(*env)->CallStaticVoidMethod(env, log, m, (*env)->NewStringUTF(env, name), args);
}

static jstring text(JNIEnv *env, const char *fmt, ...)
{
	char buf[512];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	return (*env)->NewStringUTF(env, buf);
}

/* jni.Natives */

JNIEXPORT void JNICALL Java_jni_Natives_ContinueLogin(JNIEnv *env, jclass cls)
{
	record(env, "ContinueLogin", 0);
}

JNIEXPORT void JNICALL Java_jni_Natives_ForceResume(JNIEnv *env, jclass cls)
{
	record(env, "ForceResume", 0);
}

JNIEXPORT jobject JNICALL Java_jni_Natives_GetTextString(JNIEnv *env, jclass cls, jint group, jint index)
{
	record(env, "GetTextString", 2, box_int(env, group), box_int(env, index));
	return text(env, "text:%d.%d", group, index);
}

JNIEXPORT void JNICALL Java_jni_Natives_OnCreated(JNIEnv *env, jclass cls, jint w, jint h, jint state, jboolean backup)
{
	record(env, "OnCreated", 4, box_int(env, w), box_int(env, h), box_int(env, state), box_bool(env, backup));
}

/* engine.EngineGlue */

JNIEXPORT jstring JNICALL Java_engine_EngineGlue_GetTextFromTextDatabase(JNIEnv *env, jclass cls, jstring key)
{
	record(env, "GetTextFromTextDatabase", 1, key);
	if (key == NULL) {
		return NULL;
	}
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	jstring r = text(env, "text:%s", k);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return r;
}

/* galvira.GalviRaGlue */

JNIEXPORT void JNICALL Java_galvira_GalviRaGlue_ProcessEvent(JNIEnv *env, jclass cls, jint id, jint error, jbyteArray data)
{
	record(env, "ProcessEvent", 3, box_int(env, id), box_int(env, error), data);
}

JNIEXPORT jstring JNICALL Java_galvira_GalviRaGlue_GetSecretKey(JNIEnv *env, jclass cls, jlong time)
{
	record(env, "GetSecretKey", 1, box_long(env, time));
	return text(env, "engine-key-%lld", (long long) time);
}

/* socialplatform.SocialPlatformGlue */

JNIEXPORT jstring JNICALL Java_socialplatform_SocialPlatformGlue_GetVersion(JNIEnv *env, jclass cls)
{
	record(env, "GetVersion", 0);
	return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_CallEvent(JNIEnv *env, jclass cls, jint ev, jint data)
{
	record(env, "CallEvent", 2, box_int(env, ev), box_int(env, data));
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_CallEventFromResult(JNIEnv *env, jclass cls, jint ev, jint data)
{
	record(env, "CallEventFromResult", 2, box_int(env, ev), box_int(env, data));
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_ClearEvent(JNIEnv *env, jclass cls, jint ev)
{
	record(env, "ClearEvent", 1, box_int(env, ev));
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_onFinishPurchase(JNIEnv *env, jclass cls, jboolean result)
{
	record(env, "onFinishPurchase", 1, box_bool(env, result));
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_onPurchaseStateChanged(JNIEnv *env, jclass cls)
{
	record(env, "onPurchaseStateChanged", 0);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_SetServerAddress(JNIEnv *env, jclass cls, jstring address)
{
	record(env, "SetServerAddress", 1, address);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_DownloadProfileImage(JNIEnv *env, jclass cls, jstring mid, jstring url)
{
	record(env, "DownloadProfileImage", 2, mid, url);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_OnDerivery(JNIEnv *env, jclass cls, jboolean ok, jlong txId,
		jstring cookie, jobjectArray itemIds, jlongArray seqs, jintArray counts)
{
	record(env, "OnDerivery", 6, box_bool(env, ok), box_long(env, txId), cookie, itemIds, seqs, counts);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_AddFriend(JNIEnv *env, jclass cls, jint ev, jlong mid,
		jstring name, jstring img)
{
	record(env, "AddFriend", 4, box_int(env, ev), box_long(env, mid), name, img);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_SetUserData(JNIEnv *env, jclass cls, jint ev, jint state,
		jlong mid, jstring name, jstring img)
{
	record(env, "SetUserData", 5, box_int(env, ev), box_int(env, state), box_long(env, mid), name, img);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_LogoutFromHSP(JNIEnv *env, jclass cls)
{
	record(env, "LogoutFromHSP", 0);
}

JNIEXPORT void JNICALL Java_socialplatform_SocialPlatformGlue_ProcessingEvent(JNIEnv *env, jclass cls, jint ev, jint data)
{
	record(env, "ProcessingEvent", 2, box_int(env, ev), box_int(env, data));
}
