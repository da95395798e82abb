/*
 * Stand-in for the Gideros host, which implements NPAForGideros's native callbacks (Gideros can't
 * run here): each callback prints its name and argument as one line through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void print(JNIEnv *env, const char *name, jstring arg)
{
	const char *text = arg == NULL ? NULL : (*env)->GetStringUTFChars(env, arg, NULL);
	size_t size = strlen(name) + (text == NULL ? 0 : strlen(text)) + 3;
	char *line = malloc(size);
	snprintf(line, size, "%s(%s)", name, text == NULL ? "" : text);
	if (text != NULL)
		(*env)->ReleaseStringUTFChars(env, arg, text);

	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass streamClass = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
	jstring message = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, message);
	free(line);
}

#define CALLBACK(name) \
	JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_##name(JNIEnv *env, jobject self, jstring arg) \
	{ \
		print(env, #name, arg); \
	}

#define CALLBACK0(name) \
	JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_##name(JNIEnv *env, jobject self) \
	{ \
		print(env, #name, NULL); \
	}

CALLBACK(onNPARecvPush)
CALLBACK(onNPALogin)
CALLBACK(onNPAGetUserinfo)
CALLBACK(onNPAGetFriends)
CALLBACK(onNPALogout)
CALLBACK(onNPAUnregisterService)
CALLBACK(onNPABannerClick)
CALLBACK0(onNPABannerDismiss)
CALLBACK(onNPABannerFailed)
CALLBACK(onNPAEndingBannerClick)
CALLBACK0(onNPAEndingBannerDismiss)
CALLBACK0(onNPAEndingBannerExit)
CALLBACK(onNPAEndingBannerFailed)
CALLBACK(onNPAGetLoginType)
CALLBACK(onNPAPutCoupon)
