/*
 * Turns GEOM records into obstructions and records each MESH record's bounds and cell counts.
 * Later GEOMs use these for default sphere resolution and for terrain extents and depth, so record
 * order matters. process picks one builder from the fields a GEOM record contains: binary triangle
 * file, box, sphere, cylinder, terrain grid, extruded polygon or explicit vertex/face list. Each
 * builder returns a geometry and a surface array, and some also write normals and creases into a
 * shared element property set. The result is combined with an optional MOVE transform into a
 * geometry node, stored in d_components under the record's ID, and added as an Obstruction.
 */
package eltabex.io.fds.v6.parsers;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.SolidGeom;
import thunderheadeng.geometry.objs.elem.ElementMesh;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.io.LEDataInputStream;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

/**
 * Handles both GEOM and MESH records: MESH records only update the mesh state below, while each
 * GEOM record produces one obstruction.
 */
public class GeomParser extends AFDSObjParser
{
	
	/**
	 * Source of the transforms named by a GEOM's MOVE_ID; a missing name makes process fall back
	 * to the identity.
	 */
	private final MoveParser d_move;
	/**
	 * Node and surfaces per GEOM ID, in the order records were read; a repeated ID, including the
	 * default "Geom" shared by unnamed records, replaces the earlier entry.
	 */
	private final Map<String, Pair<IGeomNode, Surface[]>> d_components = new LinkedHashMap<>();
	/**
	 * Cell width along x of the most recent MESH, e.g. XB x from 0 to 10 with IJK(1)=20 gives 0.5;
	 * null until a MESH record has been processed.
	 */
	private Double d_meshDx;
	private UnitPoint3D[] meshXB; // the last mesh's bounds, used for the mesh resolution
	private FDSArray<Integer> meshIJK; // mesh cell counts, used for the mesh resolution
	/**
	 * Each pair holds the two XB corners (index 0 low, index 1 high) and IJK of one MESH, in
	 * reading order; terrain reads all of them.
	 */
	private final List<Pair<UnitPoint3D[], FDSArray<Integer>>> d_meshes = new ArrayList<>(); // every mesh's XB and IJK: the domain and the terrain ZMIN
	
	public GeomParser(FDS6ParsingInfo parsingInfo, MoveParser move)
	{
		super(parsingInfo);
		d_move = move;
	}

	/**
	 * Registers both record types, so MESH records reach process even though they produce no
	 * object.
	 */
	@Override
	public void getRecordTypes(Set<String> types)
	{
		types.add("GEOM");
		types.add("MESH");
	}

	/**
	 * No GEOM or MESH field is reported as unsupported here; unsupported cases are warned about
	 * inside the individual builders.
	 */
	@Override
	public void getUnsupportedFields(String type, Map<String, String> unsupportedFields)
	{

	}

	/**
	 * Returns true for every record; a MESH only updates state, and a GEOM always adds an
	 * Obstruction, even when its geometry stays empty.
	 */
	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		if ( rec.getType().equals( "MESH" ) )
		{
			// The last MESH wins for meshXB, meshIJK and d_meshDx, while d_meshes keeps every mesh
			// for the terrain domain and depth calculations.
			meshXB   = parseXB( rec, "MESH", "XB", true );
			meshIJK  = rec.getArray( "IJK", true );
			d_meshes.add( new Pair<>( meshXB, meshIJK ) );
			// defines the mesh resolution, used to define default values for some geometries.
			d_meshDx = ( meshXB[1].x() - meshXB[0].x() ) / meshIJK.get( 0 );	
			return true; 
		}
		// Unnamed GEOMs all receive the same ID, which matters for d_components keying.
		String id = rec.getString("ID");
		if (id == null)
		{
			id = "Geom";
		}

		// Starts as an empty geometry with no surfaces; the IS_TERRAIN branch below never replaces
		// the geometry.
		IGeom geom
				= EmptyGeom.INSTANCE;
		Surface[] surfs = new Surface[0];
		// Collects display elements such as normals and creases; builders that compute them write
		// here, and the set is finalized only after the branch. The branches are tried in order,
		// so BINARY_FILE wins over XB, and a record with none of the marker fields falls through
		// to the VERTS/FACES solid.
		IPropertySet elements = Elements.newElements();
		
		// Parsing GEOMs of different types
		if ( rec.contains("BINARY_FILE") )
		{
			Pair<IGeom, Surface[]> binResult = parseBinaryFile(rec);
			geom                             = binResult.v1;
			surfs                            = binResult.v2;
			
		}
		else if ( isBlock( rec ) )
		{
			Pair<IGeom, Surface[]> blockResult = parseBlock( rec );
			geom = blockResult.v1;
			surfs = blockResult.v2;
		}
		else if ( isSphere( rec ) )
		{
			Pair<IGeom, Surface[]> sphereResult = parseSphere( rec, elements );
			geom = sphereResult.v1;
			surfs = sphereResult.v2;
			// Set after parseSphere has stored the normal mesh, so the sphere keeps its radial
			// normals but gets no crease edges.
			elements.set(Elements.CREASE, Elements.NO_CREASE); 
			// Spheres are shaded smoothly, without creases.
							
		}
		else if ( isCylinder( rec ) )
		{
			Pair<IGeom, Surface[]> cylinderResult = parseCylinder( rec, elements  );
			geom = cylinderResult.v1;
			surfs = cylinderResult.v2;
		}
		else if ( isTerrainWithZvals( rec ) )
		{
		    Pair<IGeom, Surface[]> terrainWithZvals = parseTerrain( rec, elements);
		    geom = terrainWithZvals.v1;
		    surfs = terrainWithZvals.v2;
		}
		else if ( isTerrainWithVertsandFaces( rec ) )
		{
			// An IS_TERRAIN record without ZVALS keeps the empty geometry and receives only the
			// default material, after a warning.
			surfs = new Surface[1];
			surfs[0] = getDefaultMat();
			addWarning(rec,
					String.format(Intl.intl("Terrain GEOM records do not support %s and %s."),"VERTS", "FACES"),
					String.format(Intl.intl("%s and %s dropped from record."),"VERTS", "FACES")
					);
		}
		else if ( isExtrudedPoly( rec ) )
		{
			Pair<IGeom, Surface[]> extrudedPolyResult = parseExtrudedPolygon( rec );
			geom = extrudedPolyResult.v1;
			surfs = extrudedPolyResult.v2;
		}
		else
		{
			Pair<IGeom, Surface[]> unstructuredSolid = parseUnstructuredSolid( rec, elements );
			geom = unstructuredSolid.v1;
			surfs = unstructuredSolid.v2;
		}
		
		// Without MOVE_ID the node is untransformed; an unknown MOVE_ID also gives the identity,
		// plus a warning naming both the MOVE and the GEOM.
		ITransform xform = TransformUtil.IDENTITY;
		String idMove = rec.getString( "MOVE_ID" );
		if ( idMove != null )
		{
			xform = d_move.getTransform( idMove );
			if ( xform == null )
			{
				xform = TransformUtil.IDENTITY;
				addWarning( new FDSParseWarning( rec,
						String.format( Intl.intl( "The MOVE record, %s, does not exist." ), idMove ),
						String.format( Intl.intl( "Ignoring unrecognized MOVE record for GEOM, %s." ), id ) ) );
			}
		}
		
		// Must follow every branch, since builders add normals and creases to elements before this
		// call.
		elements = Elements.finalizeElements(elements);
		
		// The node bundles the transform, the untransformed geometry and its elements, so the MOVE
		// is applied through the node rather than to the vertices.
		IGeomNode geomNode = GeomNodeUtil.newNode(xform,
				geom,
				elements
				);
		
		surfs = GeomUtil.optimize( surfs );
		// The same node and surface array are shared by this map entry and the Obstruction created
		// next.
		d_components.put( id, new Pair<>( geomNode,
						                  surfs
						                  ) );
		
		Obstruction obst = new Obstruction( id, geomNode, surfs );
		obst.setOptions( 128, true );

		// Custom properties from the record are copied onto the obstruction before it is handed to
		// addObject.
		parseCustomFDSProps( obst, rec);
		
		addObject( obst );
		return true;		
	}
	
	/**
	 * Fills sphereVert with x,y,z triples of a unit latitude/longitude sphere and sphereFaces with
	 * triangle vertex indices. Vertex 0 is the north pole, then nLat-2 rings of nLong vertices,
	 * then the south pole at index nLong*(nLat-2)+1. This gives 2*nLong*(nLat-2) triangles; e.g.
	 * nLat=3, nLong=6 gives 8 vertices and 12 triangles. Requires nLat of at least 3 and nLong of
	 * at least 1.
	 */
	private static void InitSphere2( int nLat, int nLong, List<Double> sphereVert, List<Integer> sphereFaces )
	{		
		/*
		 * Initializes the surface points and faces of a unit sphere centered at [0,0,0],
		 * given the number of latitudes nLat and longitudes nLong.
		 * The north pole is at [0,0,1] and the south pole at [0,0,-1].
		 *
		 *                   Sphere Grid Template:
		 *
		 *                   8   9   10  11
		 *                 ~   ~   ~    ~         longitude
		 *                   4   5   6   7 
		 *      ~~~~~~~~~~~~~0~~~1~~~2~~~3~~~~~~~~~~~~~~~
		 *                     latitude                        
		 *
		 * Latitude  angle: the angle between the z axis and the xy plane
		 * Longitude angle: the angle between the x axis and the yz plane
		 */
	        List<Double> cosLat = new ArrayList<>();
		    List<Double> sinLat = new ArrayList<>();
		    List<Double> cosLong = new ArrayList<>();
		    List<Double> sinLong = new ArrayList<>();
		
	    for (int i = 1; i <= nLat; i++) // 1:nLat
	    {
		    // Latitude steps from +π/2 at i=1 down to -π/2 at i=nLat; e.g. nLat=5 gives 90, 45, 0,
		    // -45 and -90 degrees. The first and last entries are the poles, which are written
		    // separately.
		    double lat = Math.PI / 2 - Math.PI * (i-1) / (nLat - 1);
		    cosLat.add(Math.cos(lat));
		    sinLat.add(Math.sin(lat));
	    }

	    for (int i = 1; i <= nLong; i++)  // 1:nLong
	    {
		    // Longitude starts at -π and stops one step short of +π, so no ring point is
		    // duplicated; e.g. nLong=4 gives -180, -90, 0 and 90 degrees.
		    double longitude = -Math.PI + 2 * Math.PI * (i-1) / nLong;
		    cosLong.add(Math.cos(longitude));
		    sinLong.add(Math.sin(longitude));
	    }

	    // Generate sample points in Cartesian coords [x,y,z]
	    sphereVert.add(0.0);
	    sphereVert.add(0.0);
	    sphereVert.add(1.0);
	
	    // Only the inner latitudes 1..nLat-2 form rings; the poles are single vertices, so ring r
	    // (1-based) occupies indices 1+nLong*(r-1) to nLong*r.
	    for (int i = 1; i < nLat - 1; i++) // 1:nLat-2,
	    {
		    for (int j = 0; j < nLong; j++) // 1:nLong
		    {
			    // Standard spherical-to-Cartesian conversion on the unit sphere, with longitude
			    // varying fastest within each ring.
			    sphereVert.add(cosLong.get(j) * cosLat.get(i));
			    sphereVert.add(sinLong.get(j) * cosLat.get(i));
			    sphereVert.add(sinLat.get(i));
		    }
	    }	
	   
	    // Appended last, so its index is one past the final ring vertex.
	    sphereVert.add(0.0);
	    sphereVert.add(0.0);
	    sphereVert.add(-1.0);
	
	    // Generate the face (triangle) list of the closed sphere
	    // from the triangles between the sample points:
	    // 
	    // X X X ...		
	    // |/|/|/ ...			
	    // X X X ...			
	    // |/|/|/ ...
	    // ......
	
	    // connect north pole 
	    for (int iLong = 0; iLong < nLong; iLong++) // 0:nLong-1, 
	    {
		    // Fan from the north pole (index 0) to the first ring; the last longitude wraps back
		    // to vertex 1. E.g. nLong=4 gives (0,1,2), (0,2,3), (0,3,4) and (0,4,1).
		    int I11 = iLong + 1;
		    int I12 = iLong + 2;
		    int I22 = 0;
		    sphereFaces.add(I22);
		    sphereFaces.add(I11);
		    sphereFaces.add(( iLong == nLong - 1 )? 1:I12);
	    }

	    // connect neighbouring latitude rings
	    for ( int iLat = 1; iLat < nLat - 2; iLat++ ) // 1:nLat-3,
		{
			for ( int iLong = 0; iLong < nLong; iLong++ )    // 0:nLong-1, 
			{
				// i11 and i21 lie on ring iLat+1, and i12 and i22 on the ring above it; at the
				// last longitude the right-hand corners wrap to the first vertex of each ring.
				// Each quad becomes the two triangles added below, over the nLat-3 bands between
				// consecutive rings.
				int i11 = 1 + iLong + nLong * iLat;
				int i21 = i11+1;
				int i12 = 1+ iLong + nLong * ( iLat - 1 );
				int i22 = i12 + 1;
				if ( iLong == nLong -1 )
				{
					i21 = 1 + nLong * iLat;
					i22 = 1 + nLong * ( iLat-1 );
				}

				sphereFaces.add( i12 );
				sphereFaces.add( i11 );
				sphereFaces.add( i22 );
				sphereFaces.add( i22 );
				sphereFaces.add( i11 );
				sphereFaces.add( i21 );		        
			}
		}

	    // Declared outside the loop and reused only by the south-pole fan.
	    int i11, i12, i22;
	    // connect south pole
	    for ( int iLong = 0; iLong < nLong; iLong++ ) // 0:nLong-1,
	    {
		    // i11 walks the last ring, which starts at 1+nLong*(nLat-3), and i22 is the south
		    // pole. The corner order is the reverse of the north fan's, mirroring it across the
		    // equator.
		    i11 = iLong + 1 + nLong * ( nLat - 3);
		    i12 = iLong == nLong - 1 ? 1 + nLong * ( nLat - 3 ): i11 + 1;
		    i22 = nLong * (nLat - 2) + 1;
		    sphereFaces.add( i11 );
		    sphereFaces.add( i22 );
		    sphereFaces.add( i12 );
	    }   
    }
	

	
	
	/**
	 * Running vertex and face counts shared by every refineFace call of one sphere. They start at
	 * the 12 vertices and 20 faces of the base icosahedron, and each split adds 3 to both.
	 */
	private static class vertsAndFaces
	{	
			private int nVerts;
			private int nFaces;
			
			vertsAndFaces() {nVerts = 12; nFaces = 20;};
		    public int getVerts(){return nVerts;}
		    public int getFaces(){return nFaces;}
		    public void setVerts(int v){nVerts = v;}
		    public void setFaces(int f){nFaces = f;}
	}
	
	/**
	 * Builds a unit icosahedron: vertex 0 at the north pole, vertices 1-5 on an upper ring, 6-10
	 * on a lower ring rotated by 36 degrees, and 11 at the south pole. Each of the 20 faces is
	 * then recursively subdivided nLevels times. The output lists hold x,y,z triples and
	 * vertex-index triples.
	 */
	private static void InitSphere(int nLevels, int maxFaces, int maxVerts, List<Double> sphereVerts, List<Integer>sphereFaces)
	{
		
		/* Initializes ico-sphere with radius 1, centered at [0,0,0]. First 12 vertices form two rings, with another 2 at the "North" and "South" poles.
		 * 
		 * This is only called if N_LEVELS is used to define a spherical geometry. 
		 * If N_LAT and N_LONG are used to define the geometry, then InitSphere2 is called.
		 */
		
		vertsAndFaces vf = new vertsAndFaces();
		
		sphereVerts.add(0.0);
		sphereVerts.add(0.0);
		sphereVerts.add(1.0);
		
		// generate icosahedron
		double[] VERT = new double[3];
		VERT[0] = 0; VERT[1] =0; VERT[2] = 0;
		
		// The first five triangles surround the north pole, the next ten form the band between the
		// two rings, and the last five surround vertex 11, the south pole.
		int[] FACE_LIST = new int[]{0,  1,  2,
							0,  2,  3,
							0,  3,  4,
							0,  4,  5,
					        0,  5,  1,
					        1,  6,  2, 
					        2,  6,  7,
					        2,  7,  3,
					        3,  7,  8,
					        3,  8,  4,
					        4,  8,  9,
					        4,  9,  5,
					        5,  9,  10,
					        5, 10,  1,
					        1, 10,  6,
					       11,  7,  6, 
					       11,  8,  7,
					       11,  9,  8,
					       11, 10,  9,
					       11,  6, 10};
		
		// i=2..6 gives angles 0, 72, 144, 216 and 288 degrees for vertices 1-5; each point is
		// scaled to unit length before it is stored.
		for(int i=2; i<=6; i++)
		{
			double ARG = (i-2)*72;
			ARG = (Math.PI*2*ARG)/360;
			VERT[0] = Math.cos(ARG);
			VERT[1] = Math.sin(ARG);
			VERT[2] = 1.0/Math.sqrt(5.0);
			
			double NormVert = norm2(VERT);
			
			sphereVerts.add(VERT[0]/NormVert);
			sphereVerts.add(VERT[1]/NormVert);
			sphereVerts.add(VERT[2]/NormVert);
			
		
		}
		
		for(int i=7; i<=11; i++)
		{
			// i=7..11 gives 36, 108, 180, 252 and 324 degrees, halfway between the upper-ring
			// angles, for vertices 6-10 below the equator.
			double ARG = 36+(i-7)*72.0;
			ARG = (Math.PI*2*ARG)/360;
			VERT[0] = Math.cos(ARG);
			VERT[1] = Math.sin(ARG);
			VERT[2] = -1.0/Math.sqrt(5.0);
			
			double NormVert2 = norm2(VERT);
			
			sphereVerts.add(VERT[0]/NormVert2);
			sphereVerts.add(VERT[1]/NormVert2);
			sphereVerts.add(VERT[2]/NormVert2);
		
		}
		
		sphereVerts.add(0.0);
		sphereVerts.add(0.0);
		sphereVerts.add(-1.0);
		
		// The faces are copied in order, so face k's three indices sit at positions 3k..3k+2,
		// which refineFace relies on.
		for (int face:FACE_LIST)
		{
			sphereFaces.add(face);
		}
			

		
		// do the refinement process
		// store each of the 20 faces individually so that refineFace can be separately called on each one 
		for (int i = 0; i < 20; i++)
		{
			// Only the original 20 faces are visited here; faces appended during refinement get
			// indices of 20 and above and are refined inside the recursion.
			refineFace(nLevels, i, maxFaces, maxVerts,
			vf, sphereVerts, sphereFaces);
		}
		
	}
	
	/**
	 * Splits face IFace into four by the midpoints of its edges, pushed out to the unit sphere,
	 * then recurses on all four with one level fewer. It returns without change at level 0, or
	 * when 3 more faces or vertices would exceed maxFaces or maxVerts. Each split appends its own
	 * three midpoints without looking up midpoints already created by a neighbour. A full
	 * refinement to level n gives 20·4^n faces, e.g. 320 for n=2.
	 */
	private static void refineFace(int nLevels, int IFace, int maxFaces, int maxVerts, 
			vertsAndFaces vf, List<Double> sphereVerts, List<Integer> sphereFaces)
	{
			/* refines a triangular face to "nlevels" two dimensionally
			 */
			if (nLevels == 0 || vf.getFaces() + 3 > maxFaces || vf.getVerts() + 3 > maxVerts) { return; }
			
			
			int[] face1 = new int[3];
			face1[0] = sphereFaces.get(3*IFace);
			face1[1] = sphereFaces.get(3*IFace+1);
			face1[2] = sphereFaces.get(3*IFace+2);
			
			// corner vertices of the face being subdivided
			double[] v1 = new double[3];
			double[] v2 = new double[3];
			double[] v3 = new double[3];
			
			v1[0] = sphereVerts.get(3*face1[0]);
			v1[1] = sphereVerts.get(3*face1[0]+1);
			v1[2] = sphereVerts.get(3*face1[0]+2);
			
			v2[0] = sphereVerts.get(3*face1[1]);
			v2[1] = sphereVerts.get(3*face1[1]+1);
			v2[2] = sphereVerts.get(3*face1[1]+2);
			
			v3[0] = sphereVerts.get(3*face1[2]);
			v3[1] = sphereVerts.get(3*face1[2]+1);
			v3[2] = sphereVerts.get(3*face1[2]+2);
			

			// Edge midpoints lie inside the sphere, so they are normalized in the next loop to put
			// the new vertices on the unit sphere.
			double[] v12 = {((v1[0] + v2[0])/2), ((v1[1] + v2[1])/2), ((v1[2] + v2[2])/2)};
			double[] v13 = {((v1[0] + v3[0])/2), ((v1[1] + v3[1])/2), ((v1[2] + v3[2])/2)};
			double[] v23 = {((v2[0] + v3[0])/2), ((v2[1] + v3[1])/2), ((v2[2] + v3[2])/2)};
			

			double norm2V12 = norm2(v12);
			double norm2V13 = norm2(v13);
			double norm2V23 = norm2(v23);
			
			for (int i = 0; i < 3; i++)
			{
				v12[i] = v12[i]/norm2V12;
				v13[i] = v13[i]/norm2V13;
				v23[i] = v23[i]/norm2V23;
			}
			
			 
			// The new vertices take indices vf.getVerts() (v12), +1 (v13) and +2 (v23), because
			// the count has not been updated yet.
			sphereVerts.add(v12[0]);
			sphereVerts.add(v12[1]);
			sphereVerts.add(v12[2]);
			sphereVerts.add(v13[0]);
			sphereVerts.add(v13[1]);
			sphereVerts.add(v13[2]);
			sphereVerts.add(v23[0]);
			sphereVerts.add(v23[1]);
			sphereVerts.add(v23[2]);
			
			// For parent (a,b,c), the parent's slot becomes (a,v12,v13) and (v12,b,v23),
			// (v12,v23,v13) and (v13,v23,c) are appended. Each child keeps the parent's winding.
			int[] face2 = {vf.getVerts(), face1[1],  vf.getVerts()+2};
			int[] face3 = {vf.getVerts(), vf.getVerts()+2, vf.getVerts()+1};
			int[] face4 = {vf.getVerts()+1, vf.getVerts()+2,  face1[2]};
			
			// replace face1 with its corner sub-face
			sphereFaces.set(3*IFace, face1[0]);
			sphereFaces.set(3*IFace+1, vf.getVerts());
			sphereFaces.set(3*IFace+2, vf.getVerts()+1);
			
			// add face2, face3, face4;
			sphereFaces.add(face2[0]);
			sphereFaces.add(face2[1]);
			sphereFaces.add(face2[2]);
			
			sphereFaces.add(face3[0]);
			sphereFaces.add(face3[1]);
			sphereFaces.add(face3[2]);
		
			sphereFaces.add(face4[0]);
			sphereFaces.add(face4[1]);
			sphereFaces.add(face4[2]);

			// The child face numbers must be captured before the counters move: the appended faces
			// occupy the old face count and the next two indices.
			int n1 = IFace;
			int n2 = vf.getFaces();
			int n3 = vf.getFaces() + 1;
			int n4 = vf.getFaces() + 2;
			
			vf.setFaces(vf.getFaces() + 3);
		    vf.setVerts(vf.getVerts() + 3);
			
			// Level 1 stops after a single split, so nothing further is drawn from the budgets.
			if(nLevels == 1)
			{
				return;
			}
			
			// Depth-first; because vf is shared, each later call sees the vertices and faces added
			// by earlier calls and numbers its new ones after them.
			refineFace(nLevels-1, n1, maxFaces, maxVerts, vf, sphereVerts, sphereFaces);
		    refineFace(nLevels-1, n2, maxFaces, maxVerts, vf, sphereVerts, sphereFaces);
		    refineFace(nLevels-1, n3, maxFaces, maxVerts, vf, sphereVerts, sphereFaces);
		    refineFace(nLevels-1, n4, maxFaces, maxVerts, vf, sphereVerts, sphereFaces);
			
	}
	
	/**
	 * Builds a triangulated cylinder in local coordinates, with its axis along +x and centred at
	 * the origin. Vertex 0 is the bottom-cap centre at x=-L/2, then nsegAxis+1 rings of nsegTheta
	 * points, then the top-cap centre at +L/2. Faces are added in order: bottom fan, side quads
	 * split into two triangles, top fan. surfaceList records each part's first (row 0) and last
	 * (row 1) 1-based triangle number. Finally the vertices are rotated onto the given axis and
	 * moved to the origin, and the collected normals are rotated.
	 */
	private static void defineCylinder(FDSArray<Double> cylinderAxis, double cylinderLength, Integer cylinderNsegAxis, 
			Integer cylinderNsegTheta, List<Double> verts, List<Integer> faces, List<Vector3d> normalVecs, 
			List<Integer> normalIndices, int[][] surfaceList, UnitDouble cylinderRadius, UnitPoint3D cylinderOrigin)
	{
		/* defines a cylindrical geometry
		*/
		double [] ex = {1, 0, 0};
		double [] e1 = new double[3];
		double [] e2 = new double[3];
		double [] e3 = new double[3];
		// normal of the cylinder's top cap in local coordinates
		Vector3d cylinderAxisVec = (Vector3d)GeomConstants.VEC3D_XPOS.clone();
		// With this threshold only axis components that are zero, or nearly so in subnormal range,
		// are treated as zero in the branches below.
		double TwoEpsilonEB = 1e-323 ; // close to the smallest positive double
		
		// Define orthonormal basis vectors, using ex = {1,0, 0} as seed vector
		if(Math.abs(cylinderAxis.get(1)) < TwoEpsilonEB && (Math.abs(cylinderAxis.get(2))<TwoEpsilonEB))
		{
		   // The axis lies along x, so the basis is the identity. The rotation maps local x onto
		   // e1, so the three axis-aligned cases ignore the axis sign; (0,-1,0), for example, is
		   // handled like +y.
		   e1 = ex.clone();
		   e2[0] = 0; e2[1] = 1; e2[2] = 0;
		   e3[0] = 0; e3[1] = 0; e3[2] = 1;
		}
		else if(Math.abs(cylinderAxis.get(2))<TwoEpsilonEB && (Math.abs(cylinderAxis.get(0)) < TwoEpsilonEB))
		{
			// The axis lies along y: e1=+y, e2=+z and e3=+x form a right-handed basis with the
			// axis as e1.
			e3 = ex.clone();
		    e1[0] = 0; e1[1] = 1; e1[2] = 0;
		    e2[0] = 0; e2[1] = 0; e2[2] = 1;
		}
		else if(Math.abs(cylinderAxis.get(0)) < TwoEpsilonEB && (Math.abs(cylinderAxis.get(1))<TwoEpsilonEB))
		{
			// The axis lies along z: e1=+z, e2=+x and e3=+y.
			e2 = ex.clone();
		    e3[0] = 0; e3[1] = 1; e3[2] = 0;
		    e1[0] = 0; e1[1] = 0; e1[2] = 1;
		}
		else
		{
			// General axis: e1 is the unit axis, e2 is the normalized cross product of +x and e1
			// (nonzero because the axis is not along x), and e3 = e1×e2 completes a right-handed
			// orthonormal basis.
			double norm = norm3(cylinderAxis);
			e1[0] = cylinderAxis.get(0)/norm; e1[1] = cylinderAxis.get(1)/norm; e1[2] = cylinderAxis.get(2)/norm;
			e2 = crossProduct(ex, e1);
			norm = norm3(e2);
			for(int i = 0; i<3; i++){e2[i] = e2[i]/norm;}
			e3 = crossProduct(e1,e2);
			
		}
			
		// The columns of tgl are e1, e2 and e3, so tgl·(x,y,z) = x·e1 + y·e2 + z·e3, mapping local
		// x onto the cylinder axis.
		double[][] tgl = new double[3][3];
		for (int i = 0; i < 3; i++)
		{
			tgl[i][0] = e1[i];
			tgl[i][1] = e2[i];
			tgl[i][2] = e3[i];
		}
		
		// Define cylinder within local coordinate system
		int npL = cylinderNsegAxis + 1;
		// e.g. nsegAxis=1 and nsegTheta=8 give 2 rings of 8 points plus 2 centres, 18 vertices,
		// and 8+16+8 = 32 triangles.
		int npT = cylinderNsegTheta;
		double deltaL = cylinderLength/cylinderNsegAxis;
		double deltaT = (2*Math.PI)/cylinderNsegTheta;
		double pos1 = -cylinderLength/2;
		double pos2 = 0.0;
		double pos3 = 0.0;
		
		// Define vertices, no repeated verticies
		verts.add(pos1);
		verts.add(pos2);
		verts.add(pos3);
		
		for(int i = 1; i <= npL; i++)
		{
			// Ring i sits at x = -L/2 + (i-1)·ΔL; its points lie at radius r in the local y-z
			// plane, at angles (j-1)·Δθ.
			pos1 = -cylinderLength/2 + (i-1)*deltaL;
			for(int j = 1; j <= npT; j++)
			{
				double theta = (j-1)*deltaT;
				pos2 = cylinderRadius.getValue(Geometry.LU)*Math.cos(theta);
				pos3 = cylinderRadius.getValue(Geometry.LU)*Math.sin(theta);
				verts.add(pos1);
				verts.add(pos2);
				verts.add(pos3);
			}	
		}
		
		pos1 = cylinderLength/2;
		pos2 = 0.0;
		pos3 = 0.0;
				
		verts.add(pos1);
		verts.add(pos2);
		verts.add(pos3);
		
		// Counts doubles, not vertices; it is divided by 3 for the top-centre index and stepped by
		// 3 when transforming.
		int nVerts = verts.size();
		// Define faces
		int iVert = 1;
		// iVert is the 1-based number of the bottom-cap centre; counter numbers triangles from 1,
		// as surfaceList records them.
		int counter = 0;
		surfaceList[0][0] = counter + 1;
		
		// Normal index 0 is +x (top cap) and index 1 is -x (bottom cap). Vector3d compares by
		// component values, so the map gives each distinct direction one index, and its insertion
		// order is the order of normalVecs.
		Vector3d lowAxisPlaneVector = (Vector3d)GeomConstants.VEC3D_XNEG.clone();
		// use LinkedHashMap to store and provide index for each normal used in the cylinder
		// this way we can later on return it whenever a normal is needed for a vertex
		Map<Vector3d, Integer> normalMap = new LinkedHashMap<>();
		normalMap.put( cylinderAxisVec, 0 );
		normalMap.put( lowAxisPlaneVector, 1 ); 
		
		for ( int i = 1; i <= npT; i++)
		{
			int I1, I2, I3;

			// The 1-based corners (i+2, i+1, centre) become 0-based after subtracting 1. E.g.
			// npT=8 and i=1 give (2,1,0); the last i closes the fan with (1,8,0).
			if ( i < npT)
			{
				I1 = 1 + i + 1;
				I2 = 1 + i;
				I3 = iVert;				
			}
			else
			{
				I1 = iVert + 1; 
				I2 = i + 1;
				I3 = iVert; 
			}
			
			// Every bottom-cap corner uses normal index 1 (-x), which keeps the cap flat-shaded.
			faces.add(I1-1);
			normalIndices.add(1);
			faces.add(I2-1);
			normalIndices.add(1);
			faces.add(I3-1);
			normalIndices.add(1);
			counter += 1;
			
		}
		
		// The bottom cap has exactly npT triangles, so the side starts at npT+1.
		surfaceList[1][0] = counter;
		surfaceList[0][1] = counter + 1;
		
		for (int i = 2; i <= npL; i++)
		{
			for (int j = 1; j <= npT; j++)
			{
				int I1, I2, I3, I4;
				
				if ( j < npT)
				{
					// These indices are already 0-based: ring i-1 starts at (i-1)·npT+1 after the
					// bottom centre. E.g. npT=8, i=2, j=1 gives I1=9, I2=10, I3=1 and I4=2; at
					// j=npT, I2 and I4 wrap to the first point of their rings.
					I1 = (i - 1)*npT + 1 + (j-1);
					I2 = (i - 1)*npT + 1 + (j+1) - 1; 
					I3 = (i - 2)*npT + 1 + (j-1);
					I4 = (i - 2)*npT + 1 + (j+1) - 1;
					 
				}
				else
				{
					I1 = (i - 1)*npT + 1 + (j-1); 
					I2 = (i - 1)*npT + 1 + 1 - 1;
					I3 = (i - 2)*npT + 1 + (j-1);
					I4 = (i - 2)*npT + 1 + 1 - 1;
				}
				
				int ni1, ni2, ni3, ni4;
				
				// Each side corner gets the unit radial direction from the local axis. Points at
				// the same angle on different rings have equal directions, so computeIfAbsent
				// gives them one shared index, and a new direction takes the next index, the
				// current map size.
				ni1 = normalMap.computeIfAbsent(cylinderSideVecHelper(ixToPointHelper(I1, verts)), ti -> normalMap.size() );
				ni2 = normalMap.computeIfAbsent(cylinderSideVecHelper(ixToPointHelper(I2, verts)), ti -> normalMap.size() );
				ni3 = normalMap.computeIfAbsent(cylinderSideVecHelper(ixToPointHelper(I3, verts)), ti -> normalMap.size() );
				ni4 = normalMap.computeIfAbsent(cylinderSideVecHelper(ixToPointHelper(I4, verts)), ti -> normalMap.size() );
				

				// The quad between the two rings becomes the triangles (I1,I3,I2) and (I3,I4,I2),
				// each corner paired with its radial normal index.
				faces.add(I1); 
				normalIndices.add(ni1); 
				faces.add(I3);
				normalIndices.add(ni3);
				faces.add(I2);
				normalIndices.add(ni2);
				faces.add(I3); 
				normalIndices.add(ni3);
				faces.add(I4);
				normalIndices.add(ni4);
				faces.add(I2);
				normalIndices.add(ni2);
				
				counter = counter +2;
			}
		}
		
		surfaceList[1][1] = counter;
		surfaceList[0][2] = counter+ 1;

		// Now the 1-based number of the last vertex, the top-cap centre.
		iVert = nVerts/3;
		
		for (int i = 1; i <= npT; i++)
		{
			int I1, I2, I3;
		
			if ( i < npT)
			{
				// The last ring starts at 0-based (npL-1)·npT+1. The fan (I1, I2, centre) takes
				// the opposite corner order to the bottom fan. E.g. npL=2, npT=8, i=1 gives
				// 0-based (9,10,17).
				I1 = (npL- 1)*npT + 1 + i; 	
				I2 = (npL - 1)*npT + 1 + i + 1;
				I3 = iVert;
			}
			else
			{
				I1 = (npL -1)*npT + 1 + i;
				I2 = (npL - 1)*npT + 1 + 1; 
				I3 = iVert; 
			}
				// Top-cap corners use normal index 0 (+x).
				faces.add(I1 - 1);
				normalIndices.add(0);
				faces.add(I2 - 1);
				normalIndices.add(0);
				faces.add(I3 - 1);
				normalIndices.add(0);
				counter += 1;
		}
		
		surfaceList[1][2] = counter;
		
		double[] v = new double[3]; double[] r = new double[3];
		Point3d cylinderOriginConverted = cylinderOrigin.getValue(Geometry.LU);
		// Rotates each local vertex by tgl and then adds the origin in Geometry.LU units; the
		// rotation must run before the translation, because the local frame is centred at zero.
		for(int i = 0; i < nVerts; i+=3)
		{
			v[0] = verts.get(i); v[1] = verts.get(i+1); v[2] = verts.get(i+2);
			// Transform defined vertex into new position
			r = matrixVectorTransform(tgl, v);
			verts.set(i,r[0] + cylinderOriginConverted.x);
			verts.set(i+1, r[1] + cylinderOriginConverted.y);
			verts.set(i+2, r[2] + cylinderOriginConverted.z);  
		}
		
		// Transform normals
		Matrix3d transform = new Matrix3d( Stream.of(tgl).flatMapToDouble(DoubleStream::of).toArray() );
	    // Matrix3d reads the nine flattened values row by row, which gives the same matrix as
	    // matrixVectorTransform. Normals are only rotated, not translated, and they are changed in
	    // place after the map is no longer used for lookups.
	    normalVecs.addAll( normalMap.keySet() );
		for(int i = 0; i < normalVecs.size(); i++)
		{
			transform.transform(normalVecs.get(i));
		}
	}
	
	/**
	 * Reads the 0-based vertex index from a flat x,y,z list; index k uses entries 3k, 3k+1 and
	 * 3k+2.
	 */
	private static Point3d ixToPointHelper( int index , List<Double> verts )
	{
		return new Point3d( verts.get( 3 * index ), verts.get( ( 3 * index ) + 1 ), verts.get( ( 3 * index ) + 2) );
	}
	
	/**
	 * Unit vector from the local x axis out to the vertex, used as a side normal. When the vertex
	 * lies on the axis within 1e-4, the foot point coincides with it, so the vector is taken from
	 * the origin instead.
	 */
	private static Vector3d cylinderSideVecHelper( Point3d vertex )
	{
		Point3d nearest = Inter3D.nearestPointOnLine( GeomConstants.PNT3D_ORIGIN, GeomConstants.VEC3D_XPOS, vertex );
		Vector3d vec;
		if ( nearest.epsilonEquals( vertex, 1.0e-4 ) )
		{
			vec = Util3D.vector( GeomConstants.PNT3D_ORIGIN, vertex );  
		}
		else
		{
			vec = Util3D.vector( nearest, vertex );
		}
		
		vec.normalize();
		return vec;
	}
	
	
	
	// Subfunctions
	private static double norm2(double[] verts)
	{
		// Euclidean length of the first three entries.
		return Math.sqrt(verts[0]*verts[0] + verts[1]*verts[1] + verts[2]*verts[2]);
	}
	
	private static double norm3(FDSArray<Double> axis)
	{
		return Math.sqrt(axis.get(0)*axis.get(0) + axis.get(1)*axis.get(1) + axis.get(2)*axis.get(2));
	}
	
	/**
	 * Same length for a plain array; in this file it is used to normalize e2.
	 */
	private static double norm3(double[] axis)
	{
		return Math.sqrt(axis[0]*axis[0] + axis[1]*axis[1] + axis[2]*axis[2]);
	}
	
	/**
	 * Returns v1×v2 as a new array; the inputs are copied into Vector3d objects and not modified.
	 */
	private static double[] crossProduct(double[] v1, double[] v2)
	{
		Vector3d t1 = new Vector3d(v1);
		Vector3d t2 = new Vector3d(v2);
		t1.cross(t1, t2);
		double result[] = {t1.x,t1.y,t1.z};	
		return result;
	}
	
	// Multiplies the 3x3 matrix tgl by the vector v
	private static double[] matrixVectorTransform(double[][] tgl, double[] v)
	{
		double[] result = new double[3];
		// Row j of tgl dotted with v gives result j; the identity matrix returns v unchanged.
		for(int j = 0; j <3; j++)
		{
			for(int k = 0; k <3; k++)
			{
				result[j] +=tgl[j][k]*v[k];
			}
		}		
		return result;
	}
	
	
	/**
	 * Reads a little-endian binary triangle file named by BINARY_FILE, resolved relative to the
	 * directory of the input file being parsed. In order, it reads two counts, nVerts x,y,z
	 * doubles, nFaces triples of 1-based vertex indices, and nFaces surface indices, skipping
	 * fixed byte gaps between blocks without interpreting them.
	 */
	private Pair<IGeom, Surface[]> parseBinaryFile(FDSParseRecord rec)
			throws FDSRecordFormatException
	{
		String fdsFilename = super.getParsingInfo().getParsingFile();
		File dirPath = new File(fdsFilename).getParentFile();
		File bingeom = new File(dirPath, rec.getString("BINARY_FILE"));
		
		Point3d[] verts = null;
		int[] faceIndices = null;
		int[] surfIndices = null;
		
		try (LEDataInputStream ds = new LEDataInputStream(new FileInputStream(bingeom)))
		{
			ds.skipBytes(4);
			ds.readInt();
			ds.skipBytes(8);
			int nVerts = ds.readInt();
			int nFaces = ds.readInt();
			// Each vertex needs 24 bytes (three doubles) and each face 16 (three indices plus a
			// surface index), so the counts must fit in the file length. The products are computed
			// in long to avoid int overflow; e.g. 1000 vertices and 2000 faces need at least 56000
			// bytes.
			if (nVerts < 0 || nFaces < 0
					|| 24L * nVerts + 16L * nFaces > bingeom.length())
			{
				throw new IOException("Invalid vertex or face count in " + bingeom);
			}
			ds.skipBytes(8);
			ds.skipBytes(8);
			
			verts = new Point3d[nVerts];
			for (int i = 0; i < nVerts; i++)
			{
				double x = ds.readDouble();
				double y = ds.readDouble();
				double z = ds.readDouble();
				verts[i] = new Point3d(x,y,z);
			}
			ds.skipBytes(8);
			
			faceIndices = new int[3 * nFaces];
			int faceIndiceIter = 0;
			for (int i = 0; i < nFaces; i++)
			{
				// Indices in the file are 1-based; subtracting 1 makes them 0-based for Mesh.
				faceIndices[faceIndiceIter++] = ds.readInt() - 1;
				faceIndices[faceIndiceIter++] = ds.readInt() - 1;
				faceIndices[faceIndiceIter++] = ds.readInt() - 1;
			}
			ds.skipBytes(8);
			
			surfIndices = new int[nFaces];
			for (int i = 0; i < nFaces; i++)
			{
				surfIndices[i] = ds.readInt();
			}	
			
		}
		catch (IOException e)
		{
			// Any read failure, including a missing file or an early end of file, prints the stack
			// trace and is reported as an unreadable BINARY_FILE for this record.
			e.printStackTrace();
			throw new FDSRecordFormatException(rec,
					String.format(Intl.intl("The %s record cannot be read."),"BINARY_FILE")
					);
		}
		
		IGeom geom = new SolidGeom(new Mesh(verts,faceIndices,Mesh.TRIANGLES));
		// Surface index k in the file selects the k-th SURF_ID name, and 0 selects the default
		// material.
		Surface[] surfs = getSurfArray(getUniqueSurfs(rec),surfIndices);
		return new Pair<>(geom,surfs);
	}
	
	/**
	 * Resolves every SURF_ID name in order, so list position k-1 corresponds to surface index k in
	 * the face data.
	 */
	private List<Surface> getUniqueSurfs(FDSParseRecord rec)
			throws FDSRecordFormatException
	{
		List<String> names = rec.getList("SURF_ID", true);
		Predicate<Surface> filter = Obstruction.getSurfaceFilter();
		List<Surface> uniqueSurfs = new ArrayList<>(names.size());
		for (String name : names)
		{
			uniqueSurfs.add(getSurfaceSafe(rec,name,filter));
		}
		return uniqueSurfs;
	}
	
	/**
	 * Maps each per-face index to a surface: 0 gives the default material, and k gives
	 * uniqueSurfs[k-1]. E.g. names [A,B] with indices [0,2,1] give [default, B, A]. An index
	 * beyond the list throws an IndexOutOfBoundsException.
	 */
	private Surface[] getSurfArray(List<Surface> uniqueSurfs, int[] surfIxs)
	{	
		Surface[] surfs = new Surface[surfIxs.length];
		for (int i = 0; i < surfIxs.length; i++)
		{
			surfs[i] = (surfIxs[i] == 0
					? getDefaultMat()
					: uniqueSurfs.get(surfIxs[i] - 1)
					);
		}
		return surfs;
	}
	
	
	/**
	 * A box taken from the record's XB corners, with surfaces chosen by getSurfs.
	 */
	private Pair<IGeom, Surface[]> parseBlock(FDSParseRecord rec) throws FDSRecordFormatException
	{	
		IGeom geom = parseXBGeom( rec, "GEOM", "XB", true );
		Surface[] surfs = getSurfs( rec );		
		return new Pair<>( geom, surfs );
	}
	
	/**
	 * reads the surfaces of a block GEOM record
	 */
	private Surface[] getSurfs( FDSParseRecord rec )
			throws FDSRecordFormatException
    {
	    // The result has length 1 when one surface applies to the whole box and length 6
	    // otherwise.
	    Predicate<Surface> surfFilter = Obstruction.getSurfaceFilter();
	    Surface[] surfs = null;
	    // SURF_ID uses only its first name, even when several are listed.
	    if ( rec.contains( "SURF_ID" ) )
	    {
		    List<String> names = rec.getList( "SURF_ID", true );
		    Surface surf = getSurfaceSafe( rec, names.get( 0 ), surfFilter );
		    surfs = new Surface[] {surf};
	    }
	    else if ( rec.contains( "SURF_IDS" ) )
	    {
		    // Six slots are filled from three names: entry 1 fills the first four slots, entry 2
		    // the fifth and entry 0 the sixth.
		    FDSArray<String> surfIDs = rec.getArray( "SURF_IDS", false );
		    surfs = new Surface[]{getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ), 
						          getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ), 
						          getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ), 
						          getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ),
						          getSurfaceSafe( rec, surfIDs.get( 2 ), surfFilter ),
						          getSurfaceSafe( rec, surfIDs.get( 0 ), surfFilter )};
	    }
	    else if ( rec.contains( "SURF_ID6" ) )
	    {
	    	// SURF_ID6 maps its six names one-to-one onto the six slots.
	    	FDSArray<String> surfIDs = rec.getArray( "SURF_ID6", false );
	    		surfs = new Surface[] { getSurfaceSafe( rec, surfIDs.get( 0 ), surfFilter ), 
	    								getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ),
	    								getSurfaceSafe( rec, surfIDs.get( 2 ), surfFilter ),
	    								getSurfaceSafe( rec, surfIDs.get( 3 ), surfFilter ),
	    								getSurfaceSafe( rec, surfIDs.get( 4 ), surfFilter ),
	    								getSurfaceSafe( rec, surfIDs.get( 5 ), surfFilter )};
	    }
	    else
	    {
		    Surface defSurf = getDefaultMat();
		    surfs = new Surface[]{defSurf};
	    }
	
	    // Six surfaces that GeomUtil.isUniform reports as uniform collapse to a single entry.
	    if ( ( surfs.length > 1 ) && GeomUtil.isUniform( surfs ) )
	    {
		    surfs = new Surface[] { surfs[0] };
	    }
	    
	    // Past this point the array holds either 1 or 6 surfaces, so the copy below only handles
	    // the six-surface case.
	    if ( surfs.length == 1 )
	    {
		    return surfs;
	    }
	    else  
	    {
		    Surface[] finalSurfs = new Surface[6];
		    finalSurfs[0] = surfs[0];
		    finalSurfs[1] = surfs[1];
		    finalSurfs[2] = surfs[2];
		    finalSurfs[3] = surfs[3];
		    finalSurfs[4] = surfs[4];
		    finalSurfs[5] = surfs[5];
		    return finalSurfs;
	    }
    }
	
	/**
	 * Builds a triangulated sphere with radial per-corner normals. It uses an icosphere refined by
	 * N_LEVELS, or a latitude/longitude grid when N_LAT and N_LONG are given without N_LEVELS.
	 * SURF_IDS and SURF_ID6 are dropped with a warning, and otherwise the first SURF_ID name is
	 * used.
	 */
	private Pair<IGeom, Surface[]> parseSphere(FDSParseRecord rec, IPropertySet elements )
			throws FDSRecordFormatException			

	{
		Surface[] surfs = null;
		if ( rec.contains( "SURF_IDS" ) || rec.contains( "SURF_ID6" ) )
		{
			String errorRec = rec.contains( "SURF_IDS" ) ? "SURF_IDS" : "SURF_ID6";
			addWarning(rec,
					String.format(Intl.intl("Spherical GEOM records do not support %s."), errorRec),
					String.format(Intl.intl("%s dropped from record."), errorRec)
					);
			surfs = new Surface[1];
			surfs[0] = getDefaultMat();
		}
		else
		{
			Predicate<Surface> surfFilter = Obstruction.getSurfaceFilter();
			List<String> names = rec.getList("SURF_ID", true);
			Surface surf = getSurfaceSafe(rec,names.get( 0 ),surfFilter);
			surfs = new Surface[] {surf};

		}
		
		UnitPoint3D sphereOrigin   = parseLoc( rec, "GEOM", "SPHERE_ORIGIN", true );
		UnitDouble  sphereRadius   = rec.getUnitDouble       ( "SPHERE_RADIUS"  );	  
		// SPHERE_RADIUS is required; without it the record fails instead of falling back to a
		// default.
		if (sphereRadius == null) {throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s is missing in a geom record."), "SPHERE_RADIUS"));} 
		Integer nLevels            = rec.getInteger          ( "N_LEVELS"       );
	    Integer nLat               = rec.getInteger          ( "N_LAT"          );
		Integer nLong              = rec.getInteger          ( "N_LONG"         );
		
		// Without N_LEVELS and with only one of N_LAT/N_LONG, the record falls back to one
		// refinement level and warns.
		if ( nLevels == null && ( nLat == null || nLong == null ))
		{
			addWarning(rec, 
					Intl.intl("Spherical GEOM records need either the N_LEVELS parameter or both the N_LAT and N_LONG parameter"),
					Intl.intl("Substituting default values for N_LEVEL"));
			nLevels = 1;
		}		
		
		int sphereType = 0;
		int nFaces = 0;
		
		// The grid form (2) is used only when N_LEVELS is absent and both counts are positive;
		// every other case takes the icosphere form (1).
		sphereType = (nLevels == null && nLat > 0 && nLong > 0) ? 2 : 1;
		if(sphereType == 1)
		{
			// N_LEVELS of -1 derives the refinement level from the mesh resolution
			if(nLevels == -1) { nLevels = (int)(Math.log((2*Math.PI*sphereRadius.getValue(Geometry.LU))/(5*d_meshDx))/Math.log(2)); };
			// N_LEVELS -1 takes log2(2πr/(5·dx)), truncated. E.g. r=1 and dx=0.1 give
			// log2(12.57)=3.65, so 3, where dx is d_meshDx from the last MESH. The level is then
			// clamped to 0..7.
			nLevels = Math.min(7, Math.max(0, nLevels));

			// 20·(4^n+1) is slightly above the 20·4^n faces a full refinement produces, e.g. 1300
			// against 1280 for n=3.
			nFaces = (int)(20*(Math.pow(4, nLevels)+1));
		}
		else
		{
			// A longitude count below 6 is replaced by one from the mesh width: r=1 and dx=0.1
			// give (int)(2π/0.1)+1 = 63, and 6 is the lower bound.
			if(nLong < 6) { nLong = Math.max(6, (int)((2*Math.PI*sphereRadius.getValue(Geometry.LU))/d_meshDx) + 1);}
	        
			// Likewise, a latitude count below 3 becomes (int)(πr/dx)+1, e.g. 32, with 3 as the
			// lower bound.
			if(nLat < 3) { nLat = Math.max(3, (int)((Math.PI*sphereRadius.getValue(Geometry.LU))/d_meshDx) + 1); }
	    	
			// This count only sets the refinement budget; InitSphere2 itself generates
			// 2·nLong·(nLat-2) triangles.
			nFaces = 2*nLat*nLong;
		}
		
		List<Double> sphereVerts = new ArrayList<>();
		List<Integer> sphereFaces = new ArrayList<>();
		// face and vertex limits for the refinement, at least 24000
		int maxFaces = nFaces;
		// With at least 24000 faces and three times as many vertices, the budgets stay above what
		// any clamped level needs, so refinement always reaches the full level.
		maxFaces = Math.max(maxFaces, 24000);
		int maxVerts = Math.max(24000, 3*maxFaces);
		
		if(sphereType == 1)
		{	
			InitSphere(nLevels, maxFaces, maxVerts, sphereVerts, sphereFaces);
		}
		else
		{
			InitSphere2(nLat, nLong, sphereVerts, sphereFaces);
		}
		
		// The unit sphere is scaled by the radius and moved to SPHERE_ORIGIN, both in Geometry.LU
		// units.
		double sphere_radius = sphereRadius.getValue(Geometry.LU);
		Point3d origin = sphereOrigin.getValue(Geometry.LU);
		
		Point3d[] verts = new Point3d[sphereVerts.size()/3];
		
		for(int m = 0; m < sphereVerts.size();)
		{
			int vix = m/3;
			verts[vix] = new Point3d( origin.x + sphere_radius*sphereVerts.get(m++),
					origin.y + sphere_radius*sphereVerts.get(m++),
					origin.z + sphere_radius*sphereVerts.get(m++));
		}
		
		// Converting faces list to an int[]
		int[] indicies = new int[sphereFaces.size()];
		// One normal per vertex, pointing from the origin through the vertex. Because the triangle
		// index array is reused for the normal mesh, each triangle corner takes its vertex's
		// normal.
		Vector3d[] sphereNormals = new Vector3d[verts.length]; 
		final ElementMesh.Mapping faceVert = ElementMesh.Mapping.PER_PRIM_VERTEX;

		for(int i = 0; i < sphereFaces.size(); i++)
		{
			indicies[i] = sphereFaces.get(i);
		}
		
		for ( int i = 0; i < sphereNormals.length; i++ )
		{
			sphereNormals[i] = Util3D.vector( sphereOrigin.getValue( Geometry.LU), verts[i] );
			sphereNormals[i].normalize(); 
		}
	
		ElementMesh<Vector3d> normalMesh = new ElementMesh<>(faceVert,sphereNormals,indicies,3);
		//Storing the normal object
		elements.setIfNotDefault( Elements.NORMAL, normalMesh );
		
		//Converting Triangles + verts to a geometry object
		IGeom geom = new SolidGeom(new Mesh(verts,indicies,Mesh.TRIANGLES));

		
		return new Pair<>(geom, surfs);	
	}
	
	/**
	 * Builds a cylinder from length, radius, origin and axis, with 1 axial and 8 angular segments
	 * by default. It stores per-corner normals, and creases derived from them, in elements.
	 * SURF_ID6 is dropped with a warning; SURF_IDS gives one surface per triangle by part, and
	 * otherwise the first SURF_ID name is used.
	 */
	private Pair<IGeom, Surface[]> parseCylinder(FDSParseRecord rec, IPropertySet elements) throws FDSRecordFormatException
	{		
		Surface[] surfs = null;
		Predicate<Surface> surfFilter = Obstruction.getSurfaceFilter();
		List<Surface> surfList = new ArrayList<>();
		// Filled by defineCylinder: row 0 holds the first and row 1 the last 1-based triangle
		// numbers of the bottom cap, side and top cap.
		int[][] surfaceList = new int[2][3];	
		
	    UnitDouble  cylinderLength     = rec.getUnitDouble       ( "CYLINDER_LENGTH"     );
	    UnitDouble  cylinderRadius     = rec.getUnitDouble       ( "CYLINDER_RADIUS"     );
	    UnitPoint3D cylinderOrigin     = parseLoc( rec, "GEOM",    "CYLINDER_ORIGIN", true );
	    FDSArray<Double>  cylinderAxis = rec.getArray            ( "CYLINDER_AXIS"    , true);
	    Integer     cylinderNsegTheta  = rec.getInteger          ( "CYLINDER_NSEG_THETA" );
		Integer     cylinderNsegAxis   = rec.getInteger          ( "CYLINDER_NSEG_AXIS"  );		
	    
		// Define default values if needed
		if( cylinderNsegAxis == null )  {cylinderNsegAxis  = 1;}
		if( cylinderNsegTheta == null ) {cylinderNsegTheta = 8;} 
		
		    
		// Define vertices for cylinder
	    List<Double>      verts        = new ArrayList<>();
	    List<Integer>      faces        = new ArrayList<>();
	    // Used to create displayed normals, define surface indexes, and determine number of elements
	    List<Vector3d>    normalVerts  = new ArrayList<>();
	    // normalVerts receives the distinct normal directions, and normalIndices one index into
	    // them per triangle corner, in the same order as faces.
	    List<Integer>   normalIndices = new ArrayList<>(); 
	    
	    // Convert cylinder axis, origin, length, and radius into vertices and faces
	    defineCylinder( cylinderAxis, cylinderLength.getValue(Geometry.LU), cylinderNsegAxis, cylinderNsegTheta, 
	    		        verts, faces, normalVerts, normalIndices, surfaceList, cylinderRadius, cylinderOrigin );
		    
	    if( rec.contains( "SURF_ID6" ) )
	    {
	    	addWarning(rec,
					String.format(Intl.intl("Cylindrical GEOM records do not support %s."), "SURF_ID6"),
					String.format(Intl.intl("%s dropped from record."), "SURF_ID6")
					);
	    	surfs = new Surface[1];
	    	surfs[0] = getDefaultMat();
	    }
	    else if( !rec.contains( "SURF_IDS" ) )
		{
			List<String> names = rec.getList( "SURF_ID", true );
			Surface surf = getSurfaceSafe( rec, names.get( 0 ), surfFilter );
			surfs = new Surface[]{surf};
		}
	    else if( rec.contains( "SURF_IDS" ) )
	    { 	// one surface per face: bottom cap, side, top cap
		    FDSArray<String> surfIDs = rec.getArray( "SURF_IDS", false );
		    
		    // Per-triangle surfaces in face order: SURF_IDS entry 2 for the bottom-cap triangles,
		    // entry 1 for the side and entry 0 for the top cap. E.g. 8 angular and 1 axial segment
		    // give 8+16+8 = 32 entries, one per triangle.
		    for( int i = 1; i <= surfaceList[1][0]; i++ ) {surfList.add( getSurfaceSafe( rec, surfIDs.get( 2 ), surfFilter ) );} // bottom cap
		    for( int i = surfaceList[0][1]; i <= surfaceList[1][1]; i++ ) { surfList.add( getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter ) );} // side
		    for( int i = surfaceList[0][2]; i <= surfaceList[1][2]; i++ ) { surfList.add( getSurfaceSafe( rec, surfIDs.get( 0 ), surfFilter ) );} // top cap
		    
		    surfs = new Surface[ surfList.size() ]; 
		    for( int i = 0; i < surfList.size(); i++ ) 
		    {
		    	surfs[i] = surfList.get( i );
		    }
	    }
			   
		    // Converting lists to primitive arrays for geometry to accept
			int[] indicies = new int[faces.size()];
			for ( int i = 0; i < faces.size(); i++ )
			{
				indicies[i] = faces.get( i );
			}

			Point3d[] verts3d = new Point3d[verts.size() / 3];
			for ( int m = 0; m < verts.size(); )
			{
				int vix = m / 3;
				verts3d[vix] = new Point3d( verts.get( m++ ), verts.get( m++ ), verts.get( m++ ) );
			}
			
			// The normal mesh maps each triangle corner (3 per primitive) to one of the distinct
			// normals collected by defineCylinder.
			Vector3d[] cylinderNorms = theUtil.toArray(normalVerts);
			ElementMesh<Vector3d> normalMesh = new ElementMesh<>( ElementMesh.Mapping.PER_PRIM_VERTEX, cylinderNorms, theUtil.toIntArray(normalIndices), 3 );
			//Storing the normal object
			elements.setIfNotDefault( Elements.NORMAL, normalMesh );
			//converting triangles + verts to geometry object
			IGeom geom = new SolidGeom(new Mesh(verts3d,indicies,Mesh.TRIANGLES));
			
			// Generate creases from the normals
			IPropsSrc dispProps = Obstruction.getDisplayProps(surfs,new Color[]{null},false,GeomUtil.isCullGeom( geom ));
			// Creases are derived from the normal mesh with the display properties of the chosen
			// surfaces and the geometry's cull setting, using counter-clockwise face orientation.
			elements.setIfNotDefault( Elements.CREASE ,Elements.generateCreasesFromNormals(geom, dispProps, normalMesh, Elements.CCW) ); 

			return new Pair<>(geom,surfs);
	}
	
	/**
	 * Turns an IJK(1)×IJK(2) grid of ZVALS heights over the XB x-y rectangle into a closed solid.
	 * The parts are the terrain top, an optional strip out to the domain edges when EXTEND_TERRAIN
	 * is set, vertical walls down to a depth ZLOW, and a bottom cap. Normals and creases are
	 * generated into elements. SURF_ID6 is dropped with a warning; otherwise the first SURF_ID or
	 * SURF_IDS name covers the whole solid.
	 */
	private Pair<IGeom, Surface[]> parseTerrain(FDSParseRecord rec, IPropertySet elements) throws FDSRecordFormatException
	{
	
		Surface[] surfs = null;
		Predicate<Surface> surfFilter = Obstruction.getSurfaceFilter();
		
		if( rec.contains( "SURF_ID6" ) )
	    {
			addWarning(rec,
					String.format(Intl.intl("Terrain GEOM records do not support %s."), "SURF_ID6"),
					String.format(Intl.intl("%s dropped from record."), "SURF_ID6")
					);
			surfs = new Surface[1];
			surfs[0] = getDefaultMat();
	    }
		else if( rec.contains( "SURF_ID" ) )
		{
			List<String> names = rec.getList( "SURF_ID", true );
			Surface surf = getSurfaceSafe( rec, names.get( 0 ), surfFilter );
			surfs = new Surface[]{surf};
		}
 	    else
	    { 	
		    FDSArray<String> names = rec.getArray( "SURF_IDS", true );
			Surface surf = getSurfaceSafe( rec, names.get( 0 ), surfFilter );
			surfs = new Surface[]{surf};
	    }
		
		FDSArray<UnitDouble> xb  = rec.getArray ("XB"  , true   );
		Double ZMIN              = rec.getDouble( "ZMIN", true );
		FDSArray<Integer> terrainIJK = rec.getArray ("IJK" , true   );
		// Both grid counts must be at least 2, because positions are interpolated by dividing by
		// IJK-1.
		if ( terrainIJK.get(0) < 2 || terrainIJK.get(1) < 2) {throw new FDSRecordFormatException(rec, Intl.intl("Error: IJK (1) and IJK(2) on %GEOM line needs to be at least 2")) ;}			
		List<UnitDouble> zvalsRaw            = rec.getList ("ZVALS" , true  );
		
		// Heights are converted to metres, like the XB values read below.
		List<Double> zvals = new ArrayList<>();
		
		for ( UnitDouble item : zvalsRaw)
		{
			zvals.add( item.getValue( SI.METER ) );
		}		
		
		// Check that correct number of ZVALS
		int n_zvals = zvalsRaw.size(); 		
		// One height per grid node is required, e.g. IJK 3,4 needs exactly 12 ZVALS.
		if ( n_zvals != (terrainIJK.get(0) * terrainIJK.get(1)))
		{
		    throw new FDSRecordFormatException(rec, String.format(Intl.intl("ERROR: Expected %d Z values, found %d"), terrainIJK.get(0) * terrainIJK.get(1), n_zvals));
		} 		

	    // Handle basic horizon logic
	    
	    boolean extendTerrain = rec.getBoolean("EXTEND_TERRAIN", true );
		// zvalFactor blends the extension ring's heights between the terrain border (0) and
		// ZVAL_HORIZON (1).
		Double zvalHorizon = rec.getDouble("ZVAL_HORIZON", true );
		double zvalFactor = 1;
		
		// With no ZVAL_HORIZON the default lies just above 1e20, so the next test sets zvalFactor
		// to 0 and the extension strip stays level with the terrain's border.
		if ( zvalHorizon == null ) { zvalHorizon = 1.001*1e20;} // default horizon
		
		if ( zvalHorizon > 1e20 ) { zvalFactor = 0; } // give flat horizon if zvalHorizon above a certain amount
		
		// Sentinels that the first mesh replaces in the min/max below.
		double XLOW = 1e10; 
		double XHI  = -1e10;
		double YLOW = 1e10;
		double YHI  = -1e10;	
		
		// Compute computational domain geometry
		
		if ( extendTerrain )
		{
		
			// MESH style
			for ( Pair<UnitPoint3D[], FDSArray<Integer>> m : d_meshes )
			{
				// The domain's x-y extent is the union of all MESH records read before this GEOM.
				XLOW  = Math.min(XLOW, m.v1[0].x());
			    XHI   = Math.max(XHI , m.v1[1].x());
			    YLOW  = Math.min(YLOW, m.v1[0].y());
			    YHI   = Math.max(YHI , m.v1[1].y());	
			}
			
			// When extension is requested, a terrain XB side at or beyond the domain bounds fails
			// the record with an error instead of clipping.
			if ( xb.get(0).getValue( SI.METER ) <= XLOW || (xb.get(1).getValue( SI.METER )) >= XHI ||
				 xb.get(2).getValue( SI.METER ) <= YLOW || (xb.get(3).getValue( SI.METER )) >= YHI )
			{
				
				// the terrain XB must lie entirely within the domain to be extended, otherwise throw an error
				
				if ( xb.get(0).getValue( SI.METER ) <= XLOW || 
					 xb.get(1).getValue( SI.METER ) >= XHI  ||
					 xb.get(2).getValue( SI.METER ) <= YLOW ||
					 xb.get(3).getValue( SI.METER ) >= YHI )
				{
					boolean write_warning = false;
					
				    if ( xb.get(0).getValue( SI.METER ) <= XLOW )
				    {
				    	write_warning = true;
				    	extendTerrain = false;
				    }
				    if ( xb.get(1).getValue( SI.METER ) >= XHI  ) 
				    { 
				    	write_warning = true; 
				    	extendTerrain = false; 
				    }
				    if ( xb.get(2).getValue( SI.METER ) <= YLOW ) 
				    {
				    	 write_warning = true;
				    	 extendTerrain = false;
				    }
				    if ( xb.get(3).getValue( SI.METER ) >= YHI  ) 
				    { 
				    	write_warning = true; 
				    	extendTerrain = false;
				    }
				    if (write_warning) { throw new FDSRecordFormatException(rec, Intl.intl("Cannot be extended. When setting EXTEND_TERRAIN= TRUE, make sure it lays entirely within the computational domain"));}									
				}
				
			}
		}	
		
		double ZMIN2 = 1e10;
		
		// ZMIN2 is the lowest mesh bottom minus six cells of that mesh's z height; e.g. z from 0
		// to 10 with K=20 gives 0 - 6/20·10 = -3.
		for ( Pair<UnitPoint3D[], FDSArray<Integer>> m : d_meshes )
			ZMIN2 = Math.min(ZMIN2, m.v1[0].z() - 6.0/m.v2.get(2)*(m.v1[1].z()-m.v1[0].z()) );
		
		double ZHI = Collections.max(zvals);
		double ZLOW = Collections.min(zvals);
		
		// The solid reaches below the lowest height by 10% of the height range, rounded down, or
		// lower if ZMIN or ZMIN2 is lower. E.g. heights 2..12 give floor(1)=1, and with ZMIN 0 and
		// ZMIN2 -3 the depth is -3.
		ZLOW = Math.min( Math.floor(ZLOW- 0.1*(ZHI-ZLOW)), Math.min(ZMIN, ZMIN2 ) );
		
		// Define index arrays
		int[] B_IND = new int[ 2 * (terrainIJK.get(0)  + terrainIJK.get(1)) - 3 ];
		// Perimeter arrays: 2(I+J)-4 border nodes plus the first one repeated to close the loop,
		// e.g. I=J=3 gives 8+1 = 9 entries.
		int[] E_IND = new int[ 2 * (terrainIJK.get(0)  + terrainIJK.get(1)) - 3 ];
		int[] F_IND = new int[ 2 * (terrainIJK.get(0)  + terrainIJK.get(1)) - 3 ];
		
		List<Double> verts = new ArrayList<>();
		List<Integer> faces  = new ArrayList<>();
		
		// Reference positions
		
		int IJ = 1;
		// IJ is the 1-based number the next vertex will get; after the grid it equals I·J+1, and
		// the extension and foot loops keep counting from there.
		for (int j = 1; j <= terrainIJK.get(1); j++ )
		{
			for (int i = 1; i <= terrainIJK.get(0); i++)
			{
				// x runs linearly from XB(1) at i=1 to XB(2) at i=I, and y from XB(3) to XB(4);
				// ZVALS is read in row order with x varying fastest.
				verts.add( 
						((xb.get(0).getValue( SI.METER )*(terrainIJK.get(0)-i))+xb.get(1).getValue( SI.METER ) * (i-1))/( terrainIJK.get(0)-1 ));
				verts.add(
						((xb.get(2).getValue( SI.METER )*(terrainIJK.get(1)-j))+xb.get(3).getValue( SI.METER ) * (j-1))/( terrainIJK.get(1)-1 ));
				verts.add(zvals.get(IJ-1));
                IJ++;
			}
		}
				
		// Form boundary indices in the order required to create triangular faces
		
		int counter = 0;
		// Walks the border anticlockwise seen from +z: bottom row left to right, right column up,
		// top row right to left, left column down. E.g. I=J=3 gives 1,2,3,6,9,8,7,4, then wraps to
		// 1.
		for ( int i = 1; i <= terrainIJK.get(0); i++)
		{
			B_IND[counter] = i;
			counter++;
		}
		for ( int j = 2; j <= terrainIJK.get(1); j++)
		{
			B_IND[counter] = ((j-1)*terrainIJK.get(0))+terrainIJK.get(0);
			counter++;
		}
		for (int i = terrainIJK.get(0) - 1; i >= 1; i--)
		{
			B_IND[counter] = (terrainIJK.get(1)-1)*terrainIJK.get(0) + i;
			counter++;
		}
		for ( int j = terrainIJK.get(1) - 1; j >= 2; j--)
		{
			B_IND[counter] = (j-1)*terrainIJK.get(0) + 1;
			counter ++;
		}
		
		B_IND[counter] = B_IND[0];
		// Number of perimeter entries including the wrap, e.g. 9; the non-extended branch loops
		// over IJB-1 of them.
		int IJB = counter + 1;

		// Form faces
		for (int j = 1; j <= terrainIJK.get(1)-1; j++)
		{
			for (int i = 1; i <= terrainIJK.get(0)-1; i++)
			{
				// For each cell, i1 is lower-left, i2 lower-right, i3 upper-right and i4
				// upper-left. The cell is split into (i1,i2,i3) and (i1,i3,i4), both anticlockwise
				// from above, with 1 subtracted to make them 0-based.
				int i1 = (j-1)*terrainIJK.get(0) + i        ;
                int i2 = i1+1                               ;
                int i3 = i2+terrainIJK.get(0)                 ;			
                int i4 = i3-1                               ;	
                
                faces.add(i1 - 1);
                faces.add(i2 - 1);
                faces.add(i3 - 1);
				faces.add(i1 - 1);
				faces.add(i3 - 1);
				faces.add(i4 - 1);
			}
		}
		
		// Form edges

        if ( extendTerrain )
        {
        	// The extension ring has one vertex per border node, placed on the domain rectangle's
        	// boundary with the same number of equal steps per side. E_IND lists them in the same
        	// perimeter order as B_IND, so the two loops pair up.
        	double DELX = (XHI - XLOW)/(terrainIJK.get(0)-1);
        	double DELY = (YHI - YLOW)/(terrainIJK.get(1)-1);
        	
        	int IJE = 1;
        	for (int i = 1; i <= terrainIJK.get(0);i++)
        	{
        		verts.add( XLOW + DELX*(i-1)                        );
        		verts.add( YLOW                                     );
        		// The height mixes the matching border height and the horizon: zvalFactor 0 copies
        		// the border height, and 1 uses ZVAL_HORIZON.
        		verts.add( (1-zvalFactor)*zvals.get(i-1) + zvalFactor*zvalHorizon );
        		E_IND[IJE - 1] = IJ;
                IJE ++;
                IJ ++;
        	}
        	for (int j = 2; j <= terrainIJK.get(1);j++)
        	{
        		verts.add( XLOW + DELX*(terrainIJK.get(0)-1)              );
        		verts.add( YLOW + DELY*(j-1)                              );
        		// The right-column node (I, j) has 0-based ZVALS index (j-1)·I + I-1.
        		verts.add( (1-zvalFactor)*zvals.get( (j-1)*terrainIJK.get(0) + (terrainIJK.get(0)-1)) + zvalFactor*zvalHorizon );
        		E_IND[IJE - 1] = IJ;
                IJE ++;
                IJ ++;
        	}
        	for (int i = terrainIJK.get(0)-1; i>=1;i--)
        	{
        		verts.add(XLOW + DELX*(i-1)                                      );
            	verts.add(YLOW + DELY*(terrainIJK.get(1)-1)                      );
            	verts.add((1-zvalFactor)*zvals.get( (terrainIJK.get(1)-1)*terrainIJK.get(0) + i - 1 ) + zvalFactor*zvalHorizon);
            	E_IND[IJE - 1] = IJ;
                IJE ++;
                IJ ++;
        	}
        	for (int j = terrainIJK.get(1)-1; j>=2;j--)
        	{
        		verts.add(XLOW                                             );
        		verts.add(YLOW + DELY*(j-1)                                );
        		verts.add((1-zvalFactor)*zvals.get( (j-1)*terrainIJK.get(0) + 1 - 1 ) + zvalFactor*zvalHorizon);
        		E_IND[IJE - 1] = IJ;
                IJE ++;
                IJ ++;
        	}
        	// Closes the ring, so segment i can use entries i and i+1 without wrapping.
        	E_IND[IJE - 1] = E_IND[0];	
        	
        	// Project to horizon
        	
        	for (int i=1; i<=IJE-1;i++)
        	{
        		// 1-based vertex n has its x at flat index 3n-3 and its y at 3n-2. The copy drops
        		// each ring vertex straight down to ZLOW, forming the foot of the outer wall.
        		verts.add(verts.get (3 * E_IND[i-1] - 2 - 1) );
        		verts.add(verts.get (3 * E_IND[i-1] - 1 - 1) );
        		verts.add(ZLOW);
        		F_IND[i-1] = IJ;
                IJ ++;
        	}
        	// Closes the foot ring the same way as E_IND.
        	F_IND[IJE - 1] = F_IND[0];
        	
        	// Edge surfaces
        	
        	for (int i = 1; i <= 2 * (terrainIJK.get( 0 ) + terrainIJK.get( 1 ))-4; i++)
        	{
        		// One segment per perimeter step, 2(I+J)-4 in all. It joins consecutive
        		// extension-ring vertices to the matching terrain border vertices with two
        		// triangles.
        		int i1 = E_IND[i-1];
                int i2 = E_IND[i+1 - 1];
            	int i3 = B_IND[i + 1 - 1] ;
            	int i4 = B_IND[i - 1] ;
            	faces.add(i1 - 1) ;
                faces.add(i2 - 1) ;
                faces.add(i3 - 1) ;
                faces.add(i1 - 1);
                faces.add(i3 - 1);
                faces.add(i4 - 1);
        	}
        	
        	// Base surfaces
        	
        	for (int i = 1; i<=2*(terrainIJK.get(0)+terrainIJK.get(1))-4;i++)
        	{
        		// Wall strip from the foot ring at ZLOW up to the extension ring, built in the
        		// same order as the strip above.
        		int i1 = F_IND[i-1];
        		int i2 = F_IND[ i+1 - 1];
        		int i3 = E_IND[i + 1 - 1];
        		int i4 = E_IND[i-1];
        		faces.add(i1 - 1);
        		faces.add(i2 - 1);
        		faces.add(i3 - 1);
                faces.add(i1 - 1);
                faces.add(i3 - 1);
                faces.add(i4 - 1);
        	}	
        	
        } else {
        	
        	// Without extension, the walls drop directly from the terrain border, so the foot ring
        	// is built under B_IND instead of E_IND.
        	for ( int i = 1; i <= IJB-1; i++ )
        	{
        		verts.add(verts.get (3 * B_IND[i-1] - 2 - 1) );
        		verts.add(verts.get (3 * B_IND[i-1] - 1 - 1) );
        		verts.add(ZLOW);
        		F_IND[i-1] = IJ;
                IJ ++;
        	}
        	
        	// counter still points at the wrap slot of B_IND, which here receives the first foot
        	// vertex.
        	F_IND[counter] = F_IND[0];
        	
        	// The wall segments run from the foot ring up to the terrain border, one quad per
        	// perimeter step.
        	for (int i = 1; i <= 2 * (terrainIJK.get(0) + terrainIJK.get(1))-4; i++)
        	{
        		int i1 = F_IND[i-1];
        		int i2 = F_IND[i+1 -1];
        		int i3 = B_IND[i+1 -1];
        		int i4 = B_IND[i-1];
        		faces.add(i1 - 1);
        		faces.add(i2 - 1);
        		faces.add(i3 - 1);
                faces.add(i1 - 1);
                faces.add(i3 - 1);
                faces.add(i4 - 1);
        	}	
        }
        
        

        // Bottom cap over the N = 2(I+J)-4 foot vertices, triangulated by zipping inward from both
        // ends of the ring. The corner order is reversed relative to the ring so the cap winds
        // opposite to the top surface. E.g. N=8 gives one triangle (F1,F0,F7), two quads and a
        // closing triangle, N-2 = 6 triangles in all.
        int i1 = F_IND[0];
        int i2 = F_IND[1];
        int i3 = F_IND[(2*(terrainIJK.get( 0 )+terrainIJK.get( 1 ) )-3-1)-1];
        faces.add(i2 - 1);
        faces.add(i1 - 1);
        faces.add(i3 - 1);
       
        // Pairs F[i-1],F[i] on one side with F[N-i],F[N-i+1] on the other and splits each quad
        // into two triangles; N is always even, so the two sides meet at the middle.
        for (int i = 2; i <= (2*(terrainIJK.get(0) + terrainIJK.get(1))- 6 )/2; i++)
        {
        	int i1a = F_IND[i-1];
        	int i2a = F_IND[i+1-1];
        	int i3a = F_IND[(2*(terrainIJK.get(0)+ terrainIJK.get(1))-3-i)-1];
        	int i4a = F_IND[(2*(terrainIJK.get(0)+ terrainIJK.get(1))-2-i)-1];
        	faces.add(i2a -1);
        	faces.add(i1a -1);
        	faces.add(i4a -1);
            faces.add(i2a -1);
            faces.add(i4a -1);
            faces.add(i3a -1);
        }
        
        
        // The closing triangle uses the three foot vertices around the middle, F[N/2-1], F[N/2]
        // and F[N/2+1]; i is reused as the index variable of the next loop.
        int i = (2*(terrainIJK.get( 0 )+terrainIJK.get( 1 ))-4)/2;
        
        i1 = F_IND[i-1];
        i2 = F_IND[i+1-1];
        i3 = F_IND[i+2-1];
        
        faces.add(i2 - 1);
        faces.add(i1 - 1);
        faces.add(i3 - 1);
        
        // Converting lists to primitive arrays for geometry to accept
        int[] indicies = new int[faces.size()]; // <- an array for the indexes in verts used to combine into triangles
        for ( i = 0; i < faces.size(); i++ )
        {
            indicies[i] = faces.get( i );
        }
        // an array for the P1,P2,P3 info of the triangles
        Point3d[] verts3d = new Point3d[verts.size() / 3];
        for ( int m = 0; m < verts.size(); )
        {
            int vix = m / 3;
            verts3d[vix] = new Point3d( verts.get( m++ ), verts.get( m++ ), verts.get( m++ ) );
        }
        // process the triangles and verticies into mesh geometry
        Mesh tempMesh = new Mesh(verts3d,indicies,Mesh.TRIANGLES );
        // Generate normals for object
		IElemSource<Elements.Orient> faceOrients = Elements.CCW;
		double degree = 60;
		// Normals are generated from the finished mesh with counter-clockwise face orientation and
		// a 60-degree angle, passed in radians.
		IElemSource<Vector3d> normalMesh = Elements.generateNormals(tempMesh, faceOrients, Math.toRadians( degree ));
		// Generate creases for object
		IPropsSrc props = Obstruction.getDisplayProps(surfs, new Color[]{null}, false, GeomUtil.isCullGeom( tempMesh ));
        // Creases come from those normals and the display properties of the chosen surfaces, and
        // both are stored in elements only through setIfNotDefault.
        IElemSource<Boolean> creases = Elements.generateCreasesFromNormals( tempMesh, props, normalMesh, faceOrients );

        // Attach generated normals and creases to the mesh object
		elements.setIfNotDefault( Elements.NORMAL ,normalMesh);
		elements.setIfNotDefault( Elements.CREASE ,creases  );

		return new Pair<>( tempMesh, surfs );
	}
	
	/**
	 * Extrudes a planar polygon along its plane normal by EXTRUDE. POLY lists 1-based indices into
	 * the VERTS x,y,z triples; the indices must be distinct, their points must not coincide and
	 * all must be coplanar, or the record fails.
	 */
	private Pair<IGeom, Surface[]> parseExtrudedPolygon(FDSParseRecord rec) throws FDSRecordFormatException
	{
		// Positions and extrusion lengths closer than this are treated as zero.
		double GEOM_EPS = 1.0E-12;
		
		UnitDouble extrude     = rec.getUnitDouble( "EXTRUDE" );
		List<Integer> poly     = rec.getList( "POLY" , true );
		List<Double> verts     = rec.getList( "VERTS", true );
		
		// The default applies when no surface field is given; each branch below replaces it.
		Surface[] surfs = {getDefaultMat()};
		Predicate<Surface> surfFilter = Obstruction.getSurfaceFilter();		
		
		if( rec.contains( "SURF_ID6" ) )
	    {
	    	addWarning(rec,
	    			String.format(Intl.intl("Extruded polygon GEOM records do not support %s."), "SURF_ID6"),
					String.format(Intl.intl("%s dropped from record."), "SURF_ID6")
					);
	    	surfs = new Surface[1];
	    	surfs[0] = getDefaultMat();
	    }
		else if( rec.contains( "SURF_ID" ) )
	    {
	    	List<String> names = rec.getList( "SURF_ID", true );
			Surface surf = getSurfaceSafe( rec, names.get( 0 ), surfFilter );
			surfs = new Surface[]{surf};
		}
		 else if ( rec.contains( "SURF_IDS" ) )
		{
			// Exactly three SURF_IDS entries are accepted. Slot 0 takes entry 0, slot 1 takes
			// entry 2, and one slot per polygon edge takes entry 1, e.g. 6 slots for a four-sided
			// polygon.
			FDSArray<String> surfIDs = rec.getArray("SURF_IDS",false );
			if( surfIDs.getTotalLength() != 3 ) 
			{
				addWarning(rec,
						String.format(Intl.intl("%s only supports 3 elements."), "SURF_IDS"),
						String.format(Intl.intl("%s dropped from record."), "SURF_IDS")
						);
				surfs = new Surface[1];
				surfs[0] = getDefaultMat();
			}
			else {
				surfs = new Surface[poly.size()+2];
			
			    surfs[0] = getSurfaceSafe( rec, surfIDs.get( 0 ), surfFilter );
			    surfs[1] = getSurfaceSafe( rec, surfIDs.get( 2 ), surfFilter );
						
				Surface rest = getSurfaceSafe( rec, surfIDs.get( 1 ), surfFilter );
					for( int i = 2; i < surfs.length; i++ )
					{
						surfs[i] = rest;
					}
			}
		}
		
		List<Point3d>vertPoints = new ArrayList<>();
		
		// Groups VERTS into points; POLY index k refers to vertPoints.get(k-1).
		for ( int i = 0; i < verts.size(); i+=3 )
		{
			vertPoints.add( new Point3d( verts.get( i ), verts.get( i+1 ), verts.get( i+2 ) ));
		}
		
		// A zero or near-zero EXTRUDE would give a flat solid, so it is rejected.
		if ( Math.abs( extrude.get( Geometry.LU ) ) < GEOM_EPS )
		{
			throw new FDSRecordFormatException("Extruded polygon GEOM: Extrusion distance in EXTRUDE field not defined or zero. Define EXTRUDE value in &GEOM.");
		}
		
		if ( poly.size() > vertPoints.size() ) { throw new FDSRecordFormatException( "Extruded polygon GEOM: Number of POLY indexes ("+ poly.size() + ") is greater than the number of VERTS (" + verts.size() + ")."); }
		
		// Check for repeated vertices on POLYLINE
		for ( int j = 0; j < poly.size(); j++ )
		{
			// Every pair is compared once, so the check grows with the square of the POLY length;
			// repeated indices fail first, then distinct indices at the same position.
			for ( int i = j + 1; i < poly.size(); i++ )
			{
				if ( poly.get( i ).equals( poly.get( j ) ) ) { throw new FDSRecordFormatException("Extruded polygon GEOM: Repeated vertex " + poly.get( i ) + " in Polyline"); }
				Vector3d v1 = Util3D.vector( vertPoints.get(  poly.get( i ) - 1 ), vertPoints.get(  poly.get( j ) - 1 ) );
				if ( v1.length() < GEOM_EPS ) { throw new FDSRecordFormatException( "Extruded polygon GEOM: Vertices " + poly.get( i ) + " and "+ poly.get( j )+ " have the same position"); }
			}
		}
		
		Point3d[] vertPointsArray = new Point3d[poly.size()];
		for ( int i = 0; i < poly.size(); i++ )
		{
			vertPointsArray[i] = vertPoints.get( poly.get( i )-1 );
		}
		
		// Coplanarity is checked with a tolerance of 0.001 before the polygon's plane is computed.
		if( !Util3D.areCoplanar(0.001, vertPointsArray) )
		{
			throw new FDSRecordFormatException("Extruded polygon GEOM: not all verticies are on the same plane");
		}
		
		// A null plane means the points do not form a usable simple polygon, and that is reported
		// as a format error.
		Plane3d polyPlane = Util3D.simplePolygonPlane( List.of( vertPointsArray ), false, 0.001 );	
		
		if (polyPlane == null) 
		{
			throw new FDSRecordFormatException("Extruded polygon GEOM: Issue with verts, check their definition");
		 
		}
		IPolygon polyObj = PolyUtil.newPoly(vertPointsArray);	
		
		// A negative EXTRUDE scales the plane normal negatively and extrudes to the other side of
		// the polygon.
		Vector3d extrudeVec = polyPlane.getNormal();
		extrudeVec.scale( extrude.get( Geometry.LU ) );
		
		ExtrudedPoly extPoly = new ExtrudedPoly(polyObj,extrudeVec );
		
		return new Pair<>( extPoly, surfs );
	}
	
	/**
	 * Builds a triangle mesh from VERTS x,y,z triples and FACES groups of four: three 1-based
	 * vertex indices and a surface index. Surface index 0 means the default material, and k
	 * selects the k-th resolved name from SURF_ID, SURF_IDS (three) or SURF_ID6 (six). With no
	 * FACES or VERTS, the result is an empty geometry with no surfaces.
	 */
	private Pair<IGeom, Surface[]> parseUnstructuredSolid(FDSParseRecord rec, IPropertySet elements) throws FDSRecordFormatException
	{
		List<Integer> faces    = rec.getList( "FACES", true );
		List<Double> vertComps = rec.getList( "VERTS", true );
		
		IGeom geom = EmptyGeom.INSTANCE;
		
		Surface[] surfs = new Surface[0];
		List<Surface> uniqueSurfs = new ArrayList<>();
		// Both lists must be non-empty; otherwise the empty geometry and the zero-length surface
		// array are returned unchanged.
		if (!faces.isEmpty() && !vertComps.isEmpty()) {
			if (rec.contains("SURF_ID"))
			{
				uniqueSurfs = getUniqueSurfs(rec);
			}
			else if  ( rec.contains( "SURF_IDS" ) )
			{
				FDSArray<String> surfIDs = rec.getArray( "SURF_IDS", false );
				
				for( int i = 0; i < 3; i++ )
				{
					uniqueSurfs.add( getSurfaceSafe( rec, surfIDs.get( i ), Obstruction.getSurfaceFilter() ));
				}
			}
			else if ( rec.contains( "SURF_ID6" ) )
			{
				FDSArray<String> surfIDs = rec.getArray( "SURF_ID6", false );
				
				for ( int i = 0; i < 6; i++)
				{
					uniqueSurfs.add( getSurfaceSafe( rec, surfIDs.get( i ), Obstruction.getSurfaceFilter() ));
				}
			}	
			
					// converting lists to primitive arrays for geometry to accept
					Point3d[] verts = new Point3d[vertComps.size() / 3];
					for ( int m = 0; m < vertComps.size(); )
					{
						int vix = m / 3;
						verts[vix] = new Point3d( vertComps.get( m++ ), vertComps.get( m++ ), vertComps.get( m++ ) );
					}

					// Four entries per face; trailing entries beyond a multiple of four leave the
					// arrays too short for the loop below.
					int nfaces = faces.size() / 4;
					surfs = new Surface[nfaces];
					int soffset = 0;
					int[] indices = new int[nfaces * 3];
					int ioffset = 0;
					for ( int m = 0; m < faces.size(); )
					{
						indices[ioffset++] = faces.get( m++ ) - 1;
						indices[ioffset++] = faces.get( m++ ) - 1;
						indices[ioffset++] = faces.get( m++ ) - 1;
						// The fourth entry selects the face's surface, e.g. FACES 1,2,3,0 and
						// 1,3,4,2 with SURF_ID A,B give [default, B].
						int isurf = faces.get( m++ );
						surfs[soffset++] = (isurf == 0
								? getDefaultMat()
								: uniqueSurfs.get( isurf - 1 ));
					}

					//converting triangles + verts to geometry object
					Mesh tempMesh = new Mesh(verts,indices,Mesh.TRIANGLES );
					// Generate normals for object
					IElemSource<Elements.Orient> faceOrients = Elements.CCW;
					double degree = 60;
					IElemSource<Vector3d> normalMesh = Elements.generateNormals(tempMesh, faceOrients, Math.toRadians( degree ));
					// Generate creases for object
					IPropsSrc props = Obstruction.getDisplayProps(surfs, new Color[]{null}, false, GeomUtil.isCullGeom( tempMesh ));
			        IElemSource<Boolean> creases = Elements.generateCreasesFromNormals( tempMesh, props, normalMesh, faceOrients );
			        
			        elements.setIfNotDefault( Elements.NORMAL ,normalMesh);
					elements.setIfNotDefault( Elements.CREASE ,creases  );
					
					// The plain mesh becomes the result only when the lists were non-empty.
					geom = tempMesh;
		}
		 
		return new Pair<>(geom,surfs);
	}	

	/**
	 * Each test checks only whether a field is present, and process calls them in a fixed order.
	 * XB counts as a box only when neither ZVALS nor IS_TERRAIN is present, so terrain records
	 * that also carry XB reach the terrain branches.
	 */
	private static boolean isBlock( FDSParseRecord rec )
	{	
		return (rec.contains("XB") && !rec.contains("ZVALS")
				                   && !rec.contains("IS_TERRAIN")
				   );
	}
	private static boolean isSphere( FDSParseRecord rec )
	{	
		return (rec.contains("SPHERE_ORIGIN"));
	}
	private static boolean isCylinder( FDSParseRecord rec )
	{	
		return (rec.contains("CYLINDER_LENGTH"));
	}	
	private static boolean isTerrainWithZvals( FDSParseRecord rec )
	{	
		return (rec.contains("ZVALS"));
	}
	private static boolean isTerrainWithVertsandFaces( FDSParseRecord rec )
	{	
		return (rec.contains("IS_TERRAIN"));
	}
	private static boolean isExtrudedPoly( FDSParseRecord rec )
	{	
		return (rec.contains("EXTRUDE"));
	}
}
