package it.upbit.onepassword;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifratura dei dati con una chiave ricavata dalla password (PBKDF2 e AES).
 * Il testo cifrato e' in Base64: sale, vettore iniziale e dati cifrati.
 */
public class Encrypter {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 65536;

    // Password dalla quale si ricava la chiave
    private final char[] password;

    /**
     * Costruttore
     * @param password Password dalla quale si ricava la chiave
     */
    public Encrypter(String password) {
        this.password = password.toCharArray();
    }

    /**
     * Cifra il testo
     * @param text Testo in chiaro
     * @return Testo cifrato in Base64
     * @throws Exception se la cifratura non riesce
     */
    public String encrypt(String text) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] data = getCipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(salt.length + iv.length + data.length).put(salt).put(iv).put(data).array());
    }

    /**
     * Decifra il testo
     * @param text Testo cifrato in Base64
     * @return Testo in chiaro
     * @throws BadPaddingException se la password e' errata
     * @throws Exception se il testo non e' decifrabile
     */
    public String decrypt(String text) throws BadPaddingException, Exception {
        byte[] raw = Base64.getDecoder().decode(text.trim());
        ByteBuffer buffer = ByteBuffer.wrap(raw);
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        buffer.get(salt).get(iv);
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new String(getCipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * Prepara il cifrario con la chiave ricavata dalla password e dal sale
     */
    private Cipher getCipher(int mode, byte[] salt, byte[] iv) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
