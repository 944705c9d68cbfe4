/*
 * Stand-in for the game engine's native library "game" (the Cocos2d-x game that CastleClash loads).
 * The game itself is not here. It implements every native method of com.InvokeHelper: each call into
 * the engine is recorded as "Name(arg, ...)" for a run to read through org.cocos2dx.lib.EngineCalls;
 * GetGameId and GetIggId answer what the run set there; AccountFuc answers 0, the value of a function
 * entry the engine has not been asked to register (CastleClash's FuncPrt.Prt starts at 0).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int count, capacity;
static char *game_id, *igg_id;

/* Appends text to a growing buffer. */
typedef struct { char *s; size_t len, cap; } buf;

static void put(buf *b, const char *text) {
    size_t n = strlen(text);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, text, n + 1);
    b->len += n;
}

static void put_string(JNIEnv *env, buf *b, jstring s) {
    if (s == NULL) { put(b, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    put(b, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* A List (or any object) is recorded as its toString(). */
static void put_object(JNIEnv *env, buf *b, jobject o) {
    if (o == NULL) { put(b, "null"); return; }
    jclass cls = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, m);
    put_string(env, b, s);
}

/* Records name(args); fmt: s = String, o = object, b = byte[] (its length), i = int, z = boolean, j = long. */
static void record(JNIEnv *env, const char *name, const char *fmt, ...) {
    buf b = {0};
    char num[32];
    va_list ap;
    put(&b, name);
    put(&b, "(");
    va_start(ap, fmt);
    for (const char *f = fmt; *f; f++) {
        if (f != fmt) put(&b, ", ");
        switch (*f) {
            case 's': put_string(env, &b, va_arg(ap, jstring)); break;
            case 'o': put_object(env, &b, va_arg(ap, jobject)); break;
            case 'b': {
                jbyteArray a = va_arg(ap, jbyteArray);
                snprintf(num, sizeof num, "byte[%d]", a == NULL ? 0 : (int) (*env)->GetArrayLength(env, a));
                put(&b, num);
                break;
            }
            case 'i': snprintf(num, sizeof num, "%d", (int) va_arg(ap, jint)); put(&b, num); break;
            case 'z': put(&b, va_arg(ap, jint) ? "true" : "false"); break;
            case 'j': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); put(&b, num); break;
        }
    }
    va_end(ap);
    put(&b, ")");
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 64;
        calls = realloc(calls, capacity * sizeof *calls);
    }
    calls[count++] = b.s;
    pthread_mutex_unlock(&lock);
}

static void set_text(JNIEnv *env, char **where, jstring s) {
    const char *c = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
    pthread_mutex_lock(&lock);
    free(*where);
    *where = c == NULL ? NULL : strdup(c);
    pthread_mutex_unlock(&lock);
    if (c != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring get_text(JNIEnv *env, char **where) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, *where == NULL ? "" : *where);
    pthread_mutex_unlock(&lock);
    return s;
}

/* org.cocos2dx.lib.EngineCalls: what a run reads and sets. */
JNIEXPORT jobjectArray JNICALL Java_org_cocos2dx_lib_EngineCalls_calls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jobjectArray out = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, calls[i]));
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_EngineCalls_clear(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < count; i++) free(calls[i]);
    count = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_EngineCalls_setGameId(JNIEnv *env, jclass c, jstring s) { set_text(env, &game_id, s); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_EngineCalls_setIggId(JNIEnv *env, jclass c, jstring s) { set_text(env, &igg_id, s); }

/* com.InvokeHelper's natives. */
#define IH(name) JNICALL Java_com_InvokeHelper_##name

JNIEXPORT jstring IH(GetGameId)(JNIEnv *env, jclass c) { record(env, "GetGameId", ""); return get_text(env, &game_id); }
JNIEXPORT jstring IH(GetIggId)(JNIEnv *env, jclass c) { record(env, "GetIggId", ""); return get_text(env, &igg_id); }
JNIEXPORT jint IH(AccountFuc)(JNIEnv *env, jclass c, jstring a, jstring p, jint t) { record(env, "AccountFuc", "ssi", a, p, t); return 0; }

JNIEXPORT void IH(AgreementDialogUpdateUserConsentCallBack)(JNIEnv *env, jclass c, jobject a, jobject r) { record(env, "AgreementDialogUpdateUserConsentCallBack", "oo", a, r); }
JNIEXPORT void IH(onAlreadytSubscribe)(JNIEnv *env, jclass c) { record(env, "onAlreadytSubscribe", ""); }
JNIEXPORT void IH(onRewardedVideoAdClose)(JNIEnv *env, jclass c) { record(env, "onRewardedVideoAdClose", ""); }
JNIEXPORT void IH(onRewardedVideoAdShowFinished)(JNIEnv *env, jclass c, jint s) { record(env, "onRewardedVideoAdShowFinished", "i", s); }
JNIEXPORT void IH(onVideoRequestResult)(JNIEnv *env, jclass c, jint s, jboolean ok) { record(env, "onVideoRequestResult", "iz", s, (jint) ok); }
JNIEXPORT void IH(onPlacementShowLoadingFrame)(JNIEnv *env, jclass c) { record(env, "onPlacementShowLoadingFrame", ""); }
JNIEXPORT void IH(onPlacementContentStatus)(JNIEnv *env, jclass c, jint s) { record(env, "onPlacementContentStatus", "i", s); }
JNIEXPORT void IH(onPlacementCloseLoadingFrame)(JNIEnv *env, jclass c) { record(env, "onPlacementCloseLoadingFrame", ""); }
JNIEXPORT void IH(onOfflineNotifyReceiverCallBack)(JNIEnv *env, jclass c, jstring u) { record(env, "onOfflineNotifyReceiverCallBack", "s", u); }
JNIEXPORT void IH(AccountOpError)(JNIEnv *env, jclass c, jstring m) { record(env, "AccountOpError", "s", m); }
JNIEXPORT void IH(GMailAccountName)(JNIEnv *env, jclass c, jstring a, jstring p) { record(env, "GMailAccountName", "ss", a, p); }
JNIEXPORT void IH(GMailTokenImpower)(JNIEnv *env, jclass c) { record(env, "GMailTokenImpower", ""); }
JNIEXPORT void IH(GMailToken)(JNIEnv *env, jclass c, jstring t) { record(env, "GMailToken", "s", t); }
JNIEXPORT void IH(InitCompleted)(JNIEnv *env, jclass c) { record(env, "InitCompleted", ""); }
JNIEXPORT void IH(SetTencentShareRet)(JNIEnv *env, jclass c, jint r) { record(env, "SetTencentShareRet", "i", r); }
JNIEXPORT void IH(DoInit)(JNIEnv *env, jclass c) { record(env, "DoInit", ""); }
JNIEXPORT void IH(MSDKInited)(JNIEnv *env, jclass c) { record(env, "MSDKInited", ""); }
JNIEXPORT void IH(WebColosed)(JNIEnv *env, jclass c) { record(env, "WebColosed", ""); }
JNIEXPORT void IH(SendVoiceData)(JNIEnv *env, jclass c, jbyteArray f, jint len, jint i) { record(env, "SendVoiceData", "bii", f, len, i); }
JNIEXPORT void IH(PassVolume)(JNIEnv *env, jclass c, jint v) { record(env, "PassVolume", "i", v); }
JNIEXPORT void IH(PlayVoiceEndCallback)(JNIEnv *env, jclass c) { record(env, "PlayVoiceEndCallback", ""); }
JNIEXPORT void IH(onIGGPassporBindResult)(JNIEnv *env, jclass c, jint s) { record(env, "onIGGPassporBindResult", "i", s); }
JNIEXPORT void IH(onInviteFriendCallBack)(JNIEnv *env, jclass c, jboolean ok) { record(env, "onInviteFriendCallBack", "z", (jint) ok); }
JNIEXPORT void IH(onVKInviteFriendBack)(JNIEnv *env, jclass c, jstring ids) { record(env, "onVKInviteFriendBack", "s", ids); }
JNIEXPORT void IH(onVKLoginBack)(JNIEnv *env, jclass c, jstring i, jstring t, jstring e) { record(env, "onVKLoginBack", "sss", i, t, e); }
JNIEXPORT void IH(onVerifyPurchaseBack)(JNIEnv *env, jclass c, jboolean ok, jstring g) { record(env, "onVerifyPurchaseBack", "zs", (jint) ok, g); }
JNIEXPORT void IH(onLoginResultByThird)(JNIEnv *env, jclass c, jstring i, jstring k, jint s, jstring info) { record(env, "onLoginResultByThird", "ssis", i, k, s, info); }
JNIEXPORT void IH(onIGGPassportShowTip)(JNIEnv *env, jclass c) { record(env, "onIGGPassportShowTip", ""); }
JNIEXPORT void IH(onSetTSHRedState)(JNIEnv *env, jclass c, jboolean r) { record(env, "onSetTSHRedState", "z", (jint) r); }
JNIEXPORT void IH(onPrimeMemberShipState)(JNIEnv *env, jclass c, jboolean i, jboolean r) { record(env, "onPrimeMemberShipState", "zz", (jint) i, (jint) r); }
JNIEXPORT void IH(onGetTranslateResult)(JNIEnv *env, jclass c, jlong id, jstring r) { record(env, "onGetTranslateResult", "js", id, r); }
JNIEXPORT void IH(onReportResult)(JNIEnv *env, jclass c, jint t, jstring r, jboolean ok) { record(env, "onReportResult", "isz", t, r, (jint) ok); }
JNIEXPORT void IH(onGuardianVerificationResult)(JNIEnv *env, jclass c, jboolean i, jboolean a, jboolean e) { record(env, "onGuardianVerificationResult", "zzz", (jint) i, (jint) a, (jint) e); }
JNIEXPORT void IH(onGameSNSReddot)(JNIEnv *env, jclass c, jboolean r) { record(env, "onGameSNSReddot", "z", (jint) r); }
JNIEXPORT void IH(onEUProtocolResult)(JNIEnv *env, jclass c, jboolean ok, jboolean ready) { record(env, "onEUProtocolResult", "zz", (jint) ok, (jint) ready); }
JNIEXPORT void IH(onShowClientMsg)(JNIEnv *env, jclass c, jint id, jstring m) { record(env, "onShowClientMsg", "is", id, m); }
JNIEXPORT void IH(onShowRequestPermissionDialog)(JNIEnv *env, jclass c, jstring t, jstring m, jstring b1, jstring b2) { record(env, "onShowRequestPermissionDialog", "ssss", t, m, b1, b2); }
JNIEXPORT void IH(SetAgreementSigningStatus)(JNIEnv *env, jclass c, jint r, jint s, jobject need, jobject signed_,
        jstring reject, jstring sign, jstring title, jstring cnt, jstring signAll, jstring linkText, jstring linkUrl, jstring close) {
    record(env, "SetAgreementSigningStatus", "iioossssssss", r, s, need, signed_, reject, sign, title, cnt, signAll, linkText, linkUrl, close);
}
JNIEXPORT void IH(SetIsShowAgreementDialogEU)(JNIEnv *env, jclass c, jint st, jobject need, jobject signed_,
        jstring signAll, jstring btn, jstring text, jstring linkText, jstring linkUrl, jstring close, jstring title) {
    record(env, "SetIsShowAgreementDialogEU", "ioosssssss", st, need, signed_, signAll, btn, text, linkText, linkUrl, close, title);
}
JNIEXPORT void IH(SetScreenOffset)(JNIEnv *env, jclass c, jint l, jint r) { record(env, "SetScreenOffset", "ii", l, r); }
