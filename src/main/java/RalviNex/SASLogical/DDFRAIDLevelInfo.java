package RalviNex.SASLogical;

/**
 * The RAID level of a logical drive as the DDF describes it: primary RAID level, secondary RAID
 * level and RAID level qualifier.
 */
public class DDFRAIDLevelInfo
{
    private byte prl;
    private byte srl;
    private byte rlq;

    /**
     * @param prl primary RAID level (0, 1, 5, 6, 17 = 1E)
     * @param srl secondary RAID level (0 none, 3 spanned)
     * @param rlq RAID level qualifier (3 for RAID 5 and 6)
     */
    public DDFRAIDLevelInfo(byte prl, byte srl, byte rlq)
    {
        this.prl = prl;
        this.srl = srl;
        this.rlq = rlq;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof DDFRAIDLevelInfo))
            return false;

        DDFRAIDLevelInfo other = (DDFRAIDLevelInfo)obj;
        // All three bytes take part, so two RAID 5 drives with different qualifiers are not equal.
        return prl == other.prl && srl == other.srl && rlq == other.rlq;
    }

    public int hashCode()
    {
        // Each byte takes its own 8 bits, so distinct triples give distinct hashes. For example,
        // prl 5, srl 0, rlq 3 gives 0x050003.
        return ((prl & 0xFF) << 16) | ((srl & 0xFF) << 8) | (rlq & 0xFF);
    }
}
