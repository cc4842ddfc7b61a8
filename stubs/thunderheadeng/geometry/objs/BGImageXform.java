// Stand-in for thunderheadeng.geometry.objs.BGImageXform (the maker's geometry library): called members only.
package thunderheadeng.geometry.objs;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Placement of a background image: image point {@code anchorImage} lies at model point {@code anchorModel};
 * image points {@code aImage} and {@code bImage} are {@code distABModel} apart in the model, and the line
 * from A to B makes the angle {@code abAngle} (radians) with the model's x axis.
 */
public class BGImageXform implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final Point2d anchorImage;
    public final Point3d anchorModel;
    public final Point2d aImage, bImage;
    public final double distABModel, abAngle;

    public BGImageXform(Point2d anchorImage, Point3d anchorModel, Point2d aImage, Point2d bImage, double distABModel,
        double abAngle)
    {
        this.anchorImage = anchorImage;
        this.anchorModel = anchorModel;
        this.aImage = aImage;
        this.bImage = bImage;
        this.distABModel = distABModel;
        this.abAngle = abAngle;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BGImageXform x && Objects.equals(anchorImage, x.anchorImage)
            && Objects.equals(anchorModel, x.anchorModel) && Objects.equals(aImage, x.aImage)
            && Objects.equals(bImage, x.bImage) && distABModel == x.distABModel && abAngle == x.abAngle;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(anchorImage, anchorModel, aImage, bImage, distABModel, abAngle);
    }
}
