package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.geom.IPyroDisplayProps;
import eltabex.geom.TexCoordGenerator;

import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.ElementUniform;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.util.CachedSupplier;
import thunderheadeng.util.Pair;

/**
 * <p>I provide utility methods for generating display geometry
 * and display properties for FDS objects.</p>
 */
public class FDSUtil {

	/**
	 * Generate rasterized display geometry for {@code obj}.
	 * <p>Returns null if {@code dispProps} or its rasterizer is null, or the
	 * rasterizer should not rasterize {@code obj}; returns
	 * {@link DisplayGeom#EMPTY} if rasterization yields nothing.</p>
	 * 
	 * @param dispProps {@link IPyroDisplayProps} naming a {@link FDSRasterization}
	 * @param obj {@link FDSObject} to rasterize.
	 * @param texOrigin {@link TexOrigin} used to generate texture coordinates
	 * @return display geometry of {@code obj}, or null as described above
	 */
	public static DisplayGeom getRastDisplay(IPyroDisplayProps dispProps,
			FDSObject obj, TexOrigin texOrigin)
	{
		// A null result means "not rasterized", unlike the EMPTY geometry returned below for a
		// null rasterization.
		if ( dispProps != null && dispProps.getRasterizer() != null &&
			dispProps.getRasterizer().shouldRasterize(obj) )
		{
			FDSRasterization rast = dispProps.getRasterizer();
			FDSObjectRasterization objRast = rast.rasterize(obj);
			
			if ( objRast == null ) { return DisplayGeom.EMPTY; }
			
			List<IGeom> geoms = new ArrayList<>(objRast.geoms.length);
			PropsBuilder propsBuilder = new PropsBuilder();
			
			for ( Pair<IGeom, FaceProps[]> pair : objRast.geoms ) {
				geoms.add(pair.v1);
				
				// a single FaceProps applies to every face of the geometry
				if ( pair.v2.length == 1 ) {
					IPrimProps prop =
						objRast.fragGen.generateDisplayProps( pair.v2[0] );
					// The single props entry is repeated once per face, so a geometry with 6 faces
					// adds the same props 6 times.
					int numFaces = pair.v1.getNumPrims(IGeom.FACES);
					propsBuilder.add(prop, numFaces);
				} else {
					// Props are appended in the same order as the geometries are added, so the
					// builder's entries follow the face order of the group built below.
					for ( FaceProps prop : pair.v2 ) {
						propsBuilder.add(
							objRast.fragGen.generateDisplayProps(prop) );
					}
				}
			}
			
			IPropsSrc props = propsBuilder.finalizeProps();
			
			IGeom geom = new GeomGroup(geoms);
			IGeomNode node = GeomNodeUtil.newNode(geom);
			IElemSource<Point2d> texGen = TexCoordGenerator.newGenerator(
				node, texOrigin);
			// Texture coordinates are generated once for the whole group, after every geometry has
			// been added.
			node = node.initUVElements(texGen);
			
			return new DisplayGeom(node, props);
		} else { return null; }
	}
	
	/**
	 * <p>If {@code color} is non-null it is returned; otherwise, if
	 * {@code surf} is non-null, the color of {@code surf} is returned.</p>
	 * @param color {@link Color} to possibly return
	 * @param surf {@link Surface} if {@code color} is null
	 * @return {@linkplain Color} as specified above; null if {@code color}
	 *         and {@code surf} are both null.
	 */
	public static Color resolveObstPropColor(Color color, Surface surf) {
		if ( color == null && surf != null ) {
			return surf.getColor();
		} else { return color; }
	}

	/**
	 * <p>Create an {@link IPrimProps.Face} and return it. Argument
	 * {@code color} is processed as in {@link #resolveObstPropColor(Color, Surface)},
	 * and if {@code surf.getAppearance()} is null, null is passed into the
	 * constructor in place of {@code surf}.</p>
	 * @param color {@link Color} to pass
	 * @param surf {@link Surface} to extract color from if {@code color} is null
	 * @param options options passed to the {@link IPrimProps.Face} constructor
	 * @return as described above; guaranteed non-null
	 */
	public static IPrimProps.Face newObstFaceProps(Color color, Surface surf,
		int options)
	{
		// at least one of color and surf must be given
		assert color != null || surf != null;
		
		color = resolveObstPropColor(color, surf);
		// A surface with no appearance is dropped, so the face uses only the color; the assertion
		// below fails if such a surface also had no color.
		if ( surf != null && surf.getAppearance() == null ) { surf = null; }
		
		assert color != null || surf != null;

		return new IPrimProps.Face(color, surf, options);
	}
	
	public static boolean isDefaultTexMapper(IElemSource<Point2d> mapper) {
		// A uniform source whose only primitive source is NO_UV also counts as the default mapper.
		return mapper == Elements.NO_UV || (mapper instanceof ElementUniform &&
			mapper.getPrimSource(0) == Elements.NO_UV);
	}
	
	public static IElemSource<Point2d> getDefaultTexMapper() {
		return Elements.NO_UV;
	}
	
	public static Map<String, IElemSource<Point2d>> getDefaultTexMapperSets() {
		return Collections.emptyMap();
	}
	
	public static IElemSource<Point2d> getUsableTexMapperPrim(IGeomNode geom,
		TexOrigin origin)
	{
		return TexCoordGenerator.newGenerator(geom, origin);
	}
	
	public static IGeomNode finalizeUVElements(IGeomNode geom,
		TexOrigin origin)
	{
		// Both steps below share this supplier, so they use a single generator for the node.
		final CachedSupplier<IElemSource<Point2d>> defMapper =
			new CachedSupplier<>( () -> getUsableTexMapperPrim(geom, origin) );
		IGeomNode result = geom;
		
		// Explicit NO_UV elements are replaced first; the default elements are set afterwards from
		// the same generator.
		result = result.applyUVElements(
			( uvset, ix, oldEl ) ->
				oldEl == Elements.NO_UV ? defMapper.get() : oldEl );

		result = result.applyDefaultUVElements(defMapper);
		
		return result;
	}
	
}
