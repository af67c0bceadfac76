/* Native converter of com.welsara.kk.ScreenCap.ScreenCap (library jnikkscreencapfor21): scales a captured
 * RGBA frame (nearest neighbour) and converts it to NV12 or I420, BT.601 video range, for the video encoder. */
#include <jni.h>
#include <string.h>

#define RGBA 922752887
#define NV12 1879048195
#define I420 1342179345
#define SLOTS 8

typedef struct { int used, sw, sh, dw, dh, fmt; } PP;
static PP table[SLOTS];

/* BT.601 video range in 8-bit fixed point; the 128<<8 offset keeps the sums positive before the shift */
#define Y_OF(r, g, b) (((66 * (r) + 129 * (g) + 25 * (b) + 128) >> 8) + 16)
#define U_OF(r, g, b) ((-38 * (r) - 74 * (g) + 112 * (b) + 128 + (128 << 8)) >> 8)
#define V_OF(r, g, b) ((112 * (r) - 94 * (g) - 18 * (b) + 128 + (128 << 8)) >> 8)

/* Returns a handle from 1 to SLOTS, or 0 when the sizes or formats are unusable or the table is full. */
JNIEXPORT jint JNICALL Java_com_welsara_kk_ScreenCap_ScreenCap_CreatePP(JNIEnv *env, jobject obj, jint sw, jint sh,
		jint srcFormat, jint dw, jint dh, jint dstFormat) {
	if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || srcFormat != RGBA || (dstFormat != NV12 && dstFormat != I420))
		return 0;
	for (int i = 0; i < SLOTS; i++)
		if (!table[i].used) {
			table[i] = (PP){1, sw, sh, dw, dh, dstFormat};
			return i + 1;
		}
	return 0;
}

static PP *lookup(jint handle) {
	return handle >= 1 && handle <= SLOTS && table[handle - 1].used ? &table[handle - 1] : NULL;
}

/* Returns 0, -1 for a bad handle, -2 for strides or arrays too small for the frame sizes. */
JNIEXPORT jint JNICALL Java_com_welsara_kk_ScreenCap_ScreenCap_DoPP(JNIEnv *env, jobject obj, jint handle,
		jbyteArray dstArr, jintArray dstStrideArr, jbyteArray srcArr, jintArray srcStrideArr) {
	PP *pp = lookup(handle);
	if (!pp)
		return -1;
	if (!dstArr || !srcArr || !dstStrideArr || !srcStrideArr || (*env)->GetArrayLength(env, dstStrideArr) < 3
			|| (*env)->GetArrayLength(env, srcStrideArr) < 1)
		return -2;
	jint ds[3], ss;
	(*env)->GetIntArrayRegion(env, dstStrideArr, 0, 3, ds);
	(*env)->GetIntArrayRegion(env, srcStrideArr, 0, 1, &ss);
	int w = pp->dw, h = pp->dh, cw = w / 2, ch = h / 2, nv12 = pp->fmt == NV12;
	/* the planes lie one after another: Y, then UV (NV12) or U and V (I420) */
	long long uOff = (long long)ds[0] * h, vOff = uOff + (long long)ds[1] * ch;
	long long need = nv12 ? vOff : vOff + (long long)ds[2] * ch;
	if (ds[0] < w || ds[1] < (nv12 ? 2 * cw : cw) || (!nv12 && ds[2] < cw) || ss < pp->sw * 4
			|| need > (*env)->GetArrayLength(env, dstArr)
			|| (long long)ss * (pp->sh - 1) + pp->sw * 4 > (*env)->GetArrayLength(env, srcArr))
		return -2;
	unsigned char *dst = (*env)->GetPrimitiveArrayCritical(env, dstArr, NULL);
	unsigned char *src = (*env)->GetPrimitiveArrayCritical(env, srcArr, NULL);
	if (!dst || !src) {
		if (dst) (*env)->ReleasePrimitiveArrayCritical(env, dstArr, dst, JNI_ABORT);
		if (src) (*env)->ReleasePrimitiveArrayCritical(env, srcArr, src, JNI_ABORT);
		return -2;
	}
#define PIX(x, y) (src + (long long)ss * ((long long)(y) * pp->sh / h) + 4 * ((long long)(x) * pp->sw / w))
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			unsigned char *p = PIX(x, y);
			dst[(long long)ds[0] * y + x] = Y_OF(p[0], p[1], p[2]);
		}
	/* chroma from the average of each 2x2 block of scaled pixels */
	for (int y = 0; y < ch; y++)
		for (int x = 0; x < cw; x++) {
			int r = 0, g = 0, b = 0;
			for (int k = 0; k < 4; k++) {
				unsigned char *p = PIX(2 * x + (k & 1), 2 * y + (k >> 1));
				r += p[0]; g += p[1]; b += p[2];
			}
			r = (r + 2) / 4; g = (g + 2) / 4; b = (b + 2) / 4;
			if (nv12) {
				dst[uOff + (long long)ds[1] * y + 2 * x] = U_OF(r, g, b);
				dst[uOff + (long long)ds[1] * y + 2 * x + 1] = V_OF(r, g, b);
			} else {
				dst[uOff + (long long)ds[1] * y + x] = U_OF(r, g, b);
				dst[vOff + (long long)ds[2] * y + x] = V_OF(r, g, b);
			}
		}
#undef PIX
	(*env)->ReleasePrimitiveArrayCritical(env, srcArr, src, JNI_ABORT);
	(*env)->ReleasePrimitiveArrayCritical(env, dstArr, dst, 0);
	return 0;
}

/* Frees the handle's slot; always returns 0. */
JNIEXPORT jint JNICALL Java_com_welsara_kk_ScreenCap_ScreenCap_DestoryPP(JNIEnv *env, jobject obj, jint handle) {
	PP *pp = lookup(handle);
	if (pp)
		pp->used = 0;
	return 0;
}
