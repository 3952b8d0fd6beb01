/*
 * Stand-in for the game's native library (loaded by the BullFight stand-in): it implements the
 * natives of com.dorviria.MomoCallBack by printing each call with its arguments to stdout, one
 * flushed line each, and records the lines for BullFight.takeNativeCalls().
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls = NULL;
static size_t calls_len = 0;

typedef struct { char buf[8192]; size_t n; } line_t;

static void add(line_t *l, const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	if (l->n < sizeof(l->buf)) {
		int w = vsnprintf(l->buf + l->n, sizeof(l->buf) - l->n, fmt, ap);
		if (w > 0) l->n = l->n + w < sizeof(l->buf) ? l->n + w : sizeof(l->buf) - 1;
	}
	va_end(ap);
}

static void sep(line_t *l) {
	if (l->buf[l->n - 1] != '(') add(l, ", ");
}

static void add_str(JNIEnv *env, line_t *l, jstring s) {
	sep(l);
	if (s == NULL) { add(l, "null"); return; }
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	add(l, "\"%s\"", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void add_int(line_t *l, jint i) { sep(l); add(l, "%d", (int) i); }
static void add_bool(line_t *l, jboolean b) { sep(l); add(l, b ? "true" : "false"); }
static void add_float(line_t *l, jfloat f) { sep(l); add(l, "%g", (double) f); }

static void add_arr(JNIEnv *env, line_t *l, jobjectArray a) {
	sep(l);
	if (a == NULL) { add(l, "null"); return; }
	add(l, "[");
	jsize n = (*env)->GetArrayLength(env, a);
	for (jsize i = 0; i < n; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
		if (i > 0) add(l, ", ");
		if (s == NULL) {
			add(l, "null");
		} else {
			const char *c = (*env)->GetStringUTFChars(env, s, NULL);
			add(l, "\"%s\"", c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
		(*env)->DeleteLocalRef(env, s);
	}
	add(l, "]");
}

static void begin(line_t *l, const char *name) {
	l->n = 0;
	l->buf[0] = 0;
	add(l, "MomoCallBack.%s(", name);
}

static void end(line_t *l) {
	add(l, ")");
	pthread_mutex_lock(&lock);
	printf("%s\n", l->buf);
	fflush(stdout);
	char *grown = realloc(calls, calls_len + l->n + 2);
	if (grown != NULL) {
		calls = grown;
		memcpy(calls + calls_len, l->buf, l->n);
		calls_len += l->n;
		calls[calls_len++] = '\n';
		calls[calls_len] = 0;
	}
	pthread_mutex_unlock(&lock);
}

/* A call with no arguments. */
#define NOARGS(name) \
	JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_##name(JNIEnv *env, jclass cls) { \
		line_t l; begin(&l, #name); end(&l); }

NOARGS(nativeLoginFail)
NOARGS(nativeUserLogout)
NOARGS(nativeRequestAddFriendSuccess)
NOARGS(nativeRequestAddFriendFail)
NOARGS(nativeShareSuccess)
NOARGS(nativeShareFail)
NOARGS(nativeSavePhotoSuccess)
NOARGS(nativeSavePhotoFail)
NOARGS(nativeUpdateStart)
NOARGS(nativeUpdateEnd)
NOARGS(nativePaySuccess)
NOARGS(nativePayFail)
NOARGS(nativeGetGameExDataFail)
NOARGS(nativeCloseGamePopDlg)

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeLoginSuccess(JNIEnv *env, jclass cls,
		jstring userId, jstring displayName, jstring sign, jstring city, jint constellation, jint genderId,
		jint age, jobjectArray smallProfileUrls, jobjectArray largeProfileUrls, jboolean momoVip,
		jint profileVersion, jstring loginToken, jint userType) {
	line_t l;
	begin(&l, "nativeLoginSuccess");
	add_str(env, &l, userId); add_str(env, &l, displayName); add_str(env, &l, sign); add_str(env, &l, city);
	add_int(&l, constellation); add_int(&l, genderId); add_int(&l, age);
	add_arr(env, &l, smallProfileUrls); add_arr(env, &l, largeProfileUrls); add_bool(&l, momoVip);
	add_int(&l, profileVersion); add_str(env, &l, loginToken); add_int(&l, userType);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeLoadUserData(JNIEnv *env, jclass cls,
		jint nType, jstring scoreType, jstring userId, jstring name, jstring sign, jstring address,
		jint constellation, jint genderId, jint age, jobjectArray smallProfileUrls,
		jobjectArray largeProfileUrls, jboolean isVip, jstring distance, jstring strScore, jboolean bFriend) {
	line_t l;
	begin(&l, "nativeLoadUserData");
	add_int(&l, nType); add_str(env, &l, scoreType); add_str(env, &l, userId); add_str(env, &l, name);
	add_str(env, &l, sign); add_str(env, &l, address); add_int(&l, constellation); add_int(&l, genderId);
	add_int(&l, age); add_arr(env, &l, smallProfileUrls); add_arr(env, &l, largeProfileUrls);
	add_bool(&l, isVip); add_str(env, &l, distance); add_str(env, &l, strScore); add_bool(&l, bFriend);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeLoadUserDataSuccessed(JNIEnv *env, jclass cls,
		jint nType, jstring scoreType) {
	line_t l;
	begin(&l, "nativeLoadUserDataSuccessed");
	add_int(&l, nType); add_str(env, &l, scoreType);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeLoadUserDataFail(JNIEnv *env, jclass cls,
		jint nType, jstring scoreType, jint errorCode, jstring strMsg) {
	line_t l;
	begin(&l, "nativeLoadUserDataFail");
	add_int(&l, nType); add_str(env, &l, scoreType); add_int(&l, errorCode); add_str(env, &l, strMsg);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeSetMySelfRankData(JNIEnv *env, jclass cls,
		jint nType, jstring scoreType, jfloat fScore, jint nRank, jstring areaName) {
	line_t l;
	begin(&l, "nativeSetMySelfRankData");
	add_int(&l, nType); add_str(env, &l, scoreType); add_float(&l, fScore); add_int(&l, nRank);
	add_str(env, &l, areaName);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeUpdating(JNIEnv *env, jclass cls, jint nProgress) {
	line_t l;
	begin(&l, "nativeUpdating");
	add_int(&l, nProgress);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeSetDeviceToken(JNIEnv *env, jclass cls, jstring token) {
	line_t l;
	begin(&l, "nativeSetDeviceToken");
	add_str(env, &l, token);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeSetAppVersion(JNIEnv *env, jclass cls, jstring version) {
	line_t l;
	begin(&l, "nativeSetAppVersion");
	add_str(env, &l, version);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeGetGameExDataSuccess(JNIEnv *env, jclass cls,
		jstring userId, jstring strGameEx, jboolean bLoadEnd) {
	line_t l;
	begin(&l, "nativeGetGameExDataSuccess");
	add_str(env, &l, userId); add_str(env, &l, strGameEx); add_bool(&l, bLoadEnd);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeUpdateGame(JNIEnv *env, jclass cls,
		jstring strVersion, jstring strGameSize, jstring strUpdateContent) {
	line_t l;
	begin(&l, "nativeUpdateGame");
	add_str(env, &l, strVersion); add_str(env, &l, strGameSize); add_str(env, &l, strUpdateContent);
	end(&l);
}

JNIEXPORT void JNICALL Java_com_dorviria_MomoCallBack_nativeApplicationActive(JNIEnv *env, jclass cls, jboolean bActive) {
	line_t l;
	begin(&l, "nativeApplicationActive");
	add_bool(&l, bActive);
	end(&l);
}

/* BullFight.takeNativeCalls(): the recorded lines since the last take. */
JNIEXPORT jstring JNICALL Java_com_baiyou_BullFight_BullFight_takeNativeCalls(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	jstring s = (*env)->NewStringUTF(env, calls == NULL ? "" : calls);
	calls_len = 0;
	if (calls != NULL) calls[0] = 0;
	pthread_mutex_unlock(&lock);
	return s;
}
