/*
 * Encrypts and decrypts string values with a key derived from an internal passphrase. encrypt
 * always writes the v2 format: a "v2~" tag, the Base64 of a random 16-byte IV, then the Base64 of
 * the AES/CTR ciphertext, keyed by _v2Cipher through PBKDF2. decrypt reads that format or an older
 * v1 format, chosen by the "v2~" prefix, and isEncrypted tests a value by trying to decrypt it.
 */
package jaltenix.core.credential.utils;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.shiro.crypto.cipher.AesCipherService;
import org.apache.shiro.crypto.cipher.BlowfishCipherService;
import org.apache.shiro.crypto.cipher.OperationMode;
import org.apache.shiro.crypto.cipher.PaddingScheme;

public class PropertyEncryption
{
  static
  {
    CredentialKeyCertUtils.registerBouncyCastleProvider();
  }

  /**
   * Used by the no-argument constructor; the other constructor and setInternalKey only ever
   * replace it with a non-empty value.
   */
  private String mInternalKey = "flexDeploy";

  public PropertyEncryption()
  {
  }

  public PropertyEncryption(String pKey)
  {
    if (FlexCommonUtils.isEmpty(pKey))
    {
      throw new FlexMissingRequiredInputException("Internal Key");
    }

    mInternalKey = pKey;
  }

  public void setInternalKey(String pInternalKey)
  {
    if (FlexCommonUtils.isEmpty(pInternalKey))
    {
      throw new FlexMissingRequiredInputException("Internal Key");
    }

    mInternalKey = pInternalKey;
  }

  public String encrypt(String pValue)
  {
    try
    {
      // A fresh random IV per call stops two encryptions under the same derived key from reusing a
      // CTR keystream; the IV is carried in the output for decrypt to read back.
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);

      Cipher cipher = _v2Cipher(Cipher.ENCRYPT_MODE, iv);
      // CTR without padding keeps the ciphertext as long as the UTF-8 plaintext: "abc" gives 3
      // bytes and 4 Base64 characters, so the result is 3 + 24 + 4 = 31 characters. A null pValue
      // fails here and surfaces as FlexRuntimeException.
      byte[] finalVal = cipher.doFinal(pValue.getBytes(StandardCharsets.UTF_8));

      return "v2~" + Base64.getEncoder().encodeToString(iv) + Base64.getEncoder().encodeToString(finalVal);
    }
    catch (Exception e)
    {
      throw new FlexRuntimeException("encrypt failed", e);
    }
  }

  public Boolean isEncrypted(String pValue)
  {
    if (FlexCommonUtils.isEmpty(pValue))
    {
      return false;
    }

    try
    {
      // Any exception, such as a v1 length prefix that is not a number, gives false, and an
      // encrypted empty string also reports false.
      return FlexCommonUtils.isNotEmpty(decrypt(pValue));
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public String decrypt(String pEncryptedValue)
  {
    if (FlexCommonUtils.isEmpty(pEncryptedValue))
    {
      return null;
    }

    if (pEncryptedValue.startsWith("v2~"))
    {
      return decryptV2(pEncryptedValue);
    }

    return decryptV1(pEncryptedValue);
  }

  private String decryptV1(String pEncryptedValue)
  {
    if (FlexCommonUtils.isEmpty(pEncryptedValue))
    {
      return null;
    }

    BlowfishCipherService blowfishCipherService = new BlowfishCipherService();
    AesCipherService cipherService = new AesCipherService();

    cipherService.setMode(OperationMode.CBC);
    cipherService.setStreamingMode(OperationMode.CBC);
    cipherService.setPaddingScheme(PaddingScheme.PKCS5);

    // The optional "AES-256~" prefix selects a 256-bit key and is stripped before the length
    // digits are read; without it the key is 128 bits.
    if (pEncryptedValue.startsWith("AES-256~"))
    {
      cipherService.setKeySize(256);
      pEncryptedValue = pEncryptedValue.substring("AES-256~".length());
    }
    else
    {
      cipherService.setKeySize(128);
    }

    // Two-digit length, then the Blowfish-encrypted random key, then the AES-encrypted value
    int len = Integer.parseInt(pEncryptedValue.substring(0, 2));
    String randomKeyBase64 = pEncryptedValue.substring(2, 2 + len);
    String encryptedValueBase64 = pEncryptedValue.substring(2 + len);
    // With len 44, characters 2 to 45 hold the wrapped key and the value starts at index 46; the
    // key is Blowfish-decrypted with the passphrase bytes and then used as the AES key.
    byte[] randomKeyBytes = blowfishCipherService.decrypt(org.apache.shiro.lang.codec.Base64.decode(randomKeyBase64),
                                                          mInternalKey.getBytes())
                                                 .getClonedBytes();
    byte[] finalVal = cipherService.decrypt(org.apache.shiro.lang.codec.Base64.decode(encryptedValueBase64),
                                            randomKeyBytes).getClonedBytes();

    // Decoded with the platform default charset, whereas v2 uses UTF-8.
    return new String(finalVal);
  }

  private String decryptV2(String pEncryptedValue)
  {
    try
    {
      pEncryptedValue = pEncryptedValue.substring("v2~".length());

      // The first 24 characters are the Base64 of the 16-byte IV
      String ivBase64 = pEncryptedValue.substring(0, 24);
      // 16 bytes encode to 6 Base64 groups of 4 characters, 24 in all, so encrypt's concatenation
      // can be split at this fixed index.
      String encryptedBase64 = pEncryptedValue.substring(24);

      byte[] iv = Base64.getDecoder().decode(ivBase64);
      byte[] encryptedBytes = Base64.getDecoder().decode(encryptedBase64);

      Cipher cipher = _v2Cipher(Cipher.DECRYPT_MODE, iv);
      byte[] finalVal = cipher.doFinal(encryptedBytes);

      return new String(finalVal, StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      // Bad Base64 or a too-short input surfaces as FlexRuntimeException, while v1 errors
      // propagate unwrapped.
      throw new FlexRuntimeException("decrypt failed", e);
    }
  }

  private Cipher _v2Cipher(int pMode, byte[] pIV)
    throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
           InvalidAlgorithmParameterException, NoSuchProviderException
  {
    if (FlexCommonUtils.isEmpty(mInternalKey))
    {
      throw new FlexMissingRequiredInputException("Internal Key");
    }

    byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    SecretKeyFactory factory;

    try
    {
      // Falls back to the default provider on any exception, so key derivation still works without
      // "BC".
      factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "BC");
    }
    catch (Exception e)
    {
      factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
    }

    // Salt, iteration count and length are all constant, so the same passphrase always derives the
    // same 256-bit key, which lets any instance holding that passphrase decrypt the value.
    KeySpec spec = new PBEKeySpec(mInternalKey.toCharArray(), salt, 1024, 256);
    SecretKey key = factory.generateSecret(spec);
    SecretKey aesKey = new SecretKeySpec(key.getEncoded(), "AES");
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

    cipher.init(pMode, aesKey, new IvParameterSpec(pIV));

    return cipher;
  }
}
