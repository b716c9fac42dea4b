/*
 * Holds a grid of Hexagon fields indexed [x][y] in rows, where odd rows sit half a field right of
 * even rows. It answers bounds-checked lookups, neighbour tests, hexagon step distances and
 * per-player totals of fields and armies. getWinner recounts the non-empty fields into
 * iFieldsCount, so getFieldsCount returns the value from the latest getWinner call and 0 before
 * any. iPlayersCount is not set in this class; at its default of 0, getWinner returns -1.
 */
package sva.warofcolors.free;

public class HexagonMap {
    /**
     * The main constructor puts a fresh empty Hexagon (player 0, 0 armies) in every cell, so
     * getHex within bounds returns a field unless setHex replaced it.
     */
    Hexagon[][] hexMap;
    int iPlayersCount;
    private int iFieldsCount = 0;
    private int iMaxX;
    private int iMaxY;
    
    public HexagonMap(int iFieldsX, int iFieldsY)
    {
        iMaxX = iFieldsX;
        iMaxY = iFieldsY;
        hexMap = new Hexagon[iFieldsX][iFieldsY];
        for (int y = 0; y < iFieldsY; y++)
        {
            for (int x = 0; x < iFieldsX; x++)
            {
                hexMap[x][y] = new Hexagon(0, 0);
            }
        }
    }
    
    public HexagonMap(int iFieldsX, int iFieldsY, String sMap)
    {
            hexMap = new Hexagon[iFieldsX][iFieldsY];
    }
    
    public int getMaxX()
    {
        return iMaxX;
    }
    
    public int getMaxY()
    {
        return iMaxY;
    }
    
    public int getFieldsCount()
    {
        return iFieldsCount;
    }

    /**
     * Returns null outside 0..iMaxX-1 and 0..iMaxY-1, so callers can probe around a field without
     * a range check first.
     */
    public Hexagon getHex(int x, int y)
    {
        if ((x >= 0) && (x < iMaxX) && (y >= 0) && (y < iMaxY))
        {
            return hexMap[x][y];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * No bounds check here, unlike getHex: an out-of-range x or y throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setHex(int x, int y, Hexagon hex)
    {
        hexMap[x][y] = hex;
    }
    
    /**
     * Even rows reach the rows above and below at columns x-1 and x, odd rows at x and x+1. Bounds
     * are not checked, and a field is not its own neighbour. Example: from (2,1), an odd row,
     * (3,0) is a neighbour but (1,0) is not.
     */
    public boolean isNeighbor(int x1, int y1, int x2, int y2)
    {
        boolean bNeighbor = false;
        
        if ((y1%2) == 0)
        {   
            if (((x1 == x2) && (y2 == (y1-1))) 
                || ((x2 == (x1+1)) && (y2 == y1 )) 
                || ((x2 == x1) && (y2 == (y1+1)))
                || ((x2 == (x1-1)) && (y2 == (y1+1)))
                || ((x2 == (x1-1)) && (y2 == y1 )) 
                || ((x2 == (x1-1)) && (y2 == (y1-1))))
            {
                bNeighbor = true;
            }
        }
        else // lichy radek
        {
            if (((x1 == x2) && (y2 == (y1-1))) 
                || ((x2 == (x1+1)) && (y2 == (y1-1)))
                || ((x2 == (x1+1)) && (y2 == y1 ))
                || ((x2 == (x1+1)) && (y2 == (y1+1)))
                || ((x2 == x1) && (y2 == (y1+1)))
                || ((x2 == (x1-1)) && (y2 == y1 )))
            {
                bNeighbor = true;
            }
        }
        return bNeighbor;
    }
    
    /**
     * Counts cells whose owner equals iPlayer; passing 0 counts the empty cells.
     */
    public int getHexsPlayer(int iPlayer)
    {
        int iHexsCount = 0;
        for (int y = 0; y < iMaxY; y++)
        {
            for (int x = 0; x < iMaxX; x++)
            {
                if (hexMap[x][y].getPlayer() == iPlayer)
                {
                    iHexsCount++;
                }
            }
        }
        return iHexsCount;
    }
    
    /**
     * Sums the armies on iPlayer's cells; for player 0 the sum is 0, because Hexagon reports 0
     * armies on empty fields.
     */
    public int getArmiesCount(int iPlayer)
    {
        int iArmies = 0;
        for (int y = 0; y < iMaxY; y++)
        {
            for (int x = 0; x < iMaxX; x++)
            {
                if (hexMap[x][y].getPlayer() == iPlayer)
                {
                    iArmies += hexMap[x][y].getArmiesCount();
                }
            }
        }
        return iArmies;
    }
    /**
     * Scales Math.random's [0,1) onto [min,max); e.g. min 2, max 5 and a draw of 0.5 give 3.5.
     */
    public float getRandom(float min, float max) {
        return (max-min) * (float) Math.random() + min;
    }

    /**
     * Steps between fields on the offset grid. On a diagonal, sc steps can each cover a row and a
     * column together, so they are subtracted from the plain sum, but no more of them than there
     * are columns to cover. Example: (0,0) to (1,2) gives 1+2 = 3, both rows are even, sc = 1, so
     * the result is 2.
     */
    public int distance(int x1, int y1, int x2, int y2)
    {
        int iDistance;
        int sc = 0;
        
        if (x1 == x2)
        {
            iDistance = Math.abs(y2-y1);
        }
        else if (y1 == y2)
        {
            iDistance = Math.abs(x2-x1);
        }
        else
        {
            iDistance = Math.abs(x2-x1)+Math.abs(y2-y1);
            // Moving right, a start on an odd row, which sits further right, can make its first
            // row change a diagonal: (0,1) to (1,0) gives sum 2 and sc = (1+1)/2 = 1, so 1 step,
            // while even (0,0) to (1,1) gets sc = 0 and 2 steps.
            if (x2 > x1)
            {
                if ((y1%2) == 0 && (y2%2) == 0)
                {
                    sc = Math.abs(y2-y1) / 2;
                }
                if ((y1%2) != 0 && (y2%2) != 0)
                {
                    sc = Math.abs(y2-y1) / 2;
                }
                if (((y1%2) == 0 && (y2%2) != 0) || ((y1%2) != 0 && (y2%2) == 0) )
                {
                    sc = (Math.abs(y2-y1) + (y1%2)) / 2;
                }

            }
            else
            {
                // Moving left, the even-row start gains instead: (1,0) to (0,1) gives sc =
                // (1+1-0)/2 = 1, so 1 step.
                if ((y1%2) == 0 && (y2%2) == 0)
                {
                    sc = Math.abs(y2-y1) / 2;
                }
                if ((y1%2) != 0 && (y2%2) != 0)
                {
                    sc = Math.abs(y2-y1) / 2;
                }
                if (((y1%2) == 0 && (y2%2) != 0) || ((y1%2) != 0 && (y2%2) == 0) )
                {
                    sc = (Math.abs(y2-y1) + 1 - (y1%2)) / 2;
                }
            }
            
            // Each diagonal step also uses a column, so sc is capped by the column gap: (0,0) to
            // (1,4) has sum 5 and sc 2, capped to 1, giving 4.
            iDistance -= Math.min(sc, Math.abs(x2-x1));
        }
        return iDistance;
    }
    
    /**
     * Player i wins when their fields plus those of player iPlayersCount+1 make up iFieldsCount,
     * all fields that are not empty. Players are checked in order from 1 and the first match is
     * returned. Returns -1 when nobody qualifies.
     */
    public int getWinner()
    {
        int iWinner = -1;
        // Empty cells are left out of the total; e.g. an 8x7 map with 6 empty cells gives 50.
        iFieldsCount = iMaxX * iMaxY - getHexsPlayer(0);
        int iNeutralHexs = getHexsPlayer(iPlayersCount+1);
        for (int i = 1; i <= iPlayersCount; i++)
        {
            int iHexsPerPlayer = getHexsPlayer(i);
            if ((iNeutralHexs+iHexsPerPlayer) == iFieldsCount)
            {
                iWinner = i;
                break;
            }
        }
        return iWinner;
    }
}
