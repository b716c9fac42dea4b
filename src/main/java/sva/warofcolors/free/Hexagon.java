/*
 * Stores one map field: its owning player and its army count. The army count reads as 0 while the
 * field has no owner, whatever was stored, and setPlayer reports whether ownership changed.
 */
package sva.warofcolors.free;

public class Hexagon {
    int iRelief;
    private int iPlayer; // 0: neobsazene pole, 1-7: hrac, 
    private int iArmiesCount; // pocet vojaku na danem poli
    
    public Hexagon(int iPlayer, int iArmiesCount) {
        this.iPlayer = iPlayer;
        this.iArmiesCount = iArmiesCount;
    }
    
    public int getPlayer()
    {
        return iPlayer;
    }
    
    public int getArmiesCount()
    {
        if (iPlayer != 0)
        {
            return iArmiesCount;
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Returns true only when the owner differs from before; e.g. setting 3 on a field already
     * owned by 3 returns false and leaves it as is.
     */
    public boolean setPlayer(int iPlayer)
    {
        boolean bNewPlayer;
        if (this.iPlayer != iPlayer)
        {
            this.iPlayer = iPlayer;
            bNewPlayer = true;
        }
        else
        {
            bNewPlayer = false; // hrac zustal stejny.
        }
        return bNewPlayer;
    }
    
    public boolean setArmiesCount(int iArmiesCount)
    {
        this.iArmiesCount = iArmiesCount;
        return true;
    }
    
    public boolean isPassable()
    {
        return (iPlayer != 0);        
    }
}
