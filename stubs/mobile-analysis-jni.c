/*
 * Stand-in for the native analysis library mobile-analysis-jni, which is not available.
 * It makes plain computations from the sessions' times and samples; it is NOT the real sleep
 * algorithm. Batch analysis cuts the night into 60-second epochs, classifies each one from the
 * mean and the variability of its uint16 samples, and derives every figure from that.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/alvatia/analysis/"
#define EPOCH 60.0
#define FAILED ((*env)->ExceptionCheck(env))
#define UNREF(x) (*env)->DeleteLocalRef(env, x)
/* Exported entry point Java_com_alvatia_analysis_<cls>_<name>. */
#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_com_alvatia_analysis_##cls##_##name

enum { GAP, MISSING, AWAY, AWAKE, RESTLESS, ASLEEP, NSTATES }; /* AWAKE and after: "present" */

typedef struct { double t, v; } sample;
typedef struct { sample *s; size_t n, cap; } samples;
typedef struct { int state, snore; size_t first, count; double len, act, hr, rr; } epoch;

/* ---- JNI helpers: a NULL object or a pending exception makes a call a no-op ---- */

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c) (*env)->ThrowNew(env, c, msg);
}

/* Calls an instance method by name; the result is read by its return type (.d, .f, .i or .l). */
static jvalue call(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
	jvalue r = { 0 };
	jclass c = o && !FAILED ? (*env)->GetObjectClass(env, o) : NULL;
	jmethodID m = c ? (*env)->GetMethodID(env, c, name, sig) : NULL;
	va_list ap;
	va_start(ap, sig);
	switch (m ? strchr(sig, ')')[1] : 0) {
	case 0: break;
	case 'V': (*env)->CallVoidMethodV(env, o, m, ap); break;
	case 'D': r.d = (*env)->CallDoubleMethodV(env, o, m, ap); break;
	case 'F': r.f = (*env)->CallFloatMethodV(env, o, m, ap); break;
	case 'I': r.i = (*env)->CallIntMethodV(env, o, m, ap); break;
	default: r.l = (*env)->CallObjectMethodV(env, o, m, ap);
	}
	va_end(ap);
	if (c) UNREF(c);
	return r;
}

static jobject new_obj(JNIEnv *env, const char *cls, const char *sig, ...)
{
	jclass c = FAILED ? NULL : (*env)->FindClass(env, cls);
	jmethodID m = c ? (*env)->GetMethodID(env, c, "<init>", sig) : NULL;
	jobject r = NULL;
	va_list ap;
	va_start(ap, sig);
	if (m) r = (*env)->NewObjectV(env, c, m, ap);
	va_end(ap);
	if (c) UNREF(c);
	return r;
}

/* Returns the nativeHandle field, replacing it with p when set is true. */
static void *handle(JNIEnv *env, jobject self, int set, void *p)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jfieldID f = (*env)->GetFieldID(env, c, "nativeHandle", "J");
	void *old = f ? (void *)(intptr_t)(*env)->GetLongField(env, self, f) : NULL;
	if (f && set) (*env)->SetLongField(env, self, f, (jlong)(intptr_t)p);
	UNREF(c);
	return old;
}

/* ---- little-endian float64, independent of the host's byte order ---- */

static double get_f64(const unsigned char *b)
{
	uint64_t u = 0;
	double d;
	for (int i = 7; i >= 0; i--) u = u << 8 | b[i];
	memcpy(&d, &u, sizeof d);
	return d;
}

static void put_pair(unsigned char *buf, size_t *off, double t, double v)
{
	uint64_t u[2];
	memcpy(&u[0], &t, 8), memcpy(&u[1], &v, 8);
	for (int k = 0; k < 2; k++)
		for (int i = 0; i < 8; i++, u[k] >>= 8) buf[(*off)++] = (unsigned char)u[k];
}

/* Appends a TimeValueFragment's samples: with u16, the values of its uint16 tracks spread evenly
 * over [t0, t1); otherwise every track read as float64 (time, value) pairs. */
static void collect(JNIEnv *env, jobject frag, int u16, double t0, double t1, samples *out)
{
	jobject names = call(env, frag, "getNames", "()Ljava/util/List;").l;
	jint nt = call(env, names, "size", "()I").i;
	for (jint i = 0; i < nt && !FAILED; i++) {
		jobject name = call(env, names, "get", "(I)Ljava/lang/Object;", i).l;
		jobject tr = call(env, frag, "getTrackFragment", "(Ljava/lang/String;)L" PKG "TimeValueTrackFragment;", name).l;
		jstring type = call(env, tr, "getItemType", "()Ljava/lang/String;").l;
		jbyteArray data = call(env, tr, "getData", "()[B").l;
		const char *ts = type && !FAILED ? (*env)->GetStringUTFChars(env, type, NULL) : NULL;
		int use = !u16 || (ts && strcmp(ts, "uint16") == 0);
		if (ts) (*env)->ReleaseStringUTFChars(env, type, ts);
		jbyte *jb = data && use && !FAILED ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
		const unsigned char *b = (const unsigned char *)jb;
		size_t m = b ? (size_t)(*env)->GetArrayLength(env, data) / (u16 ? 2 : 16) : 0;
		sample *s = b && out->n + m > out->cap ? realloc(out->s, (out->n + m) * 2 * sizeof *s) : NULL;
		if (s) out->s = s, out->cap = (out->n + m) * 2;
		if (b && out->n + m > out->cap) throw_new(env, "java/lang/OutOfMemoryError", "samples");
		for (size_t j = 0; b && !FAILED && j < m; j++, out->n++) {
			out->s[out->n].t = u16 ? t0 + (j + 0.5) * (t1 - t0) / m : get_f64(b + 16 * j);
			out->s[out->n].v = u16 ? (double)(b[2 * j] | b[2 * j + 1] << 8) : get_f64(b + 16 * j + 8);
		}
		if (b) (*env)->ReleaseByteArrayElements(env, data, jb, JNI_ABORT);
		UNREF(name), UNREF(tr), UNREF(type), UNREF(data);
	}
	UNREF(names);
}

/* ---- statistics ---- */

static int cmp_double(const void *a, const void *b)
{
	double x = *(const double *)a, y = *(const double *)b;
	return (x > y) - (x < y);
}

static int cmp_time(const void *a, const void *b)
{
	return cmp_double(&((const sample *)a)->t, &((const sample *)b)->t);
}

static double median(double *x, size_t n) /* sorts x */
{
	if (n) qsort(x, n, sizeof *x, cmp_double);
	return !n ? 0 : n % 2 ? x[n / 2] : (x[n / 2 - 1] + x[n / 2]) / 2;
}

static double stdev(const double *x, size_t n)
{
	double s = 0, ss = 0;
	for (size_t i = 0; i < n; i++) s += x[i];
	for (size_t i = 0; i < n; i++) ss += (x[i] - s / n) * (x[i] - s / n);
	return n < 2 ? 0 : sqrt(ss / n);
}

/* Upward crossings of mean by x smoothed with a trailing moving average of w samples. */
static int crossings(const sample *x, size_t n, double mean, size_t w)
{
	double sum = 0, prev = 0;
	int c = 0;
	for (size_t i = 0; i < n; i++) {
		sum += x[i].v - (i >= w ? x[i - w].v : 0);
		double y = sum / (i < w ? i + 1 : w);
		c += i > 0 && prev < mean && y >= mean;
		prev = y;
	}
	return c;
}

static void set_track(JNIEnv *env, jobject res, const char *name, const unsigned char *buf, size_t len)
{
	jbyteArray data = FAILED ? NULL : (*env)->NewByteArray(env, (jsize)len);
	jstring type = data ? (*env)->NewStringUTF(env, "float64") : NULL;
	jstring jname = type ? (*env)->NewStringUTF(env, name) : NULL;
	if (jname) (*env)->SetByteArrayRegion(env, data, 0, (jsize)len, (const jbyte *)buf);
	jobject tr = jname ? new_obj(env, PKG "TimeValueTrackFragment", "([BLjava/lang/String;)V", data, type) : NULL;
	if (tr) call(env, res, "setTimeValueData", "(Ljava/lang/String;L" PKG "TimeValueTrackFragment;)V", jname, tr);
	UNREF(data), UNREF(type), UNREF(jname), UNREF(tr);
}

/* ---- BatchAnalysis (no native state; previous results are not used) ---- */

JNI(void, BatchAnalysis, initialize)(JNIEnv *env, jobject self) { handle(env, self, 1, (void *)1); }
JNI(void, BatchAnalysis, dispose)(JNIEnv *env, jobject self) { handle(env, self, 1, NULL); }
JNI(jint, BatchAnalysis, desiredNumberOfPreviousSleeps)(JNIEnv *env, jobject self) { return 0; }

JNI(jobject, BatchAnalysis, analyzeSessions)(JNIEnv *env, jobject self,
		jobject sessions, jobject previous, jobject date, jobject context)
{
	jint ns = call(env, sessions, "size", "()I").i;
	samples in = { 0 };
	double *span = NULL, *tmp = NULL, start = INFINITY, end = -INFINITY, nap = 0, longest = 0;
	epoch *ep = NULL;
	unsigned char *buf = NULL;
	jobject res = NULL;
	size_t ne = 0, np = 0, na = 0, e, j, off = 0;
	if (FAILED) return NULL;
	if (ns <= 0) { throw_new(env, PKG "AnalysisException", "no sessions"); return NULL; }
	if (!(span = malloc(2 * ns * sizeof *span))) goto oom;
	for (jint i = 0; i < ns && !FAILED; i++) {
		jobject s = call(env, sessions, "get", "(I)Ljava/lang/Object;", i).l;
		jobject frag = call(env, s, "getRelativeTimeValueData", "()L" PKG "TimeValueFragment;").l;
		double t0 = span[2 * i] = call(env, s, "getStartTime", "()D").d;
		double t1 = span[2 * i + 1] = call(env, s, "getEndTime", "()D").d;
		if (!s && !FAILED) throw_new(env, "java/lang/NullPointerException", "null session");
		collect(env, frag, 1, t0, t1, &in);
		start = fmin(start, t0), end = fmax(end, t1), longest = fmax(longest, t1 - t0);
		UNREF(frag), UNREF(s);
	}
	if (FAILED) goto done;
	if (!(end >= start && end - start <= 366 * 86400.0)) { /* also guards against huge allocations */
		throw_new(env, PKG "AnalysisException", "bad session times");
		goto done;
	}
	for (jint i = 0, seen = 0; i < ns; i++) { /* naps: sessions under 3 h, except the (first) longest one */
		double d = span[2 * i + 1] - span[2 * i];
		if (d != longest || seen++) nap += d < 3 * 3600 ? d : 0;
	}
	double target = context ? call(env, context, "getSleepTargetTime", "()F").f : 0;
	if (in.n) qsort(in.s, in.n, sizeof *in.s, cmp_time);

	/* Epoch statistics; present epochs are provisionally ASLEEP. */
	ne = (size_t)ceil((end - start) / EPOCH);
	ep = calloc(ne + 1, sizeof *ep), tmp = malloc((ne + 1) * sizeof *tmp), buf = malloc((ne + 2) * 16);
	if (!ep || !tmp || !buf) goto oom;
	for (e = j = 0; e < ne; e++) {
		epoch *p = &ep[e];
		double t0 = start + e * EPOCH, sum = 0, diff = 0;
		int covered = 0;
		p->len = fmin(EPOCH, end - t0);
		for (p->first = j; j < in.n && in.s[j].t < t0 + p->len; j++) sum += in.s[j].v;
		p->count = j - p->first;
		for (jint i = 0; i < ns; i++) covered |= span[2 * i] < t0 + p->len && span[2 * i + 1] > t0;
		double mean = p->count ? sum / p->count : 0;
		p->state = !covered ? GAP : !p->count ? MISSING : mean < 1311 ? AWAY : ASLEEP;
		if (p->state != ASLEEP) continue;
		const sample *x = in.s + p->first;
		for (size_t k = 1; k < p->count; k++) diff += fabs(x[k].v - x[k - 1].v);
		p->act = p->count > 1 ? diff / (p->count - 1) / mean : 0;
		int raw = crossings(x, p->count, mean, 1);
		p->hr = raw * 60 / p->len;
		p->rr = crossings(x, p->count, mean, p->count / 20 > 1 ? p->count / 20 : 1) * 60 / p->len;
		p->snore = raw > 0.3 * p->count;
		tmp[np++] = p->act;
	}

	/* Final states against the median activity m; totals; the hypnogram (0 deep sleep .. 1 awake). */
	double m = median(tmp, np), tot[NSTATES] = { 0 }, latency = -1, snore = 0, act_sum = 0;
	double run = 0, longest_away = 0, away_count = 0;
	for (e = 0; e < ne; e++) {
		epoch *p = &ep[e];
		if (p->state == ASLEEP) p->state = p->act > 3 * m ? AWAKE : p->act > 1.5 * m ? RESTLESS : ASLEEP;
		tot[p->state] += p->len;
		act_sum += p->state >= AWAKE ? p->act : 0;
		away_count += p->state == AWAY && (e == 0 || ep[e - 1].state != AWAY);
		run = p->state == AWAY ? run + p->len : 0;
		longest_away = fmax(longest_away, run);
		latency = latency < 0 && p->state == ASLEEP ? e * EPOCH : latency;
		snore += p->state == ASLEEP && p->snore ? p->len : 0;
		double deep = m > 0 ? fmax(0.5, fmin(1, 1 - p->act / (3 * m))) : 1;
		put_pair(buf, &off, start + e * EPOCH + p->len / 2, p->state == ASLEEP ? 1 - deep : p->state == RESTLESS ? 0.5 : 1);
	}

	/* Spread of the heart-rate figure over present epochs (first third, last third, all), then ASLEEP ones. */
	for (e = np = 0; e < ne; e++) if (ep[e].state >= AWAKE) tmp[np++] = ep[e].hr;
	double hrv_eve = stdev(tmp, np / 3), hrv_morn = stdev(tmp + np - np / 3, np / 3), hrv_all = stdev(tmp, np);
	for (e = 0; e < ne; e++) if (ep[e].state == ASLEEP) tmp[na++] = ep[e].hr;
	double hrv_rest = stdev(tmp, na), rhr = median(tmp, na);
	for (e = na = 0; e < ne; e++) if (ep[e].state == ASLEEP) tmp[na++] = ep[e].rr;
	double resp = median(tmp, na), slept = tot[ASLEEP] + tot[RESTLESS];
	double eff = end > start ? slept / (end - start) : 0;
	double score = fmax(0, fmin(100, 100 * eff * (target > 0 ? fmin(1, slept / target) : 1)));

	struct { const char *name; double value; } props[] = {
		{ "resting_heart_rate", rhr }, { "average_respiration_rate", resp }, { "sleep_time_target", target },
		{ "sleep_latency", latency < 0 ? end - start : latency }, { "sleep_efficiency", eff },
		{ "away_episode_count", away_count }, { "away_episode_duration", longest_away },
		{ "snoring_episode_duration", snore }, { "away_total_time", tot[AWAY] }, { "sleep_total_time", slept },
		{ "restless_total_time", tot[RESTLESS] }, { "wake_total_time", tot[AWAKE] }, { "gap_total_time", tot[GAP] },
		{ "missing_signal_total_time", tot[MISSING] }, { "total_nap_duration", nap },
		{ "activity_index", np ? 100 * act_sum / np : 0 }, { "evening_hrv_index", hrv_eve },
		{ "morning_hrv_index", hrv_morn }, { "all_night_hrv_index", hrv_all }, { "resting_hrv_index", hrv_rest },
		{ "total_sleep_score", score }, { "sleep_score_version", 1 } };
	res = new_obj(env, PKG "BatchAnalysisResult", "(DDL" PKG "CalendarDate;)V", start, end, date);
	for (size_t i = 0; res && i < sizeof props / sizeof *props && !FAILED; i++) {
		jstring name = (*env)->NewStringUTF(env, props[i].name);
		call(env, res, "setProperty", "(Ljava/lang/String;F)V", name, props[i].value); /* float passes as double */
		UNREF(name);
	}
	set_track(env, res, "hypnogram", buf, off);

	/* Segments: sleeping (ASLEEP or RESTLESS) at start and at each change, then (end, 0). */
	off = 0;
	if (ne == 0) put_pair(buf, &off, start, 0);
	for (e = 0; e < ne; e++)
		if (e == 0 || (ep[e].state >= RESTLESS) != (ep[e - 1].state >= RESTLESS))
			put_pair(buf, &off, start + e * EPOCH, ep[e].state >= RESTLESS);
	put_pair(buf, &off, end, 0);
	set_track(env, res, "segments", buf, off);
	goto done;
oom:
	throw_new(env, "java/lang/OutOfMemoryError", "analysis");
done:
	free(span), free(in.s), free(ep), free(tmp), free(buf);
	if (FAILED && res) UNREF(res), res = NULL;
	return res;
}

/* ---- SmartAlarmTrigger: the handle holds the target time (epoch seconds) ---- */

JNI(void, SmartAlarmTrigger, initialize)(JNIEnv *env, jobject self, jdouble target, jobject sessions)
{
	double *p = malloc(sizeof *p);
	if (!p) { throw_new(env, "java/lang/OutOfMemoryError", "alarm"); return; }
	*p = target;
	handle(env, self, 1, p);
}

/* Fires at the target, or up to 30 minutes before it when the mean value shows light sleep. */
JNI(jboolean, SmartAlarmTrigger, appendStreamingAnalysisResults)(JNIEnv *env,
		jobject self, jobject frag, jdouble begin, jdouble end)
{
	double *target = handle(env, self, 0, NULL), sum = 0;
	samples in = { 0 };
	if (!target) { throw_new(env, PKG "AnalysisException", "trigger disposed"); return JNI_FALSE; }
	if (end >= *target) return JNI_TRUE;
	if (end >= *target - 1800) collect(env, frag, 0, 0, 0, &in);
	for (size_t i = 0; i < in.n; i++) sum += in.s[i].v;
	free(in.s);
	return !FAILED && in.n && sum / in.n > 0.5;
}

JNI(void, SmartAlarmTrigger, dispose)(JNIEnv *env, jobject self) { free(handle(env, self, 1, NULL)); }

/* ---- StreamingAnalysis: no state; each call returns a new, empty TimeValueFragment ---- */

static jobject empty_fragment(JNIEnv *env) { return new_obj(env, PKG "TimeValueFragment", "()V"); }

JNI(void, StreamingAnalysis, initialise)(JNIEnv *env, jobject self, jobject spec) { handle(env, self, 1, (void *)1); }
JNI(void, StreamingAnalysis, dispose)(JNIEnv *env, jobject self) { handle(env, self, 1, NULL); }
JNI(jobject, StreamingAnalysis, analyze)(JNIEnv *env, jobject self, jobject fragment) { return empty_fragment(env); }
JNI(jobject, StreamingAnalysis, finalizeAnalysis)(JNIEnv *env, jobject self) { return empty_fragment(env); }
