package com.zenvetia.worldcard.team.Utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** One call through each JNI wrapper into its library on java.library.path (stubs/native/build here). */
public class NativeLibrariesTest {

    @Test
    public void addressConverterJoinsTheParts() {
        assertEquals("1 Main St, Springfield, 12345, USA",
                new WorldcardAddressJNI().GetGoogleAddress("1 Main St", "Springfield", null, "12345", "USA"));
    }

    @Test
    public void encoderFillsTheOutputBufferAsRegistryServiceUsesIt() {
        byte[] in = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[2 * in.length + 10];
        int written = new EasyEncoderJNI().UrlEasyEncodeEx_Bin(in, in.length, out);
        assertEquals(2 * in.length, written);
        byte[] outWin = new byte[2 * in.length + 10];
        assertEquals(written, EasyEncoderJNI.UrlEasyEncodeEx_Bin_win(in, in.length, outWin));
    }
}
