/*
 * Stand-in for the native core EztoVerifyCore (loaded by JNA through UniffiLib.kt): a small working
 * replacement in C over libcrypto. It builds and checks the NTAG 424 DNA commands of the NFC card
 * jobs as NXP's public datasheet and its secure-messaging application note describe them (AES-128,
 * CMAC, EV2 secure messaging, key number 0).
 *
 * ABI: RustBuffer {u64 capacity, u64 len, u8 *data}; every argument buffer is owned by this side and
 * freed here, every returned buffer is freed by the caller through rustbuffer_free. Values inside a
 * buffer are big-endian: a record is its fields in order, InputData a 4-byte count then the bytes,
 * NfcResult a 4-byte 1-based position, a UByte one byte.
 */
#include <openssl/core_names.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

enum { SUCCESS = 1, SCAN_FAILED, INVALID_INPUT, INVALID_RESPONSE, AUTHENTICATION_FAILED, INTEGRITY_ERROR };

/* ---- buffers ---- */

RustBuffer ffi_EztoVerifyCore_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void)status;
    RustBuffer b = { size, size, calloc(size ? size : 1, 1) };
    return b;
}

RustBuffer ffi_EztoVerifyCore_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *status) {
    RustBuffer b = ffi_EztoVerifyCore_rustbuffer_alloc((uint64_t)bytes.len, status);
    memcpy(b.data, bytes.data, (size_t)bytes.len);
    return b;
}

void ffi_EztoVerifyCore_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void)status;
    free(buf.data);
}

RustBuffer ffi_EztoVerifyCore_rustbuffer_reserve(RustBuffer buf, uint64_t additional, RustCallStatus *status) {
    (void)status;
    buf.data = realloc(buf.data, buf.len + additional ? buf.len + additional : 1);
    buf.capacity = buf.len + additional;
    return buf;
}

/* An InputData argument: its bytes (n = -1 when the buffer does not hold one), the buffer freed. */
typedef struct { uint8_t d[512]; int n; } Bytes;

static Bytes take(RustBuffer buf) {
    Bytes b = { .n = -1 };
    if (buf.len >= 4) {
        uint32_t count = (uint32_t)buf.data[0] << 24 | buf.data[1] << 16 | buf.data[2] << 8 | buf.data[3];
        if (count == buf.len - 4 && count <= sizeof b.d) {
            memcpy(b.d, buf.data + 4, count);
            b.n = (int)count;
        }
    }
    free(buf.data);
    return b;
}

/* A returned record, written field by field. */
typedef struct { uint8_t d[1024]; size_t n; } Out;

static void put(Out *o, const uint8_t *p, size_t n) { if (n) memcpy(o->d + o->n, p, n); o->n += n; }
static void put_u8(Out *o, uint8_t v) { put(o, &v, 1); }
static void put_i32(Out *o, uint32_t v) {
    uint8_t be[4] = { v >> 24, v >> 16, v >> 8, v };
    put(o, be, 4);
}
static void put_data(Out *o, const uint8_t *p, size_t n) { put_i32(o, (uint32_t)n); put(o, p, n); }

static RustBuffer done(Out *o) {
    RustBuffer b = ffi_EztoVerifyCore_rustbuffer_alloc(o->n, NULL);
    memcpy(b.data, o->d, o->n);
    return b;
}

/* ---- crypto ---- */

static void aes_cbc(const uint8_t *key, const uint8_t *iv, const uint8_t *in, int n, uint8_t *out, int encrypt) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len;
    EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, key, iv, encrypt);
    EVP_CIPHER_CTX_set_padding(ctx, 0);
    EVP_CipherUpdate(ctx, out, &len, in, n);
    EVP_CIPHER_CTX_free(ctx);
}

static void cmac(const uint8_t *key, const uint8_t *msg, size_t n, uint8_t out[16]) {
    EVP_MAC *mac = EVP_MAC_fetch(NULL, "CMAC", NULL);
    EVP_MAC_CTX *ctx = EVP_MAC_CTX_new(mac);
    OSSL_PARAM params[] = { OSSL_PARAM_construct_utf8_string(OSSL_MAC_PARAM_CIPHER, "AES-128-CBC", 0), OSSL_PARAM_construct_end() };
    size_t len;
    EVP_MAC_init(ctx, key, 16, params);
    EVP_MAC_update(ctx, msg, n);
    EVP_MAC_final(ctx, out, &len, 16);
    EVP_MAC_CTX_free(ctx);
    EVP_MAC_free(mac);
}

/* MACt: the even-numbered bytes of the CMAC in the datasheet's numbering (S1, S3, ... S15). */
static void mac_t(const uint8_t *key, const uint8_t *msg, size_t n, uint8_t out[8]) {
    uint8_t full[16];
    cmac(key, msg, n, full);
    for (int i = 0; i < 8; i++) out[i] = full[2 * i + 1];
}

/* IV of a full-mode command (A5 5A) or response (5A A5): E(SesAuthENCKey, label || TI || CmdCtr || 0^8). */
static void session_iv(const uint8_t *enc_key, uint8_t l0, uint8_t l1, const uint8_t ti[4], const uint8_t ctr[2], uint8_t iv[16]) {
    uint8_t in[16] = { l0, l1, ti[0], ti[1], ti[2], ti[3], ctr[0], ctr[1] }, zero[16] = { 0 };
    aes_cbc(enc_key, zero, in, 16, iv, 1);
}

/* MACt over Cmd || CmdCtr || TI || header and data, as every MAC- and full-mode command carries it. */
static void command_mac(const uint8_t *mac_key, uint8_t cmd, const uint8_t ctr[2], const uint8_t ti[4],
                        const uint8_t *data, size_t n, uint8_t out[8]) {
    uint8_t msg[300] = { cmd, ctr[0], ctr[1], ti[0], ti[1], ti[2], ti[3] };
    if (n) memcpy(msg + 7, data, n);
    mac_t(mac_key, msg, 7 + n, out);
}

/* A full-mode command: 90 cmd 00 00 Lc header E(SesAuthENCKey, data || 80 00..) MACt 00. */
static size_t full_command(uint8_t cmd, uint8_t header, const uint8_t *data, size_t n, const uint8_t *enc_key,
                           const uint8_t *mac_key, const uint8_t ti[4], const uint8_t ctr[2], uint8_t *apdu) {
    uint8_t padded[48] = { 0 }, iv[16], body[64];
    size_t padded_len = (n / 16 + 1) * 16;
    memcpy(padded, data, n);
    padded[n] = 0x80;
    session_iv(enc_key, 0xA5, 0x5A, ti, ctr, iv);
    body[0] = header;
    aes_cbc(enc_key, iv, padded, (int)padded_len, body + 1, 1);
    command_mac(mac_key, cmd, ctr, ti, body, 1 + padded_len, body + 1 + padded_len);
    size_t lc = 1 + padded_len + 8;
    apdu[0] = 0x90; apdu[1] = cmd; apdu[2] = 0; apdu[3] = 0; apdu[4] = (uint8_t)lc;
    memcpy(apdu + 5, body, lc);
    apdu[5 + lc] = 0;
    return 6 + lc;
}

/* The result of a card's status word: expected, an authentication error (AE), an integrity error (1E). */
static uint32_t status_result(const Bytes *r, uint8_t sw1, uint8_t sw2) {
    if (r->n < 2) return INVALID_RESPONSE;
    uint8_t a = r->d[r->n - 2], b = r->d[r->n - 1];
    if (a == sw1 && b == sw2) return SUCCESS;
    if (a == 0x91 && b == 0xAE) return AUTHENTICATION_FAILED;
    if (a == 0x91 && b == 0x1E) return INTEGRITY_ERROR;
    return INVALID_RESPONSE;
}

static void put_status_word(Out *o, const Bytes *r) { put_data(o, r->n >= 2 ? r->d + r->n - 2 : r->d, r->n >= 2 ? 2 : 0); }

/* The record of a command: its APDU, then its result (an empty APDU with a failure). */
static RustBuffer apdu_record(const uint8_t *apdu, size_t n, uint32_t result) {
    Out o = { .n = 0 };
    put_data(&o, apdu, n);
    put_i32(&o, result);
    return done(&o);
}

/* The record of a reply that carries only its result: SUCCESS on 91 00. */
static RustBuffer reply_record(RustBuffer response) {
    Bytes r = take(response);
    Out o = { .n = 0 };
    put_i32(&o, status_result(&r, 0x91, 0x00));
    return done(&o);
}

/* ---- select and authentication ---- */

RustBuffer uniffi_EztoVerifyCore_fn_func_iso_select_file(RustCallStatus *status) {
    static const uint8_t apdu[] = { 0x00, 0xA4, 0x04, 0x0C, 0x07, 0xD2, 0x76, 0x00, 0x00, 0x85, 0x01, 0x01, 0x00 };
    Out o = { .n = 0 };
    put_data(&o, apdu, sizeof apdu);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_iso_select_file_response(RustBuffer response, RustCallStatus *status) {
    Bytes r = take(response);
    Out o = { .n = 0 };
    put_i32(&o, status_result(&r, 0x90, 0x00));
    put_status_word(&o, &r);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part1(RustCallStatus *status) {
    static const uint8_t apdu[] = { 0x90, 0x71, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00 };
    Out o = { .n = 0 };
    put_i32(&o, SUCCESS);
    put_data(&o, apdu, sizeof apdu);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part1(RustBuffer response, RustBuffer key_buf,
                                                                              RustBuffer iv_buf, RustCallStatus *status) {
    Bytes r = take(response), key = take(key_buf), iv = take(iv_buf);
    uint8_t rnd_b[16];
    uint32_t result = key.n != 16 || iv.n != 16 ? INVALID_INPUT : status_result(&r, 0x91, 0xAF);
    if (result == SUCCESS && r.n != 18) result = INVALID_RESPONSE;
    if (result == SUCCESS) aes_cbc(key.d, iv.d, r.d, 16, rnd_b, 0);
    Out o = { .n = 0 };
    put_i32(&o, result);
    put_status_word(&o, &r);
    put_data(&o, rnd_b, result == SUCCESS ? 16 : 0);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_generate_key(RustCallStatus *status) {
    uint8_t key[16];
    RAND_bytes(key, sizeof key);
    Out o = { .n = 0 };
    put_data(&o, key, sizeof key);
    return done(&o);
}

static void rotate_left(const uint8_t in[16], uint8_t out[16]) {
    memcpy(out, in + 1, 15);
    out[15] = in[0];
}

RustBuffer uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part2(RustBuffer rnd_a_buf, RustBuffer rnd_b_buf, RustBuffer key_buf,
                                                                     RustBuffer iv_buf, RustCallStatus *status) {
    Bytes rnd_a = take(rnd_a_buf), rnd_b = take(rnd_b_buf), key = take(key_buf), iv = take(iv_buf);
    Out o = { .n = 0 };
    if (rnd_a.n != 16 || rnd_b.n != 16 || key.n != 16 || iv.n != 16) {
        put_i32(&o, INVALID_INPUT);
        put_data(&o, NULL, 0);
        return done(&o);
    }
    uint8_t plain[32], apdu[38] = { 0x90, 0xAF, 0x00, 0x00, 0x20 };
    memcpy(plain, rnd_a.d, 16);
    rotate_left(rnd_b.d, plain + 16);
    aes_cbc(key.d, iv.d, plain, 32, apdu + 5, 1);
    apdu[37] = 0;
    put_i32(&o, SUCCESS);
    put_data(&o, apdu, sizeof apdu);
    return done(&o);
}

/* SV1/SV2 = label || 00 01 00 80 || RndA[15..14] || (RndA[13..8] ^ RndB[15..10]) || RndB[9..0] || RndA[7..0]. */
static void session_key(const uint8_t *key, uint8_t l0, uint8_t l1, const uint8_t *rnd_a, const uint8_t *rnd_b, uint8_t out[16]) {
    uint8_t sv[32] = { l0, l1, 0x00, 0x01, 0x00, 0x80, rnd_a[0], rnd_a[1] };
    for (int i = 0; i < 6; i++) sv[8 + i] = rnd_a[2 + i] ^ rnd_b[i];
    memcpy(sv + 14, rnd_b + 6, 10);
    memcpy(sv + 24, rnd_a + 8, 8);
    cmac(key, sv, sizeof sv, out);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part2(RustBuffer response, RustBuffer key_buf, RustBuffer iv_buf,
                                                                              RustBuffer rnd_a_buf, RustBuffer rnd_b_buf, RustCallStatus *status) {
    Bytes r = take(response), key = take(key_buf), iv = take(iv_buf), rnd_a = take(rnd_a_buf), rnd_b = take(rnd_b_buf);
    uint8_t plain[32], rotated_a[16], enc_key[16], mac_key[16];
    uint32_t result = key.n != 16 || iv.n != 16 || rnd_a.n != 16 || rnd_b.n != 16 ? INVALID_INPUT : status_result(&r, 0x91, 0x00);
    if (result == SUCCESS && r.n != 34) result = INVALID_RESPONSE;
    if (result == SUCCESS) {
        /* TI || RndA' || PDcap2 || PCDcap2: the card proves the key by returning RndA rotated. */
        aes_cbc(key.d, iv.d, r.d, 32, plain, 0);
        rotate_left(rnd_a.d, rotated_a);
        if (memcmp(plain + 4, rotated_a, 16) != 0) result = AUTHENTICATION_FAILED;
    }
    if (result == SUCCESS) {
        session_key(key.d, 0xA5, 0x5A, rnd_a.d, rnd_b.d, enc_key);
        session_key(key.d, 0x5A, 0xA5, rnd_a.d, rnd_b.d, mac_key);
    }
    int ok = result == SUCCESS;
    Out o = { .n = 0 };
    put_i32(&o, result);
    put_status_word(&o, &r);
    put_data(&o, plain, ok ? 4 : 0);
    put_data(&o, enc_key, ok ? 16 : 0);
    put_data(&o, mac_key, ok ? 16 : 0);
    return done(&o);
}

/* ---- commands in the authenticated session ---- */

RustBuffer uniffi_EztoVerifyCore_fn_func_get_uid(RustBuffer mac_key_buf, RustBuffer ti_buf, RustBuffer ctr_buf, RustCallStatus *status) {
    Bytes mac_key = take(mac_key_buf), ti = take(ti_buf), ctr = take(ctr_buf);
    if (mac_key.n != 16 || ti.n != 4 || ctr.n != 2) return apdu_record(NULL, 0, INVALID_INPUT);
    uint8_t apdu[14] = { 0x90, 0x51, 0x00, 0x00, 0x08 };
    command_mac(mac_key.d, 0x51, ctr.d, ti.d, NULL, 0, apdu + 5);
    apdu[13] = 0;
    return apdu_record(apdu, sizeof apdu, SUCCESS);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_get_uid(RustBuffer response, RustBuffer ti_buf, RustBuffer enc_key_buf,
                                                        RustBuffer mac_key_buf, RustBuffer ctr_buf, RustCallStatus *status) {
    Bytes r = take(response), ti = take(ti_buf), enc_key = take(enc_key_buf), mac_key = take(mac_key_buf), ctr = take(ctr_buf);
    uint8_t plain[16], iv[16], expected[8];
    uint32_t result = ti.n != 4 || enc_key.n != 16 || mac_key.n != 16 || ctr.n != 2 ? INVALID_INPUT : status_result(&r, 0x91, 0x00);
    if (result == SUCCESS && r.n != 26) result = INVALID_RESPONSE;
    if (result == SUCCESS) {
        /* The response MAC covers RC 00 || CmdCtr || TI || the encrypted UID. */
        uint8_t msg[23] = { 0x00, ctr.d[0], ctr.d[1], ti.d[0], ti.d[1], ti.d[2], ti.d[3] };
        memcpy(msg + 7, r.d, 16);
        mac_t(mac_key.d, msg, sizeof msg, expected);
        if (memcmp(expected, r.d + 16, 8) != 0) result = INTEGRITY_ERROR;
    }
    if (result == SUCCESS) {
        session_iv(enc_key.d, 0x5A, 0xA5, ti.d, ctr.d, iv);
        aes_cbc(enc_key.d, iv, r.d, 16, plain, 0);
        if (plain[7] != 0x80) result = INTEGRITY_ERROR;
    }
    Out o = { .n = 0 };
    put_i32(&o, result);
    put_data(&o, plain, result == SUCCESS ? 7 : 0);
    put_status_word(&o, &r);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_change_master_key(RustBuffer new_key_buf, RustBuffer ti_buf, RustBuffer ctr_buf,
                                                         RustBuffer enc_key_buf, RustBuffer mac_key_buf, RustCallStatus *status) {
    Bytes new_key = take(new_key_buf), ti = take(ti_buf), ctr = take(ctr_buf), enc_key = take(enc_key_buf), mac_key = take(mac_key_buf);
    if (new_key.n != 16 || ti.n != 4 || ctr.n != 2 || enc_key.n != 16 || mac_key.n != 16) return apdu_record(NULL, 0, INVALID_INPUT);
    /* ChangeKey of the authenticated key 0: NewKey || KeyVer, key number 00 as the header. */
    uint8_t data[17] = { 0 }, apdu[64];
    memcpy(data, new_key.d, 16);
    size_t n = full_command(0xC4, 0x00, data, sizeof data, enc_key.d, mac_key.d, ti.d, ctr.d, apdu);
    return apdu_record(apdu, n, SUCCESS);
}

/* Changing the key the session runs under ends the session: the card answers 91 00 without a MAC. */
RustBuffer uniffi_EztoVerifyCore_fn_func_validate_change_master_key(RustBuffer response, RustCallStatus *status) {
    return reply_record(response);
}

/* ---- the NDEF file and secure dynamic messaging ---- */

/*
 * The NDEF file (file 02): NLEN, then one short URI record (no prefix abbreviation) of
 * url?e=<32 hex: encrypted PICC data>&c=<16 hex: SDM MAC>, written with WriteData in plain mode.
 */
RustBuffer uniffi_EztoVerifyCore_fn_func_write_ndef(RustBuffer url_buf, RustCallStatus *status) {
    static const char placeholders[] = "e=00000000000000000000000000000000&c=0000000000000000";
    Bytes url = take(url_buf);
    size_t payload = 1 + (size_t)url.n + 1 + strlen(placeholders), file = 2 + 4 + payload;
    Out o = { .n = 0 };
    if (url.n <= 0 || file > 248) {
        put_data(&o, NULL, 0);
        put_i32(&o, INVALID_INPUT);
        put_u8(&o, 0);
        put_u8(&o, 0);
        return done(&o);
    }
    uint8_t apdu[261] = { 0x90, 0x8D, 0x00, 0x00, (uint8_t)(7 + file), 0x02, 0, 0, 0, (uint8_t)file, 0, 0 };
    uint8_t *f = apdu + 12;
    f[0] = 0; f[1] = (uint8_t)(file - 2);
    f[2] = 0xD1; f[3] = 0x01; f[4] = (uint8_t)payload; f[5] = 'U'; f[6] = 0x00;
    memcpy(f + 7, url.d, url.n);
    f[7 + url.n] = memchr(url.d, '?', url.n) ? '&' : '?';
    memcpy(f + 8 + url.n, placeholders, strlen(placeholders));
    apdu[12 + file] = 0;
    uint8_t picc_offset = (uint8_t)(8 + url.n + 2), mac_offset = (uint8_t)(picc_offset + 32 + 3);
    put_data(&o, apdu, 13 + file);
    put_i32(&o, SUCCESS);
    put_u8(&o, picc_offset);
    put_u8(&o, mac_offset);
    return done(&o);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_write_ndef(RustBuffer response, RustCallStatus *status) {
    return reply_record(response);
}

/*
 * ChangeFileSettings of file 02 in full mode, at the command counter the card holds after WriteData
 * (1): plain file with SDM on (40), free read and write, key 0 to change (E0 EE); UID and read counter
 * mirrored as ASCII (C1); PICC data encrypted and the MAC made with key 0, counter retrieval off
 * (00 FF); the PICC data offset, the MAC input offset (the PICC data) and the MAC offset, 3 bytes LE.
 */
RustBuffer uniffi_EztoVerifyCore_fn_func_change_file_settings(uint8_t picc_offset, uint8_t mac_offset, RustBuffer enc_key_buf,
                                                            RustBuffer mac_key_buf, RustBuffer ti_buf, RustCallStatus *status) {
    Bytes enc_key = take(enc_key_buf), mac_key = take(mac_key_buf), ti = take(ti_buf);
    if (enc_key.n != 16 || mac_key.n != 16 || ti.n != 4 || mac_offset <= picc_offset) return apdu_record(NULL, 0, INVALID_INPUT);
    static const uint8_t ctr[2] = { 1, 0 };
    uint8_t data[15] = { 0x40, 0xE0, 0xEE, 0xC1, 0x00, 0xFF, picc_offset, 0, 0, picc_offset, 0, 0, mac_offset, 0, 0 }, apdu[64];
    size_t n = full_command(0x5F, 0x02, data, sizeof data, enc_key.d, mac_key.d, ti.d, ctr, apdu);
    return apdu_record(apdu, n, SUCCESS);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_change_file_settings(RustBuffer response, RustCallStatus *status) {
    return reply_record(response);
}

/* GetFileSettings of file 02 in MAC mode. */
RustBuffer uniffi_EztoVerifyCore_fn_func_get_file_settings(RustBuffer ctr_buf, RustBuffer ti_buf, RustBuffer mac_key_buf, RustCallStatus *status) {
    Bytes ctr = take(ctr_buf), ti = take(ti_buf), mac_key = take(mac_key_buf);
    if (ctr.n != 2 || ti.n != 4 || mac_key.n != 16) return apdu_record(NULL, 0, INVALID_INPUT);
    uint8_t apdu[15] = { 0x90, 0xF5, 0x00, 0x00, 0x09, 0x02 };
    command_mac(mac_key.d, 0xF5, ctr.d, ti.d, apdu + 5, 1, apdu + 6);
    apdu[14] = 0;
    return apdu_record(apdu, sizeof apdu, SUCCESS);
}

RustBuffer uniffi_EztoVerifyCore_fn_func_validate_get_file_settings(RustBuffer response, RustCallStatus *status) {
    return reply_record(response);
}

/* ---- contract and checksums the Kotlin side checks on load ---- */

uint32_t ffi_EztoVerifyCore_uniffi_contract_version(void) { return 26; }

#define CHECKSUM(name, value) uint16_t uniffi_EztoVerifyCore_checksum_func_##name(void) { return value; }
CHECKSUM(authenticate_ev2_first_part1, 59594)
CHECKSUM(authenticate_ev2_first_part2, 32077)
CHECKSUM(change_file_settings, 45611)
CHECKSUM(change_master_key, 37171)
CHECKSUM(generate_key, 37004)
CHECKSUM(get_file_settings, 1326)
CHECKSUM(get_uid, 30666)
CHECKSUM(iso_select_file, 11340)
CHECKSUM(validate_authenticate_ev2_first_part1, 18559)
CHECKSUM(validate_authenticate_ev2_first_part2, 46721)
CHECKSUM(validate_change_file_settings, 62645)
CHECKSUM(validate_change_master_key, 40096)
CHECKSUM(validate_get_file_settings, 38190)
CHECKSUM(validate_get_uid, 41701)
CHECKSUM(validate_iso_select_file_response, 61073)
CHECKSUM(validate_write_ndef, 48817)
CHECKSUM(write_ndef, 65527)
