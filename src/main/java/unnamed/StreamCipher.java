/*
 * AES-256-GCM for LAN frames under the session's 32-byte key: a frame is a 12-byte nonce, the
 * ciphertext and the 16-byte tag.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StreamCipher {
    public final SecretKeySpec key;
    public final SecureRandom random = new SecureRandom();

    public StreamCipher(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] decrypt(int length, byte[] frame) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, frame, 0, 12));
        return cipher.doFinal(frame, 12, length - 12);
    }

    public byte[] encrypt(byte[] packet) throws GeneralSecurityException {
        byte[] frame = new byte[packet.length + 28];
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        System.arraycopy(nonce, 0, frame, 0, 12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        cipher.doFinal(packet, 0, packet.length, frame, 12);
        return frame;
    }
}
