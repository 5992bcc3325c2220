/*
 * Native library iSmartAndroid2: the packet struct behind jni.JNIPacketInterface, and the UDP
 * socket, resend queue and receive thread behind controlService.UDPManager.
 *
 * Datagram layout (one packet per UDP datagram; multi-byte values big-endian):
 *   [0]      device type
 *   [1]      device version
 *   [2]      func
 *   [3..4]   seq (high byte = callback head, low byte = counter)
 *   [5..12]  destination MAC (8 bytes, zero-padded)
 *   [13..20] source MAC (8 bytes, zero-padded)
 *   [21..22] control func (2 bytes, zero when unused)
 *   [23]     frame count (0 or 1: a single frame)
 *   [24]     frame number (1-based)
 *   [25]     signal
 *   [26..]   data (the rest of the datagram)
 * A packet addressed to 255.255.255.255 goes to the host named by the system property
 * ismart.lan.host when it is set.
 * A received packet carries the sender's address as dest ip/port (and as src ip/sport).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define HDR 26
#define P(h) ((Pkt *)(intptr_t)(h))

typedef struct Pkt {
	jbyte type, ver, func, dst[8], src[8], cf[8], srcIp[4], *data;
	int dstLen, srcLen, cfLen, dataLen, seq, frameCnt, frameNo, delay, resendTime, destPort, sport, signal;
	jboolean remote, resend, clearSame, learning;
	jlong lastSend, doneAt;
	char destIp[64];
	struct Pkt *next;
} Pkt;

static JavaVM *vm;
static jobject mgr;
static jmethodID onRecv;
static int sock = -1;
static volatile int running;
static char lanHost[64];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
/* queue: packets waiting for a reply; done: answered or dropped ones, freed after 10 s because
 * Java may still read a packet it has just sent; frags: frames of replies not yet complete. */
static Pkt *queue, *done, *frags;

static jlong now(void) {
	struct timespec t;
	clock_gettime(CLOCK_REALTIME, &t);
	return (jlong)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static Pkt *newPkt(void) {
	Pkt *p = calloc(1, sizeof(Pkt));
	p->dstLen = p->srcLen = 8;
	return p;
}

static void freePkt(Pkt *p) {
	free(p->data);
	free(p);
}

static void retire(Pkt *p) {
	p->doneAt = now();
	p->next = done;
	done = p;
}

static jbyteArray toArr(JNIEnv *e, const jbyte *b, int n) {
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, b);
	return a;
}

static int fromArr(JNIEnv *e, jbyteArray a, int n, jbyte *to, int max) {
	int len = a ? (*e)->GetArrayLength(e, a) : 0;
	if (n > len) n = len;
	if (n > max) n = max;
	if (n < 0) n = 0;
	if (n) (*e)->GetByteArrayRegion(e, a, 0, n, to);
	return n;
}

/* ---- jni.JNIPacketInterface ---- */

#define FN(name) JNIEXPORT JNICALL Java_com_zalnelin_ismartandroid2_jni_JNIPacketInterface_##name
#define GETSET(T, G, S, f) \
	T FN(G)(JNIEnv *e, jclass c, jlong h) { return P(h)->f; } \
	void FN(S)(JNIEnv *e, jclass c, jlong h, T v) { P(h)->f = v; }

GETSET(jbyte, getDeviceType, setDeviceType, type)
GETSET(jbyte, getDeviceVersion, setDeviceVersion, ver)
GETSET(jbyte, getFunc, setFunc, func)
GETSET(jint, getFrameCnt, setFrameCnt, frameCnt)
GETSET(jint, getFrameNo, setFrameNo, frameNo)
GETSET(jboolean, isRemote, setRemote, remote)
GETSET(jboolean, isResend, setIsResend, resend)
GETSET(jboolean, isClearSameTypePacket, setIsClearSameTypePacket, clearSame)
GETSET(jboolean, isLearningState, setIsLearningState, learning)
GETSET(jlong, getLastSendTime, setLastSendTime, lastSend)
GETSET(jint, getDelay, setDelay, delay)
GETSET(jint, getDestPort, setDestPort, destPort)
GETSET(jint, getSport, setSport, sport)

jlong FN(newPacket)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)newPkt(); }
void FN(deletePacket)(JNIEnv *e, jclass c, jlong h) { if (h) freePkt(P(h)); }
jint FN(getSeq)(JNIEnv *e, jclass c, jlong h) { return P(h)->seq & 0xFFFF; }
void FN(setSeq)(JNIEnv *e, jclass c, jlong h, jint v) { P(h)->seq = v & 0xFFFF; }
void FN(resetResendTime)(JNIEnv *e, jclass c, jlong h) { P(h)->resendTime = 0; }
void FN(increaseResendTime)(JNIEnv *e, jclass c, jlong h) { P(h)->resendTime++; }
jint FN(getResendTime)(JNIEnv *e, jclass c, jlong h) { return P(h)->resendTime; }
void FN(setSignal)(JNIEnv *e, jclass c, jlong h, jint v) { P(h)->signal = v; }
jbyte FN(getSignal)(JNIEnv *e, jclass c, jlong h) { return (jbyte)P(h)->signal; }

jbyteArray FN(getDstMac)(JNIEnv *e, jclass c, jlong h) { return toArr(e, P(h)->dst, P(h)->dstLen); }
jbyteArray FN(getSrcMac)(JNIEnv *e, jclass c, jlong h) { return toArr(e, P(h)->src, P(h)->srcLen); }
jbyteArray FN(getControlFunc)(JNIEnv *e, jclass c, jlong h) { return toArr(e, P(h)->cf, P(h)->cfLen); }
jbyteArray FN(getData)(JNIEnv *e, jclass c, jlong h) { return toArr(e, P(h)->data, P(h)->dataLen); }
jbyteArray FN(getSrcIp)(JNIEnv *e, jclass c, jlong h) { return toArr(e, P(h)->srcIp, 4); }

void FN(setDstMac)(JNIEnv *e, jclass c, jlong h, jbyteArray a) {
	memset(P(h)->dst, 0, 8);
	P(h)->dstLen = fromArr(e, a, 8, P(h)->dst, 8);
}
void FN(setSrcMac)(JNIEnv *e, jclass c, jlong h, jbyteArray a, jint n) {
	memset(P(h)->src, 0, 8);
	P(h)->srcLen = fromArr(e, a, n, P(h)->src, 8);
}
void FN(setControlFunc)(JNIEnv *e, jclass c, jlong h, jbyteArray a, jint n) {
	memset(P(h)->cf, 0, 8);
	P(h)->cfLen = fromArr(e, a, n, P(h)->cf, 2);
}
void FN(setSrcIp)(JNIEnv *e, jclass c, jlong h, jbyteArray a, jint n) {
	memset(P(h)->srcIp, 0, 4);
	fromArr(e, a, n, P(h)->srcIp, 4);
}
void FN(setData)(JNIEnv *e, jclass c, jlong h, jbyteArray a, jint n) {
	Pkt *p = P(h);
	int len = a ? (*e)->GetArrayLength(e, a) : 0;
	free(p->data);
	p->data = malloc(len + 1);
	p->dataLen = fromArr(e, a, n, p->data, len);
}

void FN(setDestIp)(JNIEnv *e, jclass c, jlong h, jstring s) {
	P(h)->destIp[0] = 0;
	if (s) {
		const char *u = (*e)->GetStringUTFChars(e, s, NULL);
		strncpy(P(h)->destIp, u, sizeof(P(h)->destIp) - 1);
		(*e)->ReleaseStringUTFChars(e, s, u);
	}
}
jstring FN(getDestIp)(JNIEnv *e, jclass c, jlong h) { return (*e)->NewStringUTF(e, P(h)->destIp); }

/* The callers need the IR code bytes as the V2 box takes them for sending; no conversion is known,
 * so the first `from` bytes come back unchanged. */
jbyteArray FN(getLearnIRData)(JNIEnv *e, jclass c, jbyteArray ir, jint from) {
	int n = (*e)->GetArrayLength(e, ir);
	jbyte *b = (*e)->GetByteArrayElements(e, ir, NULL);
	jbyteArray r = toArr(e, b, from < n ? from : n);
	(*e)->ReleaseByteArrayElements(e, ir, b, JNI_ABORT);
	return r;
}

/* ---- socket, queue and threads ---- */

static void transmit(Pkt *p) {
	unsigned char b[HDR + 65536];
	struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(p->destPort) };
	const char *ip = strcmp(p->destIp, "255.255.255.255") == 0 && lanHost[0] ? lanHost : p->destIp;
	int n = p->dataLen > 65000 ? 65000 : p->dataLen;
	if (inet_pton(AF_INET, ip, &to.sin_addr) != 1) return;
	b[0] = p->type; b[1] = p->ver; b[2] = p->func;
	b[3] = p->seq >> 8; b[4] = p->seq;
	memcpy(b + 5, p->dst, 8);
	memcpy(b + 13, p->src, 8);
	memcpy(b + 21, p->cf, 2);
	b[23] = p->frameCnt; b[24] = p->frameNo; b[25] = p->signal;
	memcpy(b + HDR, p->data, n);
	sendto(sock, b, HDR + n, 0, (struct sockaddr *)&to, sizeof to);
}

static void deliver(JNIEnv *e, Pkt *p) {
	(*e)->CallVoidMethod(e, mgr, onRecv, (jlong)(intptr_t)p);
	if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
}

static int queued(Pkt *p) {
	Pkt *q;
	for (q = queue; q && q != p; q = q->next);
	return q != NULL;
}

/* Every 150 ms: fail what has had its tries, then send at most one packet. The wait after a send
 * grows 300 ms per try up to 900 ms; a packet not marked for resend fails after its first try,
 * others after 5 tries (10 when remote). A learning packet is resent every 5 s and stays queued;
 * each time its tries run out a fresh packet with its seq reports the failure. */
static void *sender(void *arg) {
	JNIEnv *e;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&e, NULL);
	while (running) {
		Pkt **q, *p, *fail = NULL, *send = NULL;
		jlong t;
		usleep(150000);
		t = now();
		pthread_mutex_lock(&mu);
		for (q = &done; (p = *q);) {
			if (t - p->doneAt > 10000) { *q = p->next; freePkt(p); } else q = &p->next;
		}
		for (q = &queue; (p = *q);) {
			int max = p->remote ? 10 : 5;
			if (t - p->lastSend < (p->resendTime < 3 ? p->resendTime : 3) * 300) { q = &p->next; continue; }
			if ((p->resendTime >= 1 && !p->resend) || (p->resendTime >= max && !p->learning)) {
				*q = p->next;
				p->func = 0;
				p->next = fail;
				fail = p;
				continue;
			}
			if (p->resendTime >= max) {
				Pkt *f = newPkt();
				f->seq = p->seq;
				f->next = fail;
				fail = f;
				p->resendTime = 0;
			}
			if (!p->learning || t - p->lastSend >= 5000) {
				send = p;
				p->lastSend = t + 30000;
				break;
			}
			q = &p->next;
		}
		pthread_mutex_unlock(&mu);
		while ((p = fail)) {
			fail = p->next;
			p->next = NULL;
			deliver(e, p);
		}
		if (send) {
			if (send->delay > 0) usleep(send->delay * 1000);
			pthread_mutex_lock(&mu);
			if (queued(send)) {
				send->lastSend = now();
				send->resendTime++;
				transmit(send);
			}
			pthread_mutex_unlock(&mu);
		}
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* Keeps frame p; once all frames of its seq are in, returns p with their data joined in frame
 * order, else NULL. */
static Pkt *join(Pkt *p) {
	Pkt **q, *f;
	int cnt = 0, len = 0, off = 0, i;
	jbyte *d;
	for (q = &frags; (f = *q);) {
		if (f->seq == p->seq && (f->frameNo == p->frameNo || f->frameCnt != p->frameCnt)) { *q = f->next; freePkt(f); }
		else q = &f->next;
	}
	p->next = frags;
	frags = p;
	for (f = frags; f; f = f->next) if (f->seq == p->seq) { cnt++; len += f->dataLen; }
	if (cnt < p->frameCnt) return NULL;
	d = malloc(len + 1);
	for (i = 1; i <= p->frameCnt; i++)
		for (f = frags; f; f = f->next)
			if (f->seq == p->seq && f->frameNo == i) { memcpy(d + off, f->data, f->dataLen); off += f->dataLen; }
	for (q = &frags; (f = *q);) {
		if (f->seq == p->seq) { *q = f->next; if (f != p) freePkt(f); }
		else q = &f->next;
	}
	free(p->data);
	p->data = d;
	p->dataLen = off;
	p->next = NULL;
	return p;
}

static void *receiver(void *arg) {
	JNIEnv *e;
	unsigned char b[65536];
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&e, NULL);
	while (running) {
		struct sockaddr_in from;
		socklen_t fl = sizeof from;
		int n = recvfrom(sock, b, sizeof b, 0, (struct sockaddr *)&from, &fl);
		Pkt *p, **q, *r;
		if (n < HDR) continue;
		p = newPkt();
		p->type = b[0]; p->ver = b[1]; p->func = b[2];
		p->seq = b[3] << 8 | b[4];
		memcpy(p->dst, b + 5, 8);
		memcpy(p->src, b + 13, 8);
		memcpy(p->cf, b + 21, 2);
		p->cfLen = 2;
		p->frameCnt = b[23]; p->frameNo = b[24]; p->signal = b[25];
		p->dataLen = n - HDR;
		p->data = malloc(p->dataLen + 1);
		memcpy(p->data, b + HDR, p->dataLen);
		inet_ntop(AF_INET, &from.sin_addr, p->destIp, sizeof p->destIp);
		p->destPort = p->sport = ntohs(from.sin_port);
		memcpy(p->srcIp, &from.sin_addr, 4);
		pthread_mutex_lock(&mu);
		if (p->frameCnt > 1) p = join(p);
		if (p) {
			/* The answered request leaves the queue; the reply takes its remote and learning flags. */
			for (q = &queue; (r = *q) && r->seq != p->seq; q = &r->next);
			if (r) { *q = r->next; retire(r); }
			else for (r = done; r && r->seq != p->seq; r = r->next);
			if (r) { p->remote = r->remote; p->learning = r->learning; }
		}
		pthread_mutex_unlock(&mu);
		if (p) deliver(e, p);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* ---- controlService.UDPManager ---- */

#define UFN(name) JNIEXPORT JNICALL Java_com_zalnelin_ismartandroid2_controlService_UDPManager_##name

jint JNI_OnLoad(JavaVM *v, void *r) {
	vm = v;
	return JNI_VERSION_1_6;
}

void UFN(initUDPSocket)(JNIEnv *e, jobject self, jint port) {
	struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(port), .sin_addr.s_addr = htonl(INADDR_ANY) };
	int on = 1;
	pthread_t t;
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jstring v = (*e)->CallStaticObjectMethod(e, sys,
			(*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
			(*e)->NewStringUTF(e, "ismart.lan.host"));
	if (v) {
		const char *u = (*e)->GetStringUTFChars(e, v, NULL);
		strncpy(lanHost, u, sizeof lanHost - 1);
		(*e)->ReleaseStringUTFChars(e, v, u);
	}
	mgr = (*e)->NewGlobalRef(e, self);
	onRecv = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, self), "onReceiveData", "(J)V");
	sock = socket(AF_INET, SOCK_DGRAM, 0);
	setsockopt(sock, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
	bind(sock, (struct sockaddr *)&a, sizeof a);
	running = 1;
	pthread_create(&t, NULL, receiver, NULL);
	pthread_detach(t);
	pthread_create(&t, NULL, sender, NULL);
	pthread_detach(t);
}

/* Queues the packet; the native side owns it from now on and the sender thread sends it. */
void UFN(sendData)(JNIEnv *e, jobject self, jlong h) {
	Pkt *p = P(h), **q, *o;
	pthread_mutex_lock(&mu);
	for (q = &queue; (o = *q);) {
		if (o->seq == p->seq || (p->clearSame && (o->seq >> 8) == (p->seq >> 8) && o->dstLen == p->dstLen
				&& memcmp(o->dst, p->dst, o->dstLen) == 0 && (o->func == p->func || o->learning))) {
			*q = o->next;
			if (o != p) retire(o);
		} else q = &o->next;
	}
	p->next = NULL;
	*q = p;
	pthread_mutex_unlock(&mu);
}

void UFN(deletePacketBySeqH)(JNIEnv *e, jobject self, jint seqH) {
	Pkt **q, *o;
	pthread_mutex_lock(&mu);
	for (q = &queue; (o = *q);) {
		if (((o->seq >> 8) & 0xFF) == seqH) { *q = o->next; retire(o); }
		else q = &o->next;
	}
	pthread_mutex_unlock(&mu);
}

jstring UFN(getLocalSocketIP)(JNIEnv *e, jobject self) {
	struct sockaddr_in a;
	socklen_t l = sizeof a;
	char s[INET_ADDRSTRLEN] = "0.0.0.0";
	if (getsockname(sock, (struct sockaddr *)&a, &l) == 0) inet_ntop(AF_INET, &a.sin_addr, s, sizeof s);
	return (*e)->NewStringUTF(e, s);
}

void UFN(freeSocket)(JNIEnv *e, jobject self) {
	Pkt *p;
	running = 0;
	shutdown(sock, SHUT_RDWR);
	close(sock);
	pthread_mutex_lock(&mu);
	while ((p = queue)) { queue = p->next; freePkt(p); }
	pthread_mutex_unlock(&mu);
}
