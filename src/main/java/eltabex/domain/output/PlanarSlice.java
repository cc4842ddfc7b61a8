/*
 * An output slice lying on a plane perpendicular to the X, Y or Z axis, stored as an axis code and
 * a location in length units. A slice can be built from a SliceGeom, or from any PlanarSurface,
 * which convert snaps to the nearest axis. getSliceGeom turns the stored plane into a SliceGeom
 * with one rectangle for each grid the plane crosses. A transform or a handle drag produces a new
 * SliceGeom, and setGeom copies its plane and location back and fires a change event. The name is
 * derived from the axis, location and quantity, so renaming is not supported.
 */
package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.quantity.IQuantity;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.APlaneHandle;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IDOF;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPointOptimizer;
import thunderheadeng.geometry.objs.PlanarSurface;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;
import thunderheadeng.util.Pair;

/**
 * I represent an output slice that one would request of a simulation.
 * My slice geometry is to be X, Y, or Z aligned, thus the name PlanarSlice.
 */
public class PlanarSlice extends Slice implements INamed {
	static final long serialVersionUID = 1;
	
	/**
	 * The axis codes equal the axis indices 0, 1 and 2, so results of getClosestAxis and the byte
	 * passed to AARectangle line up with them directly.
	 */
	public static final int X = 0, Y = 1, Z = 2;
		
	private int d_plane;
	private UnitDouble d_location;
	
	public PlanarSlice(int plane, UnitDouble location, IQuantity measurement,
			boolean includeFlowVector, boolean cellCentered) {
		super(measurement, includeFlowVector, cellCentered);
		d_plane = plane;
		d_location = location;
	}
	
	public PlanarSlice(SliceGeom geom, IQuantity quantity,
		boolean includeFlowVector, boolean cellCentered)
	{
		// Only the axis and location are taken from the geometry; its grids are not kept, because
		// getSliceGeom looks them up again.
		this(geom.plane, new UnitDouble(geom.loc, Geometry.LU), quantity,
			includeFlowVector, cellCentered);
	}
	
	/**
	 * <p>Create a slice from a {@link PlanarSurface}, aligned with the axis
	 * closest to the surface's normal.</p>
	 * @param geom {@link PlanarSurface} giving the plane of the slice
	 * @param quantity measured quantity
	 * @param includeFlowVector whether flow vectors are included
	 * @param cellCentered whether the slice is cell centered
	 */
	public PlanarSlice(PlanarSurface geom, IQuantity quantity,
			boolean includeFlowVector, boolean cellCentered)
	{
		super(quantity, includeFlowVector, cellCentered);
		Pair<Integer, UnitDouble> plane = convert(geom.plane);
		d_plane = plane.v1;
		d_location = plane.v2;
	}
	
	/**
	 * Enumeration constant describing alignment of this PlanarSlice.
	 */
	public int getPlane() { return d_plane; }
	
	/**
	 * Location along the plane's axis at which this PlanarSlice lies.
	 */
	public UnitDouble getLocation() { return d_location; }
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof PlanarSlice) {
			PlanarSlice rec = (PlanarSlice) obj;
			return super.equals(rec) && d_plane == rec.d_plane &&
					d_location.equals(rec.d_location);
		} else {
			return false;
		}
	}
	
	@Override
	public AABox getBounds() {
		// The box is unbounded on all six sides because the slice has no extent of its own: it
		// spans every grid its plane cuts.
		return new AABox(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	}
	
	private static Pair<Integer, UnitDouble> convert(Plane3d plane)
	{
		Vector3d normal = plane.getNormal();
		int axis = Util3D.getClosestAxis(normal), saxis;
		Vector3d adir;
		
		switch (axis) {
		case 0:
			adir = GeomConstants.VEC3D_XPOS;
			saxis = X;
			break;
		case 1:
			adir = GeomConstants.VEC3D_YPOS;
			saxis = Y;
			break;
		default:
			adir = GeomConstants.VEC3D_ZPOS;
			saxis = Z;
			break;
		}
		
		// For the plane n·p + w = 0, the axis position is -w when the normal points along the
		// positive axis, and w when it points the other way. For example, normal (1,0,0) with w =
		// -3 gives x = 3, and normal (-1,0,0) with w = 3 also gives 3.
		double val = adir.dot(normal) < 0 ? plane.w : -plane.w;
		
		return new Pair<>(saxis, new UnitDouble(val, Geometry.LU));
	}
	
	/**
	 * <p>Geometry of an axis-aligned slice: one rectangle for each
	 * {@link Grid} the plane crosses. The grids are kept so the geometry can
	 * be rebuilt when it is transformed or moved.</p>
	 */
	public static class SliceGeom extends GeomGroup {
		private static final long serialVersionUID = -4738852155242983374L;
		
		public final Collection<? extends Grid> grids;
		public final int plane;
		public final double loc;
		
		public SliceGeom(int plane, double loc,
			Collection<? extends Grid> grids)
		{
			this(getQuads(plane, loc, grids), plane, loc, grids);
		}

		private SliceGeom(List<? extends IGeom> quads, int plane, double loc,
            Collection<? extends Grid> grids)
        {
            super(quads);
            
            this.plane = plane;
            this.loc = loc;
            this.grids = grids;
        }

            
		/*
		 * rectangles where the plane crosses the bounds of each grid
		 */
		private static List<AARectangle> getQuads(int plane, double loc,
			Collection<? extends Grid> grids)
		{
		    List<AARectangle> quads = new ArrayList<>();

			for ( Grid g : grids ) {
				// The bounds tests are inclusive. A plane lying exactly on a grid face still gets
				// a rectangle, and a plane on a face shared by two grids gets one rectangle for
				// each. For example, a Z slice at 2 through a grid spanning z 0..3 yields a
				// rectangle covering that grid's full X and Y extent. If the plane crosses no
				// grid, the list is empty.
				AABox bounds = g.getGeom().getBoundingBox(new AABox());
				
				switch (plane) {
				case X:
					if ( bounds.getMinX() <= loc && loc <= bounds.getMaxX()) {
						quads.add( new AARectangle( (byte) X, loc,
							bounds.getMinY(), bounds.getMinZ(),
							bounds.getMaxY(), bounds.getMaxZ(), false ) );
					}
					break;
				case Y:
					if ( bounds.getMinY() <= loc && loc <= bounds.getMaxY()) {
						quads.add( new AARectangle( (byte) Y, loc,
							bounds.getMinX(), bounds.getMinZ(),
							bounds.getMaxX(), bounds.getMaxZ(), false ) );
					}
					break;
				case Z:
					if ( bounds.getMinZ() <= loc && loc <= bounds.getMaxZ()) {
						quads.add( new AARectangle( (byte) Z, loc,
							bounds.getMinX(), bounds.getMinY(),
							bounds.getMaxX(), bounds.getMaxY(), false ) );
					}
					break;
				}
			}
			
			return quads;
		}
		
		@Override
		public GeomGroup optimize(IPointOptimizer pool) {
			GeomGroup optimized = super.optimize(pool);
			// Rewrapping the optimized children keeps the plane, location and grids that
			// transform, the handle and setGeom depend on; returning a plain GeomGroup would lose
			// them.
			return (optimized == this) ? this :
				new SliceGeom(optimized.children, plane, loc, grids);
		}

		public IDOF getDOF() { return IDOF.ALIGNED; }

		@Override
		public IGeom transform(TransformInfo ti, int options) {
			if (ti.isIdentity()) {
				return this;
			}

			Matrix4d xform = ti.getMatrix();
			Plane3d plane;
			
			switch (this.plane) {
			case X:
				// The axis plane is written as a plane equation so the matrix can move it. For
				// example, an X slice at 2 becomes 1·x + 0·y + 0·z - 2 = 0.
				plane = new Plane3d(1, 0, 0, -this.loc);
				break;
			case Y:
				plane = new Plane3d(0, 1, 0, -this.loc);
				break;
			case Z:
				plane = new Plane3d(0, 0, 1, -this.loc);
				break;
			default:
				assert false;
				plane = null;
				break;
			}
			
			plane = plane.transformBy(xform);
			// For a unit normal, -w times the normal is the point of the plane nearest the origin.
			// For example, an X plane at 2 translated by (1,0,0) becomes x - 3 = 0, giving the
			// point (3,0,0) and a new X slice at 3.
			Point3d pOnPlane = new Point3d(-plane.x * plane.w, -plane.y * plane.w, -plane.z * plane.w); 
			Vector3d newNorm = plane.getNormal();
			int newAxis = Util.getClosestAxis(newNorm);
			
			// The transformed plane is snapped back to its closest axis, so a rotation of 90
			// degrees about Z turns an X slice into a Y slice. The stored grids are reused rather
			// than fetched again.
			switch (newAxis) {
			case 0:
				return new SliceGeom(X, pOnPlane.x, grids);
			case 1:
				return new SliceGeom(Y, pOnPlane.y, grids);
			case 2:
				return new SliceGeom(Z, pOnPlane.z, grids);
			default:
				return this;
			}
		}

		public Collection<? extends IHandle> generateManipHandles() {
			return Arrays.asList( new Handle(this) );
		}

		private static class Handle extends APlaneHandle<SliceGeom> {
			public Handle(SliceGeom geom) { super(geom); }

			@Override
			public boolean equals(Object obj) {
				// The extra type test makes a plain APlaneHandle that the superclass considers
				// equal still compare unequal to this handle.
				return super.equals(obj) && obj instanceof Handle;
			}
			
			public IGeomNode getGeom() {
				return GeomNodeUtil.newNode( this.getManipGeom() );
			}

			@Override
			protected Vector3d getPlaneNormal(SliceGeom geom) {
				switch (geom.plane) {
				case X:
					return GeomConstants.VEC3D_XPOS;
				case Y:
					return GeomConstants.VEC3D_YPOS;
				case Z:
					return GeomConstants.VEC3D_ZPOS;
				default:
					return null;
				}
			}

			@Override
			protected SliceGeom modify(SliceGeom origGeom, double offset) {
				// A drag moves the slice along its own axis by the offset. For example, a Y slice
				// at 4 dragged by -1.5 becomes a Y slice at 2.5 over the same grids.
				return new SliceGeom(origGeom.plane, origGeom.loc + offset,
						origGeom.grids);
			}
		}
	}

	@Override
	public IGeom getSliceGeom() {
		PyroMod domain = getDomain();
		if ( domain == null ) {
			// If the slice belongs to no domain, the application's mediator supplies the grids. If
			// that is also missing, the geometry has no rectangles.
			domain = EltaBex.getApp().getMediator();
		}
		
		Collection<? extends Grid> grids = domain != null ?
			domain.getGridManager().flatten() :
			Collections.emptyList();
		
		return new SliceGeom(d_plane, d_location.getValue(Geometry.LU),
			grids);
	}
	
	@Override
	public void setGeom(IGeom geom) {
		// Geometry of any other type is ignored: the fields stay as they were and no change event
		// is fired.
		if ( geom instanceof SliceGeom ) {
			SliceGeom sg = (SliceGeom)geom;			
			d_plane = sg.plane;
			d_location = new UnitDouble(sg.loc, Geometry.LU);
			changedEvt();
		} else if ( geom instanceof PlanarSurface ) {
			PlanarSurface ps = (PlanarSurface)geom;
			Pair<Integer, UnitDouble> plane = convert(ps.plane);
			d_plane = plane.v1;
			d_location = plane.v2;
			changedEvt();
		}
	}
	
	/**
	 * Key identifying planar slices by orientation, location and measured
	 * quantity. Other attributes of a PlanarSlice, such as its name, are not
	 * part of the key.
	 */
	public static class PlanarSliceHash {
		private final Integer d_plane;
		private final UnitDouble d_loc;
		private final IQuantity d_measurement;
		
		public PlanarSliceHash(int plane, UnitDouble loc, IQuantity measurement)
		{
			d_plane = plane;
			d_loc = loc;
			d_measurement = measurement;
		}
		
		@Override
		public int hashCode() {
			// The plane is held as an Integer so that equals and hashCode work on the boxed value.
			// The three hashes are summed, which agrees with equals because equals compares the
			// same three fields.
			return d_plane.hashCode() + d_loc.hashCode()
					+ d_measurement.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof PlanarSliceHash)) { return false; }
			
			PlanarSliceHash hash2 = (PlanarSliceHash)obj;
			
			return hash2.d_plane.equals(d_plane)
					&& hash2.d_loc.equals(d_loc)
					&& hash2.d_measurement.equals(d_measurement);
		}
	}
	
	@Override 
	public String toString() {
		return this.getName();
	}
	
	@Override
	public String getName() {
		// The name is the translated axis letter, then " = ", the formatted location, ": " and the
		// quantity description. An axis code outside X, Y and Z leaves the letter out, so the name
		// starts with " = ".
		String name = "";
		switch (getPlane()) {
		case PlanarSlice.X:
			name = Intl.intl("X");
			break;
		case PlanarSlice.Y:
			name = Intl.intl("Y");
			break;
		case PlanarSlice.Z:
			name = Intl.intl("Z");
			break;
		}

		name += " = " + Global.format(getLocation());
		name += ": " + getQuantity().getDescription();
		return name;
	}
	
	@Override
	public boolean isSetNameSupported() {
		// The name is always rebuilt from the plane, location and quantity, so there is nothing to
		// set. setName asserts false to flag any caller that tries.
		return false;
	}
	
	@Override
	public void setName(String id) {
		assert false;
	}
	
}
