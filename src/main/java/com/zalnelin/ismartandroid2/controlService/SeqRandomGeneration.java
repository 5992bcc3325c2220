/*
 * Generates 16-bit sequence numbers from a high byte that getSeqH advances on each call and a low
 * byte that getSeq advances on each call. onDestroy resets both counters.
 */
package com.zalnelin.ismartandroid2.controlService;

public class SeqRandomGeneration {
	   private byte seqH = 1;
	    private byte seqL = 0;
	 
	    protected final static int SEQ_GATEWAY_CHECK = 0x0001;
	 
	    SeqRandomGeneration() {}
	    
	    public byte getSeqH() {
	    	if(this.seqH==0)
	    	{
	    		this.seqH=1;
	    	}
	        // The byte post-increment wraps 127 to -128 and later reaches 0, which the check turns
	        // back into 1, so 0 is never returned.
	        return this.seqH++;
	    }
	 
	    /**
	     * 得到一个2字节的序列号
	     *
	     * @param seqH 高字节
	     * @return 2字节的序列号
	     */
	    public int getSeq(byte seqH) {
	        // Example: seqH 2 and seqL 5 give 0x0205 = 517. A negative seqH sign-extends, and the
	        // 0xFFFF mask keeps 16 bits.
	        int num = seqH << 8 | (seqL & 0xFF);
	        this.seqL++;
	        return getSeqToDecimal(0xFFFF & num);
	    }
	 
	    /**
	     * 将2个字节的序列号转换成十进制数
	     *
	     * @param seq 2字节的序列号
	     * @return 十进制数
	     */
	    public static int getSeqToDecimal(int seq) {
	        return Integer.valueOf(Integer.toHexString(seq), 16);
	    }
	 
	    /**
	     * 通过一个序列号获取序列号的高字节
	     *
	     * @param seq 序列号
	     * @return 高字节
	     */
	    public static int getSeqHeadToDecimal(int seq) {
	        return seq>>8;
	    }
	 
	    public void onDestroy() {
	        this.seqH = 1;
	        this.seqL = 0;
	    }

}
