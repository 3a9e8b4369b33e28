/*
 * Encrypts account passwords into storable Base64 text and turns that text back into the password
 * bytes. The constructor reads and checks the key from the Spring environment through
 * ApplicationContextProvider, so an instance can only be built once that provider holds a started
 * context. Both encodeBase64 and decodeFromBase64 use that one key, and a value decrypts only with
 * the key it was encrypted under.
 */
package com.zenvetia.worldcard.team.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.context.ApplicationContext;

/**
 * Reversible encryption of account passwords, stored as Base64 text. AES-GCM with a random
 * 12-byte IV per value; the stored text is Base64(IV || ciphertext and tag).
 * The key is the setting aes.key: Base64 of 16, 24 or 32 random bytes (AES-128/192/256). It is
 * read from the running application's environment, so the class works once the Spring context
 * has started. Changing the key makes every stored password unreadable.
 */
public class AesUtil {

    /** Property holding the Base64 AES key. */
    public static final String KEY_PROPERTY = "aes.key";

    /**
     * GCM authenticates as well as encrypts, so a changed stored value or a wrong key makes
     * decryption fail instead of returning wrong text.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * One shared generator; every encryption draws a fresh IV from it, because an IV must never be
     * reused under the same GCM key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public AesUtil() {
        // The key is read on every construction, so each new AesUtil sees the current aes.key and
        // throws IllegalStateException if the context has not started or the setting is invalid.
        this.key = new SecretKeySpec(readKey(), "AES");
    }

    /** Encrypts the text (UTF-8) and returns the Base64 form to store. */
    public String encodeBase64(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            // A new Cipher is made on each call because a Cipher holds state between init and
            // doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte password gives 21 bytes from doFinal (the text plus a 16-byte
            // tag), 33 bytes with the IV, and 44 Base64 characters.
            byte[] stored = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return Base64.getEncoder().encodeToString(stored);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Fail to encrypt the value.", ex);
        }
    }

    /**
     * Decrypts a value made by encodeBase64 and returns the UTF-8 bytes of the text. Null or empty
     * input gives an empty array.
     */
    public byte[] decodeFromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return new byte[0];
        }
        // Malformed Base64 throws IllegalArgumentException here, outside the
        // GeneralSecurityException wrapping below.
        byte[] stored = Base64.getDecoder().decode(base64);
        if (stored.length <= IV_LENGTH) {
            throw new IllegalStateException("The stored value is too short to be decrypted.");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 stored bytes are the IV; the rest, ciphertext with the tag at its end,
            // goes to doFinal, which throws if the tag does not match.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Fail to decrypt the value.", ex);
        }
    }

    private static byte[] readKey() {
        ApplicationContext context = ApplicationContextProvider.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("The application context is not started, " + KEY_PROPERTY + " cannot be read.");
        }
        String base64Key = context.getEnvironment().getProperty(KEY_PROPERTY);
        if (StringUtil.IsStringNullorEmpty(base64Key)) {
            throw new IllegalStateException("Setting " + KEY_PROPERTY + " is missing.");
        }
        // trim lets the setting carry surrounding spaces or a trailing newline.
        byte[] keyBytes = Base64.getDecoder().decode(base64Key.trim());
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            throw new IllegalStateException("Setting " + KEY_PROPERTY + " must be Base64 of 16, 24 or 32 bytes.");
        }
        return keyBytes;
    }
}
