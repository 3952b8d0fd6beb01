/*
 * mdkCrashReport: the SDK's native crash capture, com.talvetra.gamesdk.crash.MomoNativeCrash.
 * - initial(logpath): keeps the crash folder and catches SIGABRT only (the JVM uses SIGSEGV, SIGBUS,
 *   SIGFPE and SIGILL itself). On SIGABRT one file is written into the folder, named and shaped as
 *   MomoJavaCrashHandler saves its files (a JSON object in "yyyy-MM-dd_HH-mm-ss.txt", local time),
 *   so the crash upload sends it; then the previous handler is put back and the signal raised again.
 * - crash(): aborts.
 */
#include <jni.h>
#include <limits.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

static char dir[PATH_MAX];
static struct sigaction previous;

static void on_abort(int sig) {
    char stamp[20], path[PATH_MAX + 24];
    time_t now = time(NULL);
    struct tm local;
    strftime(stamp, sizeof stamp, "%Y-%m-%d_%H-%M-%S", localtime_r(&now, &local));
    snprintf(path, sizeof path, "%s/%s.txt", dir, stamp);
    FILE *f = fopen(path, "a");
    if (f != NULL) {
        fprintf(f, "{\n\"CrashTime\":\"%s\",\n\"Reason\":\"signal %d (SIGABRT)\"\n}", stamp, sig);
        fclose(f);
    }
    sigaction(SIGABRT, &previous, NULL);
    raise(sig);
}

JNIEXPORT void JNICALL Java_com_talvetra_gamesdk_crash_MomoNativeCrash_initial(JNIEnv *env, jobject obj,
        jstring logpath) {
    const char *path = (*env)->GetStringUTFChars(env, logpath, NULL);
    snprintf(dir, sizeof dir, "%s", path);
    (*env)->ReleaseStringUTFChars(env, logpath, path);
    struct sigaction sa = { .sa_handler = on_abort };
    sigaction(SIGABRT, &sa, &previous);
}

JNIEXPORT void JNICALL Java_com_talvetra_gamesdk_crash_MomoNativeCrash_crash(JNIEnv *env, jobject obj) {
    abort();
}
