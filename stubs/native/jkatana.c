/* Stand-in for jkatana, the driver library of the Katana arm (koala.KatanaArm's native
 * methods): the arm cannot be had, so this plain stand-in keeps the arm's state and moves at
 * once. A ball lies at KatanaArm.INFRONT until gripped (none when KATANA_BALL=0). */
#include <stdlib.h>
#include <string.h>
#include "koala_KatanaArm.h"

#define REACH 535.0	/* mm from the origin; TOP, LEFT and RIGHT are at the reach */
#define NEAR 5.0	/* mm between gripper and ball for the probe to see it */
#define MOTORS 6
#define WRIST 4
#define PROBE 3		/* the sensor that KatanaArm.pickUp reads */
#define SEEN 20		/* probe reading with the ball between the fingers */
#define FORCE 50	/* force reading while gripping */
#define OPEN 60		/* gripper opening in mm */
#define BALL_WIDTH 40

static const double rest[3] = { 100, 0, 250 };

static double where[3];		/* the gripper, mm */
static double ball[3];		/* the ball, when not gripped */
static int ballThere, holding, closed;
static double maximumSpeed;
static int motor[MOTORS];

static void readLocation(JNIEnv *env, jobject loc, double p[3])
{
	jclass cls = (*env)->GetObjectClass(env, loc);

	p[0] = (*env)->GetDoubleField(env, loc, (*env)->GetFieldID(env, cls, "x", "D"));
	p[1] = (*env)->GetDoubleField(env, loc, (*env)->GetFieldID(env, cls, "y", "D"));
	p[2] = (*env)->GetDoubleField(env, loc, (*env)->GetFieldID(env, cls, "z", "D"));
}

/* The square of the distance between two points. */
static double distance2(const double a[3], const double b[3])
{
	return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1])
			+ (a[2] - b[2]) * (a[2] - b[2]);
}

static void throwOutOfRange(JNIEnv *env)
{
	/* the exception has no String constructor, so ThrowNew cannot be used */
	jclass cls = (*env)->FindClass(env, "koala/KatanaOutOfRangeException");
	jobject e = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));

	(*env)->Throw(env, e);
}

/* A reading with the given value at the probe and zero elsewhere. */
static jobject newReading(JNIEnv *env, int value)
{
	jclass cls = (*env)->FindClass(env, "koala/KoalaSensorReading");
	jobject r = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jintArray right = (*env)->NewIntArray(env, 8);
	jint v = value;

	(*env)->SetIntArrayRegion(env, right, PROBE, 1, &v);
	(*env)->SetObjectField(env, r, (*env)->GetFieldID(env, cls, "rightSensors", "[I"), right);
	return r;
}

static int probe(void)
{
	return ballThere && !holding && !closed && distance2(where, ball) <= NEAR * NEAR ? SEEN : 0;
}

static void move(JNIEnv *env, jobject loc, int throwing)
{
	static const double origin[3] = { 0, 0, 0 };
	double p[3];

	readLocation(env, loc, p);
	if (distance2(p, origin) > REACH * REACH + 1e-6) {	/* allows for rounding in rotated points */
		if (throwing)
			throwOutOfRange(env);
		return;
	}
	memcpy(where, p, sizeof where);
}

static void rotate(JNIEnv *env, int m, int angle)
{
	if (m < 0 || m >= MOTORS || angle < -180 || angle > 180)
		throwOutOfRange(env);
	else
		motor[m] = angle;
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_initialise(JNIEnv *env, jobject arm, jint port)
{
	jclass cls = (*env)->GetObjectClass(env, arm);
	jobject infront = (*env)->GetStaticObjectField(env, cls,
			(*env)->GetStaticFieldID(env, cls, "INFRONT", "Lkoala/KatanaLocation;"));
	const char *b = getenv("KATANA_BALL");

	readLocation(env, infront, ball);
	ballThere = !(b && strcmp(b, "0") == 0);
	holding = closed = 0;
	memcpy(where, rest, sizeof where);
	memset(motor, 0, sizeof motor);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_shutdown(JNIEnv *env, jobject arm)
{
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_openGripper(JNIEnv *env, jobject arm)
{
	if (holding)
		memcpy(ball, where, sizeof ball);	/* let go where the gripper is */
	holding = closed = 0;
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_closeGripper(JNIEnv *env, jobject arm)
{
	holding = probe() != 0;
	closed = 1;
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_calibrate(JNIEnv *env, jobject arm)
{
	memset(motor, 0, sizeof motor);
}

JNIEXPORT jobject JNICALL Java_koala_KatanaArm_readSensors(JNIEnv *env, jobject arm)
{
	return newReading(env, probe());
}

JNIEXPORT jobject JNICALL Java_koala_KatanaArm_readForceSensors(JNIEnv *env, jobject arm)
{
	return newReading(env, holding ? FORCE : 0);
}

JNIEXPORT jobject JNICALL Java_koala_KatanaArm_readProximitySensors(JNIEnv *env, jobject arm)
{
	return newReading(env, probe());
}

JNIEXPORT jint JNICALL Java_koala_KatanaArm_getGripperPosition(JNIEnv *env, jobject arm)
{
	return !closed ? OPEN : holding ? BALL_WIDTH : 0;
}

JNIEXPORT jboolean JNICALL Java_koala_KatanaArm_gripperClosed(JNIEnv *env, jobject arm)
{
	return closed;
}

JNIEXPORT jboolean JNICALL Java_koala_KatanaArm_grippingSomething(JNIEnv *env, jobject arm)
{
	return holding;
}

JNIEXPORT jdouble JNICALL Java_koala_KatanaArm_getMaximumSpeed(JNIEnv *env, jobject arm)
{
	return maximumSpeed;
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_setMaximumSpeed(JNIEnv *env, jobject arm, jdouble speed)
{
	maximumSpeed = speed;
}

JNIEXPORT jint JNICALL Java_koala_KatanaArm_getMotorPosition(JNIEnv *env, jobject arm, jint m)
{
	return m >= 0 && m < MOTORS ? motor[m] : 0;
}

JNIEXPORT jobject JNICALL Java_koala_KatanaArm_getLocationN(JNIEnv *env, jobject arm)
{
	jclass cls = (*env)->FindClass(env, "koala/KatanaLocation");

	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DDD)V"),
			where[0], where[1], where[2]);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_moveTo(JNIEnv *env, jobject arm, jobject loc)
{
	move(env, loc, 1);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_moveToWithoutBlocking(JNIEnv *env, jobject arm, jobject loc)
{
	move(env, loc, 0);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_rotateWristTo(JNIEnv *env, jobject arm, jint angle)
{
	rotate(env, WRIST, angle);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_rotateMotorTo(JNIEnv *env, jobject arm, jint m, jint angle)
{
	rotate(env, m, angle);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_moveToRestingPosition(JNIEnv *env, jobject arm)
{
	memcpy(where, rest, sizeof where);
}

JNIEXPORT void JNICALL Java_koala_KatanaArm_unblock(JNIEnv *env, jobject arm)
{
	/* moves are instant: nothing to interrupt */
}
