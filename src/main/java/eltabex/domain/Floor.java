/*
 * Models one building level as a vertical span. The slab runs down from the elevation by its
 * thickness, and the walls run up from the elevation by the wall height. Each setter fires
 * changedEvt only when the value really differs, except setBgImage, which always fires. A
 * background image is pinned to the floor's elevation when it is attached. intersects compares
 * spans with a small tolerance, and CompareLevel orders floors by elevation.
 */
package eltabex.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.BGImageXform;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

public class Floor extends NamedPyroObject {

    static final long serialVersionUID = 1L;

    /**
     * Also used by readObject for streams that carry no clip color.
     */
    public static final Color DEFAULT_COLOR = Color.BLUE;
    public static final double DEFAULT_THICKNESS = 0.2;
    public static final double DEFAULT_HEIGHT = 2.75;

    private UnitDouble  d_elevation;    // distance from 0
    private UnitDouble  d_slabThickness;
    private UnitDouble  d_wallHeight;   // distance from floor to higher floor (or ceiling)
    private ModelImage d_bgImage;
    private Color       d_clipColor;

    public Floor(String name) {
        this(
             name,
             new UnitDouble(0.0,SI.METER),
             new UnitDouble(DEFAULT_THICKNESS, SI.METER),
             new UnitDouble(DEFAULT_HEIGHT, SI.METER),
             null,DEFAULT_COLOR);
    }

    public Floor(
            String name,
            UnitDouble elevation,
            UnitDouble slabThickness,
            UnitDouble wallHeight,
            ModelImage bgImage,
            Color clipColor)
    {
        // The bg image is set last, through setBgImage, because that method reads d_elevation to
        // place the image.
        super(name);

        d_elevation = elevation;
        d_slabThickness = slabThickness;
        d_wallHeight = wallHeight;
        d_clipColor = clipColor;
        setBgImage(bgImage);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // files without a stored clip color get the default
        if(d_clipColor == null)
            d_clipColor = Floor.DEFAULT_COLOR;
    }

    // MODIFICATION METHODS
    public void setClipColor(Color color) {
        // The setters compare with the current value's equals, so the stored fields must be
        // non-null before they are called.
        if(d_clipColor.equals(color))
            return;
        d_clipColor = color;
        changedEvt();
    }

    public Color getClipColor() {
        return d_clipColor;
    }

    public void setElevation(UnitDouble elevation) {
        if(d_elevation.equals(elevation))
            return;
        d_elevation = elevation;
        changedEvt();
    }

    public UnitDouble getElevation() {
        return d_elevation;
    }

    public void setSlabThickness(UnitDouble thickness) {
        if(d_slabThickness.equals(thickness))
            return;
        d_slabThickness = thickness;
        changedEvt();
    }

    public UnitDouble getSlabThickness() {
        return d_slabThickness;
    }

    public void setWallHeight(UnitDouble height) {
        if(d_wallHeight.equals(height))
            return;
        d_wallHeight = height;
        changedEvt();
    }

    public UnitDouble getWallHeight() {
        return d_wallHeight;
    }

    public UnitDouble getCeilingLoc(){
        // Top of the span. Example with the defaults: 0 + 2.75 = 2.75 m.
        return d_elevation.add(d_wallHeight);
    }

    public UnitDouble getSlabBottom(){
        // Bottom of the span. Example with the defaults: 0 - 0.2 = -0.2 m.
        return d_elevation.sub(d_slabThickness);
    }

    public void setBgImage(ModelImage bgImage) {
        d_bgImage = bgImage;

        // make sure bg image is at elevation
        if(d_bgImage != null) {
            // Only the model anchor's z changes, to the elevation in meters. The anchor's x and y
            // and the other transform parts are copied from the existing transform. Changing the
            // elevation later does not move the image again.
            BGImageXform xform = d_bgImage.getLWTransform();
            xform = new BGImageXform(
                    xform.anchorImage,
                    new Point3d(xform.anchorModel.x,xform.anchorModel.y,d_elevation.getValue(SI.METER)),
                    xform.aImage,
                    xform.bImage,
                    xform.distABModel,
                    xform.abAngle);
            d_bgImage.setLWTransform(xform);
        }

        changedEvt();
    }

    public ModelImage getBgImage() {
        return d_bgImage;
    }

    /**
     * Every stored field takes part, including the clip color and the bg image, together with the
     * name check in super.equals.
     */
    public boolean equals(Object f2) {
        return (f2 == this)
            ||(   (f2 instanceof Floor)
                    && super.equals(f2)
                    && ((Floor)f2).d_elevation.equals(d_elevation)
                    && ((Floor)f2).d_slabThickness.equals(d_slabThickness)
                    && ((Floor)f2).d_wallHeight.equals(d_wallHeight)
                    && ((Floor)f2).d_clipColor.equals(d_clipColor)
                    && theUtil.equal(((Floor)f2).d_bgImage, d_bgImage));
    }

    /**
     * Tests if this floor's range from slab bottom to ceiling overlaps that of f2.
     * Two floors are allowed to touch without being considered to intersect.
     */
    public boolean intersects(Floor f2) {
        // Spans are compared in Geometry.LU units with a 1e-9 tolerance. Example: a default floor
        // spans -0.2 to 2.75, and one at elevation 2.95 with a 0.2 slab spans 2.75 to 5.7. They
        // touch at 2.75, which the contract above treats as no intersection.
        double b1 = getSlabBottom().getValue(Geometry.LU);
        double t1 = getCeilingLoc().getValue(Geometry.LU);
        double b2 = f2.getSlabBottom().getValue(Geometry.LU);
        double t2 = f2.getCeilingLoc().getValue(Geometry.LU);
        double eps = 1.0e-9;
        return (theUtil.lt(b2, t1, eps) && theUtil.gt(t2, b1, eps));
    }

    public static class CompareLevel implements Comparator<Floor> {
        public int compare(Floor o1, Floor o2) {
            // Sorts by elevation only, ascending. Slab thickness and wall height are ignored.
            return o1.d_elevation.compareTo(o2.d_elevation);
        }
    }
}
