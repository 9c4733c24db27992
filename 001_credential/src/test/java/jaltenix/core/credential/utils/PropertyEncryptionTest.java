/*
 * Round-trips a value through PropertyEncryption under the default key, under a key given to the
 * constructor, and under a key set later. It also decrypts values built in a legacy layout, and
 * checks that isEncrypted rejects plain and empty text and that an empty or null key is refused.
 */
package jaltenix.core.credential.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;

import java.nio.charset.StandardCharsets;

import org.apache.shiro.crypto.cipher.AesCipherService;
import org.apache.shiro.crypto.cipher.BlowfishCipherService;
import org.apache.shiro.crypto.cipher.OperationMode;
import org.apache.shiro.crypto.cipher.PaddingScheme;
import org.apache.shiro.lang.codec.Base64;
import org.junit.jupiter.api.Test;

class PropertyEncryptionTest
{
  @Test
  void encryptedValuesComeBackWithEachKey()
  {
    PropertyEncryption byDefault = new PropertyEncryption();
    assertEquals("s3cret", byDefault.decrypt(byDefault.encrypt("s3cret")));

    PropertyEncryption byConstructor = new PropertyEncryption("other");
    String encrypted = byConstructor.encrypt("s3cret");
    assertEquals("s3cret", byConstructor.decrypt(encrypted));
    assertTrue(byConstructor.isEncrypted(encrypted));

    // Once given the same key, the default instance decrypts what the "other" instance encrypted,
    // so the key alone decides whether a value decrypts.
    byDefault.setInternalKey("other");
    assertEquals("s3cret", byDefault.decrypt(encrypted));
  }

  @Test
  void legacyLayoutDecrypts()
  {
    // Covers the layout both without a prefix with a 128-bit key and with the "AES-256~" prefix
    // with a 256-bit key.
    assertEquals("legacy", new PropertyEncryption("other").decrypt(legacy("", 128, "legacy")));
    assertEquals("legacy256", new PropertyEncryption("other").decrypt(legacy("AES-256~", 256, "legacy256")));
  }

  /**
   * Builds the legacy text: the optional prefix, the length of the encrypted-key text as two
   * digits, that text, and then the Base64 of the value encrypted with AES in CBC mode with PKCS5
   * padding.
   */
  private static String legacy(String pPrefix, int pKeySize, String pValue)
  {
    AesCipherService aes = new AesCipherService();
    aes.setMode(OperationMode.CBC);
    aes.setPaddingScheme(PaddingScheme.PKCS5);
    aes.setKeySize(pKeySize);
    byte[] randomKey = aes.generateNewKey().getEncoded();
    // The random AES key is encrypted with Blowfish under the bytes of "other", the same key the
    // decrypting instance is given.
    String encryptedKey = new BlowfishCipherService().encrypt(randomKey, "other".getBytes()).toBase64();
    String encryptedValue = aes.encrypt(pValue.getBytes(StandardCharsets.UTF_8), randomKey).toBase64();
    // %02d pads the length to two digits, e.g. seven characters are written "07".
    return pPrefix + String.format("%02d", encryptedKey.length()) + encryptedKey + encryptedValue;
  }

  @Test
  void isEncryptedTellsPlainAndEmptyText()
  {
    assertFalse(new PropertyEncryption().isEncrypted("plain text"));
    assertFalse(new PropertyEncryption().isEncrypted(""));
    // Text that is valid Base64 must still be reported as not encrypted.
    assertFalse(new PropertyEncryption().isEncrypted(Base64.encodeToString("x".getBytes())));
  }

  @Test
  void emptyKeyIsRefused()
  {
    // An empty key in the constructor and a null key in the setter both throw
    // FlexMissingRequiredInputException.
    assertThrows(FlexMissingRequiredInputException.class, () -> new PropertyEncryption(""));
    assertThrows(FlexMissingRequiredInputException.class, () -> new PropertyEncryption().setInternalKey(null));
  }
}
