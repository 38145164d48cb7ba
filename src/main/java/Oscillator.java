/* Runs a phase counter back and forth and places the point at a random offset from its base position. */
public final class Oscillator
{
    /**
     * The differences targetX - originX and targetY - originY set the range of the random offset
     * from the base position.
     */
    int originX, originY, targetX, targetY, baseX, baseY;
    int x = 0, y = 0;
    byte speed, phase, phaseLimit;
    private boolean pingPong;
    private byte direction = 1;
    
    static int idleTicks = 0, lastTick = 0;
    /**
     * Must be set before any Oscillator is constructed, because the constructor calls
     * recalcOffsets, which uses it.
     */
    static GameEngine screen = null;

    /**
     * Positions are cut to 16 bits, and speed and the phase values to 8 bits, before they are
     * stored.
     */
    public Oscillator( int baseX, int baseY, int targetX, int targetY, int originX, int originY, int speed, int phase, int phaseLimit, boolean pingPong )
    {
        this.pingPong = pingPong;

        this.baseX = (short)baseX;
        this.baseY = (short)baseY;
        this.targetX = (short)targetX;

        this.targetY = (short)targetY;
        this.speed = (byte)speed;
        
        this.originX = (short)originX;
        this.originY = (short)originY;
        this.phase = (byte)phase;
        this.phaseLimit = (byte)phaseLimit;
        
        recalcOffsets();
    }


    /**
     * Moves the current point and the base together, so the random offset is kept.
     */
    public final void shift( final int sx, final int sy )
    {
        x += sx;
        this.baseX += sx;
        y += sy;
        this.baseY += sy;
    }
    
    
    public final void unshift( final int sx, final int sy )
    {
        x -= sx;
        this.baseX -= sx;
        y -= sy;
        this.baseY -= sy;
    }
    
    
    private final void recalcOffsets()
    {
        // The offset comes from screen.random over the target–origin span on each axis.
        x = this.baseX + screen.random( targetX - originX );
        y = this.baseY + screen.random( targetY - originY );
    }
    
    
    public final void step()
    {
        // In ping-pong mode, phase climbs to phaseLimit and falls back to 0, picking a new offset
        // there. Otherwise it bounces between 1 and phaseLimit - 2 and keeps the same offset.
        phase += direction;

        if( pingPong )
        {
            if( phase >= phaseLimit ) { direction = -1; }
            // a new offset is chosen each time the phase returns to zero
            if( phase <= 0 ) { recalcOffsets(); direction = 1; }
        }
        else
        {
            if( phase >= phaseLimit - 2 ) { direction = -1; }
            if( phase <= 1 ) { direction = 1; }
        }
    }
}
