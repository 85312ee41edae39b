/* Stand-in for jkore, the driver library of the Koala's pan/tilt camera (koala.KoreCamera's
 * native methods): the camera cannot be had, so this plain stand-in moves the motors at once
 * and grabs its frames from the binary PPM file named by KORE_FRAME (black without it). */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "koala_KoreCamera.h"

#define WIDTH 640
#define HEIGHT 480
#define PAN_LIMIT 170
#define TILT_LIMIT 90

static int pan, tilt, panSpeed, tiltSpeed;
static jboolean panBlocked, tiltBlocked;
static jint frame[WIDTH * HEIGHT];

/* Reads a number of a PPM header, skipping white space and comments; -1 on error. */
static int readNumber(FILE *f)
{
	int c, n;

	while ((c = getc(f)) == '#' || c == ' ' || c == '\t' || c == '\n' || c == '\r')
		if (c == '#')
			while ((c = getc(f)) != '\n' && c != EOF)
				;
	if (c == EOF)
		return -1;
	ungetc(c, f);
	return fscanf(f, "%d", &n) == 1 ? n : -1;
}

/* Fills the frame from a P6 file with maxval 255, as much of it as fits; black otherwise. */
static void readFrame(const char *name)
{
	FILE *f;
	int w, h, x, y, r, g, b;

	memset(frame, 0, sizeof frame);
	if (name == NULL || (f = fopen(name, "rb")) == NULL)
		return;
	if (getc(f) == 'P' && getc(f) == '6' && (w = readNumber(f)) > 0 && (h = readNumber(f)) > 0
			&& readNumber(f) == 255) {
		getc(f);	/* the single white space before the pixels */
		for (y = 0; y < h && y < HEIGHT; y++)
			for (x = 0; x < w; x++) {
				r = getc(f);
				g = getc(f);
				b = getc(f);
				if (b == EOF)
					goto done;
				if (x < WIDTH)
					frame[y * WIDTH + x] = r << 16 | g << 8 | b;
			}
	}
done:
	fclose(f);
}

/* Limits a position to the motor's range, noting whether it had to. */
static int clamp(int position, int limit, jboolean *blocked)
{
	*blocked = position < -limit || position > limit;
	return position < -limit ? -limit : position > limit ? limit : position;
}

JNIEXPORT jint JNICALL Java_koala_KoreCamera_initialiseCamera(JNIEnv *env, jobject camera)
{
	return 0;
}

JNIEXPORT jintArray JNICALL Java_koala_KoreCamera_getImage(JNIEnv *env, jobject camera)
{
	jintArray image = (*env)->NewIntArray(env, WIDTH * HEIGHT);

	readFrame(getenv("KORE_FRAME"));
	(*env)->SetIntArrayRegion(env, image, 0, WIDTH * HEIGHT, frame);
	return image;
}

JNIEXPORT void JNICALL Java_koala_KoreCamera_setSpeed(JNIEnv *env, jobject camera, jint p, jint t)
{
	panSpeed = p;
	tiltSpeed = t;
}

JNIEXPORT void JNICALL Java_koala_KoreCamera_setMotorPosition(JNIEnv *env, jobject camera, jint p, jint t)
{
	pan = clamp(p, PAN_LIMIT, &panBlocked);
	tilt = clamp(t, TILT_LIMIT, &tiltBlocked);
}

JNIEXPORT jint JNICALL Java_koala_KoreCamera_getPanMotorPosition(JNIEnv *env, jobject camera)
{
	return pan;
}

JNIEXPORT jint JNICALL Java_koala_KoreCamera_getTiltMotorPosition(JNIEnv *env, jobject camera)
{
	return tilt;
}

JNIEXPORT jboolean JNICALL Java_koala_KoreCamera_isPanMotorBlocked(JNIEnv *env, jobject camera)
{
	return panBlocked;
}

JNIEXPORT jboolean JNICALL Java_koala_KoreCamera_isTiltMotorBlocked(JNIEnv *env, jobject camera)
{
	return tiltBlocked;
}
