/*
 * Stand-in for the native part of the MM / game-base billing SDK (libmegjb.so): not rebuilt.
 * GameSdkApplication loads it with System.loadLibrary("megjb"); it registers nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return JNI_VERSION_1_6;
}
