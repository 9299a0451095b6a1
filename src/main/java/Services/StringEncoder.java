package Services;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts text that was encrypted with AES under a key made from a password
 * (the first 16 bytes of its SHA-256 digest) and written as Base64.
 */
public class StringEncoder
{
    private SecretKeySpec key;

    public StringEncoder(String password) throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        // AES-128: only the first 16 of the 32 digest bytes form the key.
        key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public String decrypt(String cipherText) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Whitespace around the text is trimmed before Base64 decoding. A wrong key or damaged
        // text makes doFinal throw.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
    }
}
