/*
 * The native "chaskey" library that ui/settings/softkey/Chaskey.kt loads: the Chaskey permutation
 * (four 32-bit words, 8 rounds), the key expansion by doubling in GF(2^128), and the Even-Mansour
 * cipher built on them, c = P(m ^ k1) ^ k1 with k1 = 2k.
 *
 * Bytes cross JNI as Java ints holding one byte each (0..255); words are little-endian.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define ROUNDS 8

#define ROTL(x, b) (uint32_t)(((x) << (b)) | ((x) >> (32 - (b))))

static void permute(uint32_t v[4]) {
    for (int i = 0; i < ROUNDS; i++) {
        v[0] += v[1]; v[1] = ROTL(v[1], 5); v[1] ^= v[0]; v[0] = ROTL(v[0], 16);
        v[2] += v[3]; v[3] = ROTL(v[3], 8); v[3] ^= v[2];
        v[0] += v[3]; v[3] = ROTL(v[3], 13); v[3] ^= v[0];
        v[2] += v[1]; v[1] = ROTL(v[1], 7); v[1] ^= v[2]; v[2] = ROTL(v[2], 16);
    }
}

#define ROTR(x, b) (uint32_t)(((x) >> (b)) | ((x) << (32 - (b))))

/* Each step of permute undone in reverse order */
static void unpermute(uint32_t v[4]) {
    for (int i = 0; i < ROUNDS; i++) {
        v[2] = ROTR(v[2], 16); v[1] ^= v[2]; v[1] = ROTR(v[1], 7); v[2] -= v[1];
        v[3] ^= v[0]; v[3] = ROTR(v[3], 13); v[0] -= v[3];
        v[3] ^= v[2]; v[3] = ROTR(v[3], 8); v[2] -= v[3];
        v[0] = ROTR(v[0], 16); v[1] ^= v[0]; v[1] = ROTR(v[1], 5); v[0] -= v[1];
    }
}

/* Multiplication by x in GF(2^128) modulo x^128 + x^7 + x^2 + x + 1 */
static void times_two(uint32_t out[4], const uint32_t in[4]) {
    const uint32_t c = (in[3] >> 31) ? 0x87 : 0;
    out[3] = (in[3] << 1) | (in[2] >> 31);
    out[2] = (in[2] << 1) | (in[1] >> 31);
    out[1] = (in[1] << 1) | (in[0] >> 31);
    out[0] = (in[0] << 1) ^ c;
}

static void pack(uint32_t w[4], const uint8_t b[16]) {
    for (int i = 0; i < 4; i++) {
        w[i] = (uint32_t)b[4 * i] | (uint32_t)b[4 * i + 1] << 8
            | (uint32_t)b[4 * i + 2] << 16 | (uint32_t)b[4 * i + 3] << 24;
    }
}

static void unpack(uint8_t b[16], const uint32_t w[4]) {
    for (int i = 0; i < 16; i++) b[i] = (uint8_t)(w[i / 4] >> (8 * (i % 4)));
}

static void expand(uint32_t k1[4], const uint8_t key[16]) {
    uint32_t k[4];
    pack(k, key);
    times_two(k1, k);
}

static void encrypt_block(uint8_t block[16], const uint32_t k1[4]) {
    uint32_t v[4];
    pack(v, block);
    for (int i = 0; i < 4; i++) v[i] ^= k1[i];
    permute(v);
    for (int i = 0; i < 4; i++) v[i] ^= k1[i];
    unpack(block, v);
}

static void decrypt_block(uint8_t block[16], const uint32_t k1[4]) {
    uint32_t v[4];
    pack(v, block);
    for (int i = 0; i < 4; i++) v[i] ^= k1[i];
    unpermute(v);
    for (int i = 0; i < 4; i++) v[i] ^= k1[i];
    unpack(block, v);
}

static int throw_short(JNIEnv *env, const char *message) {
    jclass c = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (c != NULL) (*env)->ThrowNew(env, c, message);
    return 0;
}

/* Reads 16 byte values from a Java int array; 0 (with an exception pending) if it is shorter */
static int read_bytes(JNIEnv *env, jintArray array, uint8_t out[16]) {
    jint in[16];
    if (array == NULL || (*env)->GetArrayLength(env, array) < 16) {
        return throw_short(env, "Chaskey needs 16 byte values");
    }
    (*env)->GetIntArrayRegion(env, array, 0, 16, in);
    for (int i = 0; i < 16; i++) out[i] = (uint8_t)in[i];
    return 1;
}

/*
 * Expands the 16 key bytes held in key[0..15] and writes the four words of the expanded key over
 * key[0..3]. Returns the first word.
 */
JNIEXPORT jint JNICALL
Java_com_fenlevan_scorpionapp_ui_settings_softkey_Chaskey_expand_1key(JNIEnv *env, jobject self, jintArray key) {
    uint8_t bytes[16];
    uint32_t k1[4];
    if (!read_bytes(env, key, bytes)) return 0;
    expand(k1, bytes);
    (*env)->SetIntArrayRegion(env, key, 0, 4, (const jint *) k1);
    return (jint) k1[0];
}

/*
 * Encrypts the 16 bytes of inputOutput in place with the expanded key keyExp[0..3] and returns
 * the same array.
 */
JNIEXPORT jintArray JNICALL
Java_com_fenlevan_scorpionapp_ui_settings_softkey_Chaskey_chas_1encrypt(JNIEnv *env, jobject self,
        jintArray inputOutput, jintArray keyExp) {
    uint8_t block[16];
    uint32_t k1[4];
    jint out[16];
    if (!read_bytes(env, inputOutput, block)) return NULL;
    if (keyExp == NULL || (*env)->GetArrayLength(env, keyExp) < 4) {
        throw_short(env, "Chaskey needs an expanded key of 4 words");
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, keyExp, 0, 4, (jint *) k1);
    encrypt_block(block, k1);
    for (int i = 0; i < 16; i++) out[i] = block[i];
    (*env)->SetIntArrayRegion(env, inputOutput, 0, 16, out);
    return inputOutput;
}

/* Known answers, worked out apart from this code: key and block 00 01 .. 0f */
JNIEXPORT jboolean JNICALL
Java_com_fenlevan_scorpionapp_ui_settings_softkey_Chaskey_chas_1selftest(JNIEnv *env, jobject self) {
    static const uint32_t expected_k1[4] = {0x06040200, 0x0e0c0a08, 0x16141210, 0x1e1c1a18};
    static const uint8_t expected[16] = {
        0x1c, 0xc4, 0xef, 0x8d, 0xbd, 0x2d, 0x7f, 0xe4, 0xc1, 0x91, 0xf0, 0x47, 0x7e, 0x4d, 0x90, 0x9b
    };
    uint8_t key[16], block[16];
    uint32_t k1[4];
    for (int i = 0; i < 16; i++) key[i] = block[i] = (uint8_t) i;
    expand(k1, key);
    if (memcmp(k1, expected_k1, sizeof k1) != 0) return JNI_FALSE;
    encrypt_block(block, k1);
    if (memcmp(block, expected, sizeof block) != 0) return JNI_FALSE;
    decrypt_block(block, k1);
    for (int i = 0; i < 16; i++) if (block[i] != i) return JNI_FALSE;
    return JNI_TRUE;
}

/*
 * Properties: doubling reduces a carried top bit by 0x87 and shifts the rest, and the inverse
 * permutation undoes the permutation on a run of varied blocks.
 */
JNIEXPORT jboolean JNICALL
Java_com_fenlevan_scorpionapp_ui_settings_softkey_Chaskey_chas_1selftest2(JNIEnv *env, jobject self) {
    const uint32_t top[4] = {0, 0, 0, 0x80000000};
    const uint32_t carry[4] = {0x80000000, 0x80000000, 0x80000000, 0};
    uint32_t out[4], v[4], w[4];
    times_two(out, top);
    if (out[0] != 0x87 || out[1] != 0 || out[2] != 0 || out[3] != 0) return JNI_FALSE;
    times_two(out, carry);
    if (out[0] != 0 || out[1] != 1 || out[2] != 1 || out[3] != 1) return JNI_FALSE;
    uint32_t x = 0x12345678;
    for (int n = 0; n < 64; n++) {
        for (int i = 0; i < 4; i++) {
            x ^= x << 13; x ^= x >> 17; x ^= x << 5;
            v[i] = w[i] = x;
        }
        permute(v);
        if (memcmp(v, w, sizeof v) == 0) return JNI_FALSE;
        unpermute(v);
        if (memcmp(v, w, sizeof v) != 0) return JNI_FALSE;
    }
    return JNI_TRUE;
}

/* With the given 16 key bytes: every block comes back from encryption changed and decrypts back */
JNIEXPORT jboolean JNICALL
Java_com_fenlevan_scorpionapp_ui_settings_softkey_Chaskey_chas_1selftest3(JNIEnv *env, jobject self, jintArray key) {
    uint8_t bytes[16], block[16], plain[16];
    uint32_t k1[4];
    if (!read_bytes(env, key, bytes)) return JNI_FALSE;
    expand(k1, bytes);
    for (int n = 0; n < 16; n++) {
        for (int i = 0; i < 16; i++) plain[i] = block[i] = (uint8_t)(n * 16 + i * 7);
        encrypt_block(block, k1);
        if (memcmp(block, plain, sizeof block) == 0) return JNI_FALSE;
        decrypt_block(block, k1);
        if (memcmp(block, plain, sizeof block) != 0) return JNI_FALSE;
    }
    return JNI_TRUE;
}
