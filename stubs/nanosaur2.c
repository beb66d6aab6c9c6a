/*
 * Stand-in for the native game engine, libNanosaur2.so. The real engine is not rebuilt here.
 * This library only implements every native method of com.fennetro.nanosaur2.Nanosaur2Lib under
 * its JNI name, so that System.loadLibrary("Nanosaur2") succeeds and the Java shell can run. It
 * does no game work: each call prints its name and arguments on one line to stderr, and openMenu
 * and backPressed return false (the engine did not handle the key).
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNICALL Java_com_fennetro_nanosaur2_Nanosaur2Lib_##name
#define LOG(...) do { fprintf(stderr, "Nanosaur2 engine stub: " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)

JNIEXPORT void FN(Nano2Initialize)(JNIEnv *env, jobject self, jint width, jint height, jint levelNum, jboolean inLevelIntro)
{ LOG("Nano2Initialize(%d, %d, %d, %d)", width, height, levelNum, inLevelIntro); }

JNIEXPORT void FN(HeartBeatTimerCallback)(JNIEnv *env, jobject self)
{ LOG("HeartBeatTimerCallback()"); }

JNIEXPORT void FN(updateAccelerate)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{ LOG("updateAccelerate(%f, %f, %f)", x, y, z); }

JNIEXPORT void FN(LevelStoredInAssets)(JNIEnv *env, jobject self, jint levelNum)
{ LOG("LevelStoredInAssets(%d)", levelNum); }

JNIEXPORT void FN(LevelDownloadComplete)(JNIEnv *env, jobject self, jint levelNum)
{ LOG("LevelDownloadComplete(%d)", levelNum); }

JNIEXPORT void FN(SaveGameState)(JNIEnv *env, jobject self)
{ LOG("SaveGameState()"); }

JNIEXPORT void FN(stopSounds)(JNIEnv *env, jobject self, jbooleanArray channelsStopped)
{
	jsize n = channelsStopped ? (*env)->GetArrayLength(env, channelsStopped) : 0;
	jboolean flags[64];
	char text[65];
	if (n > 64)
		n = 64;
	if (n > 0)
		(*env)->GetBooleanArrayRegion(env, channelsStopped, 0, n, flags);
	for (jsize i = 0; i < n; i++)
		text[i] = flags[i] ? '1' : '0';
	text[n] = '\0';
	LOG("stopSounds(%s)", text);
}

JNIEXPORT void FN(Nanosaur2Shutdown)(JNIEnv *env, jobject self)
{ LOG("Nanosaur2Shutdown()"); }

JNIEXPORT void FN(closeCheat)(JNIEnv *env, jobject self, jint cheatAction)
{ LOG("closeCheat(%d)", cheatAction); }

JNIEXPORT void FN(closeCredits)(JNIEnv *env, jobject self)
{ LOG("closeCredits()"); }

JNIEXPORT jboolean FN(openMenu)(JNIEnv *env, jobject self)
{ LOG("openMenu()"); return JNI_FALSE; }

JNIEXPORT jboolean FN(backPressed)(JNIEnv *env, jobject self)
{ LOG("backPressed()"); return JNI_FALSE; }

JNIEXPORT void FN(closeSettings)(JNIEnv *env, jobject self)
{ LOG("closeSettings()"); }

JNIEXPORT void FN(sfxSwitchAction)(JNIEnv *env, jobject self, jboolean on)
{ LOG("sfxSwitchAction(%d)", on); }

JNIEXPORT void FN(sfxSliderAction)(JNIEnv *env, jobject self, jfloat value)
{ LOG("sfxSliderAction(%f)", value); }

JNIEXPORT void FN(musicSwitchAction)(JNIEnv *env, jobject self, jboolean on)
{ LOG("musicSwitchAction(%d)", on); }

JNIEXPORT void FN(musicSliderMoved)(JNIEnv *env, jobject self, jfloat value)
{ LOG("musicSliderMoved(%f)", value); }

JNIEXPORT void FN(controlSensitivitySliderAction)(JNIEnv *env, jobject self, jfloat value)
{ LOG("controlSensitivitySliderAction(%f)", value); }

JNIEXPORT void FN(videoQualitySliderAction)(JNIEnv *env, jobject self, jfloat value)
{ LOG("videoQualitySliderAction(%f)", value); }

JNIEXPORT void FN(toggleVibrationAction)(JNIEnv *env, jobject self, jboolean on)
{ LOG("toggleVibrationAction(%d)", on); }

JNIEXPORT void FN(setButtonPositions)(JNIEnv *env, jobject self, jfloatArray positions)
{
	jsize n = positions ? (*env)->GetArrayLength(env, positions) : 0;
	jfloat *values = n > 0 ? (*env)->GetFloatArrayElements(env, positions, NULL) : NULL;
	fprintf(stderr, "Nanosaur2 engine stub: setButtonPositions(");
	for (jsize i = 0; i < n; i++)
		fprintf(stderr, i ? ", %f" : "%f", values[i]);
	fprintf(stderr, ")\n");
	fflush(stderr);
	if (values)
		(*env)->ReleaseFloatArrayElements(env, positions, values, JNI_ABORT);
}

JNIEXPORT void FN(setTaps)(JNIEnv *env, jobject self, jint taps)
{ LOG("setTaps(%d)", taps); }

JNIEXPORT void FN(closePause)(JNIEnv *env, jobject self, jint pauseAction)
{ LOG("closePause(%d)", pauseAction); }

JNIEXPORT void FN(askRestoreClosed)(JNIEnv *env, jobject self, jint restoreResult)
{ LOG("askRestoreClosed(%d)", restoreResult); }

JNIEXPORT void FN(touchesBegan)(JNIEnv *env, jobject self, jlong pointerId, jint x, jint y)
{ LOG("touchesBegan(%lld, %d, %d)", (long long)pointerId, x, y); }

JNIEXPORT void FN(touchesMoved)(JNIEnv *env, jobject self, jlong pointerId, jint x, jint y)
{ LOG("touchesMoved(%lld, %d, %d)", (long long)pointerId, x, y); }

JNIEXPORT void FN(touchesEnded)(JNIEnv *env, jobject self, jlong pointerId, jint x, jint y)
{ LOG("touchesEnded(%lld, %d, %d)", (long long)pointerId, x, y); }

JNIEXPORT void FN(saveSelected)(JNIEnv *env, jobject self, jint slotNum)
{ LOG("saveSelected(%d)", slotNum); }

JNIEXPORT void FN(loadSelected)(JNIEnv *env, jobject self, jint slotNum, jbyteArray gameStateBuffer)
{ LOG("loadSelected(%d, %d bytes)", slotNum, gameStateBuffer ? (int)(*env)->GetArrayLength(env, gameStateBuffer) : -1); }
