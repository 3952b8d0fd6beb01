/*
 * mdkCrashReport: the SDK's native crash capture, com.talvetra.gamesdk.crash.MomoNativeCrash.
 * - initial(logpath): keeps the crash folder and catches SIGABRT only (the JVM uses SIGSEGV, SIGBUS,
 *   SIGFPE and SIGILL itself). On SIGABRT one file is written into the folder, named and shaped as
 *   MomoJavaCrashHandler saves its files (a JSON object in "yyyy-MM-dd_HH-mm-ss.txt", local time),
 *   so the crash upload sends it; then the previous handler is put back and the signal raised again.
 * - crash(): aborts.
 * The handler calls only async-signal-safe functions, so the local time offset is taken in initial.
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static char dir[PATH_MAX];
static size_t dir_len;
static long utc_offset;
static struct sigaction previous;

static char *digits(char *p, long long value, int n, char after) {
    for (int i = n - 1; i >= 0; i--, value /= 10) p[i] = (char) ('0' + value % 10);
    p[n] = after;
    return p + n + 1;
}

static void on_abort(int sig) {
    long long t = (long long) time(NULL) + utc_offset, secs = t % 86400;
    /* civil date from the days since 1970-01-01 */
    long long z = t / 86400 + 719468, era = z / 146097;
    unsigned doe = (unsigned) (z - era * 146097);
    unsigned yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
    unsigned doy = doe - (365 * yoe + yoe / 4 - yoe / 100), mp = (5 * doy + 2) / 153;
    unsigned day = doy - (153 * mp + 2) / 5 + 1, month = mp < 10 ? mp + 3 : mp - 9;
    char stamp[20], path[PATH_MAX + 24], *p = stamp;
    p = digits(p, yoe + era * 400 + (month <= 2), 4, '-');
    p = digits(p, month, 2, '-');
    p = digits(p, day, 2, '_');
    p = digits(p, secs / 3600, 2, '-');
    p = digits(p, secs / 60 % 60, 2, '-');
    digits(p, secs % 60, 2, '\0');
    memcpy(path, dir, dir_len);
    memcpy(path + dir_len, stamp, 19);
    memcpy(path + dir_len + 19, ".txt", 5);
    int fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0644);
    if (fd >= 0) {
        static const char head[] = "{\n\"CrashTime\":\"", tail[] = "\",\n\"Reason\":\"signal 6 (SIGABRT)\"\n}";
        write(fd, head, sizeof head - 1);
        write(fd, stamp, 19);
        write(fd, tail, sizeof tail - 1);
        close(fd);
    }
    sigaction(SIGABRT, &previous, NULL);
    raise(sig);
}

JNIEXPORT void JNICALL Java_com_talvetra_gamesdk_crash_MomoNativeCrash_initial(JNIEnv *env, jobject obj,
        jstring logpath) {
    const char *path = (*env)->GetStringUTFChars(env, logpath, NULL);
    snprintf(dir, sizeof dir, "%s/", path);
    dir_len = strlen(dir);
    (*env)->ReleaseStringUTFChars(env, logpath, path);
    time_t now = time(NULL);
    struct tm local;
    localtime_r(&now, &local);
    utc_offset = local.tm_gmtoff;
    struct sigaction sa = { .sa_handler = on_abort };
    sigaction(SIGABRT, &sa, &previous);
}

JNIEXPORT void JNICALL Java_com_talvetra_gamesdk_crash_MomoNativeCrash_crash(JNIEnv *env, jobject obj) {
    abort();
}
