/*
 * Tests the external launch path: a launcher sends a signature to the Authenticate plug-in and
 * gets a pass key only once the signature file has been written. The file holds the signature
 * AES-encrypted and Base64-encoded. The console then logs in through validatePassKey, which
 * accepts a key a single time. The file is deleted and the kernel destroyed after each test, so
 * the next run starts without a key again.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.*;

import KernelExceptions.VKOperationFailedException;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.File;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An external launcher gets a pass key from the Authenticate plug-in and the console logs in with it. */
class ExternalLaunchTest
{
    private static final File SIGNATURE_FILE = new File("paosjhqahd.ashqk");
    private static final String SIGNATURE = "trusted launcher";

    @BeforeAll
    static void startFramework() throws Exception
    {
        FrameworkFixture.start();
    }

    @AfterEach
    void cleanUp() throws Exception
    {
        SIGNATURE_FILE.delete();
        RalviNex.getInstance("127.0.0.1").destroyKernel();
    }

    /** Asks the Authenticate plug-in for a pass key (request 2); null when it refuses */
    private static String passKey(SASServer server) throws Exception
    {
        String authWWN = null;
        for (PluginInfo plugin : server.getPluginList())
            if (plugin.getMajorGroup() == 0 && plugin.getMinorGroup() == 1)
                authWWN = plugin.getWWN();
        // The request holds code 2 at bytes 0 to 3 and the signature length at 4 to 7, followed by
        // the signature; SIGNATURE is ASCII, so its char length equals its byte length.
        byte request[] = new byte[8 + SIGNATURE.length()];
        NetworkToJavaConverter.intToByteArray(2, request, 0);
        NetworkToJavaConverter.intToByteArray(SIGNATURE.length(), request, 4);
        System.arraycopy(SIGNATURE.getBytes(), 0, request, 8, SIGNATURE.length());
        NetworkDataPacket packet = new NetworkDataPacket(request);
        // A non-zero result means refusal. On success the reply comes back in the same packet,
        // with the key length at bytes 0 to 3 and the key from byte 4.
        if (server.processCommand(authWWN, packet, 2) != 0)
            return null;
        byte reply[] = packet.getDataBuffer();
        return new String(reply, 4, NetworkToJavaConverter.byteArrayToInt(reply, 0));
    }

    private static void writeSignatureFile() throws Exception
    {
        // The AES key is the first 16 bytes of a SHA-256 digest, so AES-128 is used; the Base64
        // ciphertext is written as a single line.
        byte digest[] = MessageDigest.getInstance("SHA-256").digest("mso5fjq".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
        try (PrintWriter out = new PrintWriter(SIGNATURE_FILE))
        {
            out.println(Base64.getEncoder().encodeToString(cipher.doFinal(SIGNATURE.getBytes("UTF-8"))));
        }
    }

    @Test
    void passKeyLogsInOnce() throws Exception
    {
        SASServer server = RalviNex.getInstance("127.0.0.1").queryServerList()[0];
        // Without the signature file the plug-in refuses, so no key is returned.
        assertNull(passKey(server));
        writeSignatureFile();
        String key = passKey(server);
        assertNotNull(key);
        assertTrue(key.length() > 20, key);   // over 100 random bits: not to be guessed in its five minutes

        server.validatePassKey(key, SASServer.FULL_ACCESS);
        assertTrue(server.isLoggedin());
        // A second use of the same key fails with the same code as an unknown key.
        VKOperationFailedException used = assertThrows(VKOperationFailedException.class,
            () -> server.validatePassKey(key, SASServer.FULL_ACCESS));
        assertEquals(4122, used.GetErrorCode());
        assertEquals(4122, assertThrows(VKOperationFailedException.class,
            () -> server.validatePassKey("unknown", SASServer.VIEW_ONLY_ACCESS)).GetErrorCode());
    }
}
