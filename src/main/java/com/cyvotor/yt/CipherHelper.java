package com.cyvotor.yt;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
    private static CipherHelper instance = null;
    private final String ivString = "YOUR_AES_IV_HERE";
    private final String keyString = "YOUR_AES_KEY_HERE";
    private final IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes());
    private final SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(), "AES");
    private Cipher cipher;

    public CipherHelper() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static CipherHelper getInstance() {
        if (instance == null)
            instance = new CipherHelper();
        return instance;
    }

    public String decrypt(String encrypted) {
        String decrypted = "";
        try {
            decrypted = new String(decryptBytes(encrypted));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return decrypted;
    }

    private byte[] decryptBytes(String crypt) throws Exception {
        byte[] decr;
        if ((crypt == null) || (crypt.length() == 0))
            throw new Exception();
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decr = cipher.doFinal(hexToBytes(crypt));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        return decr;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] binary = null;
        if ((hex != null) && (hex.length() >= 2)) {
            binary = new byte[hex.length() / 2];
            int i = 0;
            int j = 0;
            for (; i < binary.length; j += 2) {
                binary[i] = ((byte) Integer.parseInt(hex.substring(j, j + 2), 16));
                i++;
            }
        }

        return binary;
    }
}
