// Stand-in for thunderheadeng.geometry.AABoxf (the maker's geometry library): called members only.
package thunderheadeng.geometry;

import java.io.Serializable;

/** Axis-aligned box in floats (display and picking trees). */
public class AABoxf implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final float minX, minY, minZ, maxX, maxY, maxZ;

    public AABoxf(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public AABoxf(AABox b)
    {
        this((float)b.getMinX(), (float)b.getMinY(), (float)b.getMinZ(), (float)b.getMaxX(), (float)b.getMaxY(),
            (float)b.getMaxZ());
    }

    public AABox toAABox()
    {
        return new AABox(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
