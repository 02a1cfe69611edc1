/*
 * AES helpers plus a reader for signed responses: decryptToJson verifies a JWT, pulls a ciphertext
 * from its claims and turns it into a JSONObject through decryptAes. Both AES methods derive the
 * key as the SHA-256 digest of a string, use CBC with PKCS5 padding and the same fixed 16-byte IV,
 * and exchange data as Base64, so encryptAes output decrypts with decryptAes given the same
 * secret.
 */
package com.rennovia.paymentsdk.Utils;

import android.util.Base64;
import android.util.Log;

import io.jsonwebtoken.Jwts;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CryptoUtils {

    /**
     * Returns null, after logging the message, when verification, decryption or JSON parsing
     * fails.
     */
    public static JSONObject decryptToJson(String responseString, String signature) {
        try {
            // The UTF-8 bytes of signature serve as the HMAC key; parseClaimsJws throws on a token
            // whose signature or format does not match.
            io.jsonwebtoken.Claims branches = (io.jsonwebtoken.Claims) Jwts.parser().setSigningKey(signature.getBytes("UTF-8")).parseClaimsJws(responseString).getBody();
            branches.size();
            // Claims are read by position in the map's iteration order, so the payload must keep
            // the ciphertext as its fourth value.
            Object[] array = branches.values().toArray();
            String iv = array[2].toString();
            String cipher;
            // the production payload is always chosen
            if ("PROD".equals("PROD")) {
                cipher = array[3].toString();
            } else {
                cipher = iv;
            }

            //decrypt
            String decRes = decryptAes("CLIENT_KEY_PLACEHOLDER", cipher);

            return new JSONObject(decRes);
        } catch (Exception ex) {
            Log.d("Exception e", "" + ex.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Returns the Base64 ciphertext of the UTF-8 bytes of strToEncrypt; padding rounds up to whole
     * 16-byte blocks, so a 20-byte input yields 32 bytes, or 44 Base64 characters.
     */
    public static String encryptAes(String strToEncrypt, String secret) {
        String encryptedData = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            secret.getBytes("utf-8");
            // SHA-256 always yields 32 bytes, giving an AES-256 key from a secret of any length.
            byte[] key = sha.digest(secret.getBytes("utf-8"));
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));
            // Base64.DEFAULT wraps long output and ends with a newline; only that final newline is
            // removed below.
            encryptedData = Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes("utf-8")), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {

        } catch (IllegalBlockSizeException e) {

        } catch (InvalidKeyException e) {

        } catch (BadPaddingException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidAlgorithmParameterException e) {
        }

        if (encryptedData.endsWith("\n")) {
            encryptedData = encryptedData.substring(0, encryptedData.length() - 1);
        }

        return encryptedData;
    }

    /**
     * Reverses encryptAes with the same key derivation and IV and passes every crypto failure to
     * the caller; a wrong key usually shows up as BadPaddingException.
     */
    public static String decryptAes(String decrKey, String decData) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = sha.digest(decrKey.getBytes("utf-8"));
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));
        byte[] plainText = cipher.doFinal(Base64.decode(decData, Base64.DEFAULT));
        // new String without a charset uses the platform default, which is UTF-8 on Android.
        String aCounter = new String(plainText);
        return aCounter;
    }
}
