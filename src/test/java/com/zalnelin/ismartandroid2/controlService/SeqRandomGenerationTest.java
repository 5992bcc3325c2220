/*
 * Checks that the first head is 1, so its seqs run 0x0100 then 0x0101, and that 600 later heads
 * are never zero and come back as the seq's high byte.
 */
package com.zalnelin.ismartandroid2.controlService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SeqRandomGenerationTest {

    @Test
    public void seqCarriesItsHeadAndTheHeadIsNeverZero() {
        SeqRandomGeneration gen = new SeqRandomGeneration();
        byte head = gen.getSeqH();
        assertEquals(0x0100, gen.getSeq(head));
        assertEquals(0x0101, gen.getSeq(head));
        for (int i = 0; i < 600; i++) {
            byte h = gen.getSeqH();
            assertNotEquals(0, h);
            // CallbackManager finds the callback again by the seq's high byte.
            assertEquals(h & 0xFF, SeqRandomGeneration.getSeqHeadToDecimal(gen.getSeq(h)));
        }
    }
}
