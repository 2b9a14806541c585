/*
 * Decrypts byte arrays with AES under one built-in key, by default in ECB mode without padding,
 * and can return the result as a trimmed String. getDecryptedData calls getDecryptedBytesArray,
 * which takes its Cipher from getCipher; that Cipher is created once, kept in a field and reused
 * by every later call.
 */
package co.zenrevio.android.shared.application.database;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoModule {
	
	public final static String ALGORITHM_PKCS5_PADD = "AES/ECB/PKCS5Padding";
	public final static String ALGORITHM_NO_PADD = "AES/ECB/NoPadding";
	
	private String algorithm;
	
	public CryptoModule(){
		algorithm = ALGORITHM_NO_PADD;
	}
	
	public CryptoModule(String algorithm){
		this.algorithm = algorithm;
	}
	/**
	 * getBytes() uses the platform default charset, and AES accepts only 16, 24 or 32 key bytes.
	 */
	private final byte[] keyBytes = "REPLACE_WITH_32_BYTE_AES_KEY____".getBytes();
    private Cipher cipher = null;
    
    /**
     * The provider named "BC" must be registered, and the shared Cipher keeps the mode passed on
     * the first call.
     */
    private Cipher getCipher(int optMode)  {
    	if(cipher!=null){
    		return cipher;
    	}
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        try {
			cipher = Cipher.getInstance(algorithm, "BC");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
        try {
			cipher.init(optMode, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
        return cipher;
    }
    
    public byte[] getDecryptedBytesArray(byte[] input) {
    	Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        // getOutputSize is only an upper bound, so the bytes are copied down to ptLength, the
        // count written by update and doFinal together; with PKCS5 padding, 32 input bytes decrypt
        // to at most 31.
        byte[] plainText = new byte[cipher.getOutputSize(input.length)];
        int ptLength = 0;
        try {
			ptLength = cipher.update(input, 0, input.length, plainText, 0);
		} catch (ShortBufferException e) {
			e.printStackTrace();
		}
        try {
			ptLength += cipher.doFinal(plainText, ptLength);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (ShortBufferException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
        byte[] encodedData = new byte[ptLength];
        for (int i = 0; i < ptLength; i++) {
        	encodedData[i] = plainText[i];
		}
        return encodedData;
    }
    
    public String getDecryptedData(byte[] input){
    	// trim() drops leading and trailing chars up to U+0020, such as zero bytes left at the end
    	// of an unpadded block.
    	return (new String(getDecryptedBytesArray(input))).trim();
    }
    
}
