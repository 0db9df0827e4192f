/*
 * Stand-in for the native libvirgin, which is not part of this project: it holds one UCI session at
 * a time and hands its lines on to Debian's stockfish, started as a child process joined by pipes.
 */
#include <jni.h>
#include <poll.h>
#include <signal.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

static const char *ENGINE = "/usr/games/stockfish";
static pid_t pid;
static int to_engine, from_engine, used;
static char buffer[1 << 17];

JNIEXPORT jlong JNICALL Java_de_garlaza_virgin_VirginEngine_nativeCreate(JNIEnv *env, jclass cls) {
    int in[2], out[2] = {-1, -1};
    if (pid > 0 || access(ENGINE, X_OK) != 0 || pipe(in) != 0) return 0;
    if (pipe(out) != 0 || (pid = fork()) < 0) {
        close(in[0]), close(in[1]), close(out[0]), close(out[1]);
        return pid = 0;
    }
    if (pid == 0) {
        dup2(in[0], 0), dup2(out[1], 1);
        close(in[0]), close(in[1]), close(out[0]), close(out[1]);
        execl(ENGINE, ENGINE, (char *) NULL);
        _exit(127);
    }
    close(in[0]), close(out[1]);
    // A write to an ended engine then fails with EPIPE instead of stopping the JVM.
    signal(SIGPIPE, SIG_IGN);
    to_engine = in[1], from_engine = out[0], used = 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_de_garlaza_virgin_VirginEngine_nativeSend(JNIEnv *env, jclass cls, jlong handle, jstring line) {
    const char *text = (*env)->GetStringUTFChars(env, line, NULL);
    size_t length = strlen(text);
    int result = length == 0 || length > 65536 || strpbrk(text, "\r\n") ? -1
            : write(to_engine, text, length) == length && write(to_engine, "\n", 1) == 1;
    (*env)->ReleaseStringUTFChars(env, line, text);
    return result;
}

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

JNIEXPORT jstring JNICALL Java_de_garlaza_virgin_VirginEngine_nativeRead(JNIEnv *env, jclass cls, jlong handle, jint timeoutMs) {
    long deadline = now_ms() + timeoutMs;
    char *end;
    while (!(end = memchr(buffer, '\n', used))) {
        struct pollfd ready = {from_engine, POLLIN, 0};
        long left = deadline - now_ms();
        ssize_t got;
        if (left < 0 || poll(&ready, 1, (int) left) <= 0) return NULL;
        if ((got = read(from_engine, buffer + used, sizeof buffer - used)) <= 0) return NULL;
        used += got;
    }
    *end = '\0';
    jstring result = (*env)->NewStringUTF(env, buffer);
    used -= end + 1 - buffer;
    memmove(buffer, end + 1, used);
    return result;
}

JNIEXPORT void JNICALL Java_de_garlaza_virgin_VirginEngine_nativeClose(JNIEnv *env, jclass cls, jlong handle) {
    close(to_engine), close(from_engine);
    kill(pid, SIGKILL);
    waitpid(pid, NULL, 0);
    pid = 0;
}
