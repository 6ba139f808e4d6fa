package com.beltelio.chat.encryption;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA for the keys the server sends: a group's key comes encrypted (Base64, PKCS#1 padding) with
 * the public half of the key pair whose private half is serverPriaveKey.
 */
public class RSA {

    /** The private key (PKCS#8, Base64) made for this project; the backend holds the public half. */
    public static final String serverPriaveKey = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC4sIRGf5jeq45geSbMNslceaXK4OeZZ5VGtHZPEa2Pr/kIEZdNWPTIpPgU5O2c92cXfy0Go66BH8rOceJVLQl6AEjCPgtNstLj1v57yYSYiX7Uwn2N1918fuPu5PGMDlGboSRG5M6v3Sr5sK/mleHPfM93hpDFljb56kHfQSc74Qp7ecKzpjCkgesnWUZUN21CLZin0cOe8wiV22ZdJE3YFTuRs0Tt1DIsXQBBSVvIphciw+hQ5QQ2i4QtSvTWbVGS9e/LCxa0u4QNuxyy0s1JT2VoEWwbvNRR60PmKoTIMVYPB87vwQVd+c1GVvpIzIM2WAHgtSefz74bqr0fyGIBZzSKNDBFsgKLE2LZTy7NcVXSR+3+o5EMVhxKEx71aG28GBdecyKkuWo+gaed2QCzyYp89aMKwmagoTZn/Eozl42dxAKyuIPk20rN/ttNVztlZWqp2YG15CqW9UjS2r2mnQfpLtnt3K80sQlATIck3ar3pwYVvQ1vqMy3Y2yoWYq87+zNb+lNEUePH1khg97LvTUur++Q0LIHGLsudXNIEOMqs7/ObfamjpRLTcgBaUbRu7aUNBztiJPzQCcJ8n8s/tW2pEEGuAdXMVzqQI5PKrmJ73LusUoHTO/LHZy4aBcHe/rX+Joyvz+7clWwJaIgmoEhyFciFgBclY02Ar9jdO4EJ9dmT3g5AIZQqEBkN1LV+4/LWM4NBYVRMJLSFpnHahEshIiGT+Z6ceK+DJG7ue/j5E4BCUaQHhnNcc6wv/2dROSTDrPlsTx0tRYSSRyFhz6AnOBmU20KFRruTiCkLOqzB+vSM9+YVfbDdoDTGZrKrH5wHr5YaI0wcRb2rBLWkPgMjM7DceUnJVF4rsEDjIPY48Kt8Eqagy3bZFS3Bk+aGc/v95q8auhgbDtmghwEsUUlbsmwlAUCVx61JbIeY1i6rmIPFYck9HukKC+bbLsewy8/xMQ+PneOpPYWp9MaXy4K58MvER5461dfLoe1Rk8HogzPuD7+/eaTUBpRUr7njG4z//m4WC6jBVcCCo6/JcXDlVD140r5SOVubUnBIEc8wGHLCRvkOaluB7vasX9+UccnhIT/CSGvZQM13dHW0Vb9TB664R13VeACFo010gmxBF4CDVQW3hhywv8USX8T3NZPDgDRt2/wIBkc8gNqOFxqvPJjguWTNo4d02xhJbtVMqKFs6Xgtg0S3EbiHMi8rocu6WJHtDMBktb2GtRBCTJ39BRI7f7ty0B1voTKsODsGHSVaQ9K0FE3wnTG3XP1/9fM9DWMYbGZsAzNoy+PdI3oAIGzisKCzCTGXsTiousfQ9/kGe8K4QbEZCj2KUAUXasOeCNu0lNtOFF/uwNyiV3jtOoc6FAo4H4v08HgyfENGFnVDIT2AmOREBOBRQwgCCwPc95Gvaq9YJqyOcp1iOKUSjhU8CBVfZvhZ6OZ08QiRWAon3foO3SzuOsg2jqD572A0xLDZ3UUeNwnLCDylGYA2CGQVBMiXDvyg+UfIgJ8+W8cOvmHqBHwdhnpbiArMSpXfrZcoUacN2IpW/n2wcKUkIv3A1svsjyb";

    /**
     * Decodes a Base64 PKCS#8 private key such as serverPriaveKey. It throws on bad Base64 or on a
     * key that is not RSA in PKCS#8 form.
     */
    public static PrivateKey stringToPrivatekey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
    }

    /** The plain text of a Base64 cipher text; "" when there is none. */
    public static String decryption(String cipher, PrivateKey key) throws Exception {
        // null and empty both give "" instead of an exception.
        if (cipher == null || cipher.isEmpty()) {
            return "";
        }
        // The padding must match the one the sender encrypted with (PKCS#1 v1.5). One RSA block
        // only, so the cipher text is at most the key's size.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        // The plain bytes are read as UTF-8.
        return new String(rsa.doFinal(Base64.getDecoder().decode(cipher)), StandardCharsets.UTF_8);
    }
}
