/* Runs a phase counter back and forth and places the point at a random offset from its base position. */
public final class Oscillator
{
    int originX, originY, targetX, targetY, terrainX, terrainY;
    int x = 0, y = 0;
    byte speed, phase, phaseLimit;
    private boolean pingPong;
    private byte direction = 1;
    
    static int idleTicks = 0, lastTick = 0;
    static GameEngine screen = null;

    /**
     * Values pass through short and byte, so they are cut to 16 and 8 bits.
     */
    public Oscillator( int xx, int yy, int xxz, int yyz, int ooZ, int oo, int s, int ml, int p, boolean pp )
    {
        this.pingPong = pp;

        this.terrainX = (short)xx;
        this.terrainY = (short)yy;
        this.targetX = (short)xxz;

        this.targetY = (short)yyz;
        this.speed = (byte)s;
        
        this.originX = (short)ooZ;
        this.originY = (short)oo;
        this.phase = (byte)ml;
        this.phaseLimit = (byte)p;
        
        recalcOffsets();
    }


    /**
     * The point and its base move together, so the random offset is kept.
     */
    public final void shift( final int sx, final int sy )
    {
        x += sx;
        this.terrainX += sx;
        y += sy;
        this.terrainY += sy;
    }
    
    
    public final void unshift( final int sx, final int sy )
    {
        x -= sx;
        this.terrainX -= sx;
        y -= sy;
        this.terrainY -= sy;
    }
    
    
    private final void recalcOffsets()
    {
        // screen must be set before any Oscillator is built.
        x = this.terrainX + screen.random( targetX - originX );
        y = this.terrainY + screen.random( targetY - originY );
    }
    
    
    public final void step()
    {
        phase += direction;

        if( pingPong )
        {
            // The phase runs from 0 to phaseLimit and back again, and a new offset is picked on
            // each return.
            if( phase >= phaseLimit ) { direction = -1; }
            // a new offset is chosen each time the phase returns to zero
            if( phase <= 0 ) { recalcOffsets(); direction = 1; }
        }
        else
        {
            // Without pingPong the phase bounces between 1 and phaseLimit - 2 and keeps its
            // offset.
            if( phase >= phaseLimit - 2 ) { direction = -1; }
            if( phase <= 1 ) { direction = 1; }
        }
    }
}
