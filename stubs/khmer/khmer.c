/*
 * Stand-in for the native library "khmer" (JNI). The Khmer reordering natives return 0, so the
 * Java side keeps its text unchanged. The dictionary natives work over a plain word list: UTF-8
 * lines "word frequency" (the frequency may be left out and is then 1). A dictionary is known to
 * Java by a small int handle, 1 and up; 0 is no dictionary.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_DICTS 16

typedef struct {
    jchar *chars;
    int len;
    int freq;
} Word;

typedef struct {
    Word *words;
    int count;
} Dict;

static Dict *dicts[MAX_DICTS];

static Dict *dict_of(jint handle) {
    if (handle < 1 || handle > MAX_DICTS) return NULL;
    return dicts[handle - 1];
}

JNIEXPORT jint JNICALL Java_com_calvoria_khmer_KTextView_reorderNative(
        JNIEnv *env, jclass cls, jcharArray src, jint slen, jcharArray dst, jintArray refmap) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calvoria_khmer_BinaryDictionary_reorderNative(
        JNIEnv *env, jclass cls, jcharArray src, jint slen, jcharArray dst) {
    return 0;
}

/* Decodes one line of UTF-8 into UTF-16 code units; returns how many were written. */
static int utf8_to_utf16(const unsigned char *s, int n, jchar *out) {
    int i = 0, k = 0;
    while (i < n) {
        unsigned int c = s[i];
        if (c < 0x80) { i += 1; }
        else if ((c & 0xE0) == 0xC0 && i + 1 < n) { c = ((c & 0x1F) << 6) | (s[i + 1] & 0x3F); i += 2; }
        else if ((c & 0xF0) == 0xE0 && i + 2 < n) { c = ((c & 0x0F) << 12) | ((s[i + 1] & 0x3F) << 6) | (s[i + 2] & 0x3F); i += 3; }
        else { i += 1; continue; }
        out[k++] = (jchar) c;
    }
    return k;
}

static void parse_words(Dict *d, const unsigned char *buf, long n) {
    long pos = 0;
    int cap = 16;
    d->words = malloc(sizeof(Word) * cap);
    d->count = 0;
    while (pos < n) {
        long end = pos;
        while (end < n && buf[end] != '\n') end++;
        long wend = pos;
        while (wend < end && buf[wend] != ' ' && buf[wend] != '\t' && buf[wend] != '\r') wend++;
        if (wend > pos) {
            int freq = 1;
            long f = wend;
            while (f < end && (buf[f] == ' ' || buf[f] == '\t')) f++;
            if (f < end && buf[f] >= '0' && buf[f] <= '9') {
                freq = 0;
                while (f < end && buf[f] >= '0' && buf[f] <= '9') freq = freq * 10 + (buf[f++] - '0');
            }
            if (d->count == cap) {
                cap *= 2;
                d->words = realloc(d->words, sizeof(Word) * cap);
            }
            Word *w = &d->words[d->count++];
            w->chars = malloc(sizeof(jchar) * (wend - pos));
            w->len = utf8_to_utf16(buf + pos, (int) (wend - pos), w->chars);
            w->freq = freq;
        }
        pos = end + 1;
    }
}

JNIEXPORT jint JNICALL Java_com_calvoria_khmer_BinaryDictionary_openNative(
        JNIEnv *env, jobject obj, jobject fileDescriptor, jlong offset, jlong length,
        jint typedLetterMultiplier, jint fullWordMultiplier) {
    jclass fdClass = (*env)->GetObjectClass(env, fileDescriptor);
    /* the int field is "descriptor" on Android and "fd" on a desktop JVM */
    jfieldID fdField = (*env)->GetFieldID(env, fdClass, "descriptor", "I");
    if (fdField == NULL) {
        (*env)->ExceptionClear(env);
        fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    }
    if (fdField == NULL) return 0;
    int fd = (*env)->GetIntField(env, fileDescriptor, fdField);
    int slot = 0;
    while (slot < MAX_DICTS && dicts[slot] != NULL) slot++;
    if (slot == MAX_DICTS || length <= 0) return 0;

    unsigned char *buf = malloc(length);
    long got = 0;
    while (got < length) {
        ssize_t r = pread(fd, buf + got, length - got, offset + got);
        if (r <= 0) break;
        got += r;
    }
    if (got != length) {
        free(buf);
        return 0;
    }
    Dict *d = malloc(sizeof(Dict));
    parse_words(d, buf, length);
    free(buf);
    dicts[slot] = d;
    return slot + 1;
}

JNIEXPORT void JNICALL Java_com_calvoria_khmer_BinaryDictionary_closeNative(
        JNIEnv *env, jobject obj, jint handle) {
    Dict *d = dict_of(handle);
    if (d == NULL) return;
    for (int i = 0; i < d->count; i++) free(d->words[i].chars);
    free(d->words);
    free(d);
    dicts[handle - 1] = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_calvoria_khmer_BinaryDictionary_isValidWordNative(
        JNIEnv *env, jobject obj, jint handle, jcharArray word, jint wordLength) {
    Dict *d = dict_of(handle);
    if (d == NULL) return JNI_FALSE;
    jchar *w = (*env)->GetCharArrayElements(env, word, NULL);
    jboolean found = JNI_FALSE;
    for (int i = 0; i < d->count && !found; i++) {
        if (d->words[i].len == wordLength && memcmp(d->words[i].chars, w, sizeof(jchar) * wordLength) == 0) {
            found = JNI_TRUE;
        }
    }
    (*env)->ReleaseCharArrayElements(env, word, w, JNI_ABORT);
    return found;
}

/* A word matches when each typed position's alternatives hold the word's character there. */
static int matches(const Word *w, const jint *codes, int codesSize, int maxAlternatives) {
    if (w->len < codesSize) return 0;
    for (int i = 0; i < codesSize; i++) {
        int ok = 0;
        for (int a = 0; a < maxAlternatives; a++) {
            jint c = codes[i * maxAlternatives + a];
            if (c == -1) break;
            if (c == w->chars[i]) { ok = 1; break; }
        }
        if (!ok) return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_calvoria_khmer_BinaryDictionary_getSuggestionsNative(
        JNIEnv *env, jobject obj, jint handle, jintArray inputCodes, jint codesSize,
        jcharArray outputChars, jintArray frequencies, jint maxWordLength, jint maxWords,
        jint maxAlternatives) {
    Dict *d = dict_of(handle);
    if (d == NULL) return 0;
    jint *codes = (*env)->GetIntArrayElements(env, inputCodes, NULL);
    jchar *out = (*env)->GetCharArrayElements(env, outputChars, NULL);
    jint *freqs = (*env)->GetIntArrayElements(env, frequencies, NULL);
    int count = 0;
    for (int i = 0; i < d->count; i++) {
        const Word *w = &d->words[i];
        if (w->len >= maxWordLength || !matches(w, codes, codesSize, maxAlternatives)) continue;
        /* insertion by frequency, highest first; past maxWords the lowest drops out */
        int pos = count;
        while (pos > 0 && freqs[pos - 1] < w->freq) pos--;
        if (pos >= maxWords) continue;
        int last = count < maxWords ? count : maxWords - 1;
        for (int j = last; j > pos; j--) {
            freqs[j] = freqs[j - 1];
            memcpy(out + j * maxWordLength, out + (j - 1) * maxWordLength, sizeof(jchar) * maxWordLength);
        }
        freqs[pos] = w->freq;
        memset(out + pos * maxWordLength, 0, sizeof(jchar) * maxWordLength);
        memcpy(out + pos * maxWordLength, w->chars, sizeof(jchar) * w->len);
        if (count < maxWords) count++;
    }
    (*env)->ReleaseIntArrayElements(env, inputCodes, codes, JNI_ABORT);
    (*env)->ReleaseCharArrayElements(env, outputChars, out, 0);
    (*env)->ReleaseIntArrayElements(env, frequencies, freqs, 0);
    return count;
}
