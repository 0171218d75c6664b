package com.prirodor.play;

import static com.prirodor.play.StartTest.BINARY_ID;
import static com.prirodor.play.StartTest.resolve;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptRequestTest {
    @Test
    public void encryptSendsMetadataAndDataUnderTheBinaryIdKey() throws Exception {
        StartTest.start();
        EncryptRequestModule module = StartTest.context().getNativeModule(EncryptRequestModule.class);
        String sealed = (String) resolve(promise -> module.encrypt("a\nb", promise));
        assertNotEquals(sealed, resolve(promise -> module.encrypt("a\nb", promise)));

        byte[] bytes = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("ChaCha20");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(BINARY_ID), "ChaCha20"),
                new ChaCha20ParameterSpec(Arrays.copyOf(bytes, 12), 1));
        String text = new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("os=andoird\njava.VERSION.BASE_OS="));
        for (String line : new String[] {"\njava.VERSION.SDK_INT=35\n", "\njava.SUPPORTED_ABIS=",
                "\njava.INSTALL_SOURCE=", "\njava.SIG."}) {
            assertTrue(line, text.contains(line));
        }
        assertTrue(text, text.endsWith("\ndata=a\\nb\n"));
    }
}
