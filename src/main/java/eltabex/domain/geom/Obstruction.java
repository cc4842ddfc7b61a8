/*
 * Models an obstruction as a geometry node of faces. Each face gets a surface and a color, either
 * one shared pair or one per face, and the object also holds a texture origin, a BIM type and a
 * bulk density. When display geometry is requested and option 4 is set, enabled holes near the
 * obstruction are fetched from the domain's proximity index. Each overlapping leaf geometry and
 * hole is converted into a boolean-op Model by toModel, subtracted (and, for intersectHoles, also
 * intersected) in the leaf subtractHoles, and turned back into polygons by addDisplay. The
 * node-level subtractHoles then rebuilds the node tree and keeps one display prop per face by
 * tracking offsets through leaf geometry and then children. Surfaces are registered as required
 * dependencies, and replacing a surface swaps it at every face index inside an undoable task.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.PyroDisplayGeom;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.rasterization.FaceProps;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.domain.rasterization.ObstFragGenerator;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.IPyroDisplayProps;
import eltabex.geom.TexCoordGenerator;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.treeview.TVEntryPoint;
import eltabex.util.LWArray;
import eltabex.util.Util;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.nmt.BooleanOp;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.nmt.NmtUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.PolyUtil;
import thunderheadeng.geometry.objs.SolidGeom;
import thunderheadeng.geometry.objs.elem.ElementBuilder;
import thunderheadeng.geometry.objs.elem.ElementBuilders;
import thunderheadeng.geometry.objs.elem.ElementMesh;
import thunderheadeng.geometry.objs.elem.ElementPoly;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.Elements.ElemProp;
import thunderheadeng.geometry.objs.elem.ElementsBuilder;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.DisplayGeomBuilder;
import thunderheadeng.scene3d.geom.FlattenedProps;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.scene3d.geom.UniformProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.ListMap;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.Task;
import thunderheadeng.util.TriConsumer;
import thunderheadeng.util.theUtil;

public class Obstruction extends AFDSObject implements IObstruction
{
    static final long serialVersionUID = 1L;

    /**
     * Held as Object and cast to IGeomNode in getGeom; streams older than version 87 may hold a
     * bare IGeom here, which readObject converts to a node.
     */
    private Object d_geom; //IGeomNode
    /**
     * Either a single surface shared by all faces or one surface per face, as asserted in
     * setSurfaces; stored in LWArray form and read back through getSurfaces.
     */
    private Object d_surfaces; //Surface[]
    /**
     * Final, so readObject has to assign it reflectively when the stream predates the field.
     */
    private final BIMType d_bimType; //savable
    /**
     * Only read by readObject for streams older than version 87, where it is moved into UV
     * elements and then cleared.
     */
    @Deprecated
    private Object d_texMapper; //IElemSource<Point2d>
    /**
     * Passed to TexCoordGenerator and FDSUtil.finalizeUVElements to place texture coordinates;
     * starts at the default world origin.
     */
    @SkipDep private TexOrigin d_texOrigin; //savable
    /**
     * Null until set; setBulkDensity fires a change event only when the new value differs.
     */
    @SkipDep private UnitDouble d_bulkDensity; //savable

    /**
     * Lazy face count for getNumFaces; transient, so it is null after deserialization and
     * recomputed on first use, and setGeom resets it.
     */
    private transient Integer d_cachedNumFaces = null;

    //edge group ids used to carry crease information through the boolean operations
    private static final int CREASEID = 2147483645;
    /**
     * toModel tags each edge with one of these two ids, and addDisplay treats an edge as a crease
     * when it carries CREASEID or lacks NOCREASEID, so edges newly created by the boolean
     * operation count as creases.
     */
    private static final int NOCREASEID = 2147483644;

    static
    {
        // Registers Surface with the tree view as a referenced update type, once when the class is
        // loaded.
        TVEntryPoint.registerReferencedUpdateTypes(Surface.class);
    }

    public Obstruction(String name, IGeomNode geom, Surface[] surfs)
    {
        // BIM type defaults to UNKNOWN.
        this(name, geom, surfs, BIMType.UNKNOWN);
    }

    public Obstruction(String name, IGeomNode geom, Surface[] surfs, BIMType bimType)
    {
        super(name);
        d_geom = geom;
        d_surfaces = LWArray.newArray(surfs);
        d_texOrigin = TexOrigin.defaultWorld();
        d_bimType = bimType;
        d_bulkDensity = null;
        // filterOptions masks 92 with 0xfd, leaving it unchanged at 92, so every bit of 92 is set.
        setOptions(92, true);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Fields are read first, and the version-dependent upgrades below then patch them in
        // place.
        in.defaultReadObject();

        int version = EltaBexObjectInputStream.getVersion(in);
        // Streams older than version 87 stored a bare geometry plus a separate texture mapper; the
        // geometry is wrapped in a node with no elements, the mapper's per-prim UVs move into a
        // "uvset" element, and the node is pruned.
        if (version < 87)
        {
            IElemSource<Point2d> uvSrc = (IElemSource<Point2d>)d_texMapper;
            d_texMapper = null;
            if (d_geom instanceof IGeom)
                //upgrade geom to node
                d_geom = GeomNodeUtil.newNode((IGeom)d_geom,Elements.NONE);
            else
                assert d_geom instanceof IGeomNode;
            
            //transfer texcoords
            if (uvSrc != Elements.NO_UV)
            {
                // For each prim index the old mapper's source replaces the existing UV value, so
                // the node's UV set matches what the mapper used to produce.
                d_geom = ((IGeomNode)d_geom).applyUVElements("uvset",(pix,oldUV) -> {
                    return uvSrc.getPrimSource(pix);
                });
            }

            d_geom = ((IGeomNode)d_geom).prune();
        }

        // Streams older than version 130 carry no BIM type, so it is set to UNKNOWN; a reflective
        // failure becomes an IOException and aborts deserialization instead of leaving the field
        // null.
        if (version < 130)
        {
            try
            {
                theUtil.assignFinalField(this, Obstruction.class, "d_bimType",
                    BIMType.UNKNOWN);
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
        }
    }

    @Override
    public Object clone()
    {
        // super.clone is shallow; the surfaces are stored again as a separate LWArray, while the
        // geometry node stays shared until the clone calls setGeom, as intersectHoles does.
        Obstruction clone = (Obstruction)super.clone();
        clone.d_surfaces = LWArray.newArray(getSurfaces());
        return clone;
    }

    @Override
    public void getCustomFDSTypes(Collection<String> recTypes)
    {
        recTypes.add("OBST");
    }

    @Override
    public boolean isControllable()
    {
        return true;
    }

    @Override
    public UnitDouble getBulkDensity()
    {
        return d_bulkDensity;
    }

    @Override
    public void setBulkDensity(UnitDouble dens)
    {
        // Skips the change event when the density is unchanged.
        if (theUtil.equal(dens, d_bulkDensity))
            return;
        d_bulkDensity = dens;
        changedEvt();
    }

    @Override
    public BIMType getBIMType()
    {
        return d_bimType;
    }

    /**
     * Clears the bit with value 2 and every bit above 0xff, so options use only the remaining low
     * bits; for example setOptions(3, true) sets only bit 1, and 0x1FF becomes 0xFD.
     */
    private static int filterOptions(int options)
    {
        return options & 0xfd;
    }

    @Override
    public void setOptions(int options, boolean set)
    {
        setFlags(filterOptions(options),set);
    }

    @Override
    public boolean getOptions(int options)
    {
        return testFlags(filterOptions(options));
    }

    @Override
    public int getSetOptions()
    {
        return filterOptions(super.getSetFlags());
    }

    @Override
    public TexOrigin getTextureOrigin()
    {
        return d_texOrigin;
    }

    @Override
    public void setTextureOrigin(TexOrigin origin)
    {
        // A change event fires only when the origin actually differs.
        if (d_texOrigin.equals(origin))
            return;
        d_texOrigin = origin;
        changedEvt();
    }

    @Override
    public int getNumFaces()
    {
        // Computed from the current node on first use and reused until setGeom clears it.
        if (d_cachedNumFaces == null)
            d_cachedNumFaces = getGeom().getNumPrims(IGeom.FACES);
        return d_cachedNumFaces;
    }

    @Override
    public IFDSObjProps getFragGenerator()
    {
        // Each call returns a new FragGen that reads surfaces and colors from this obstruction
        // when it is queried, not when it is created.
        return new FragGen();
    }

    @Override
    public List<Pair<IObstruction,IHole>> intersectHoles(Supplier<Collection<? extends IHole>> getNearHoles)
    {
        // Without a domain there is no proximity search and no inert surface, so no pieces are
        // produced.
        if (getDomain() == null)
            return Collections.emptyList();

        List<Pair<IObstruction,IHole>> result = new ArrayList<>();
        // Called once for each hole with the part of the obstruction inside that hole, and finally
        // with the remaining body under a null hole; empty pieces are skipped, and every other
        // piece becomes a clone whose per-face surfaces and colors are split back out of the
        // display props.
        BiConsumer<IHole,DisplayGeom> addHole = (hole,display) -> {
            int numFaces = display.node.getNumPrims(IGeom.FACES);
            if (numFaces == 0)
                return;

            Obstruction clone = (Obstruction)clone();
            clone.setGeom(display.node);
            Pair<Surface[],Color[]> surfsAndColors = GeomUtil.getSurfsAndColors(numFaces,display.props);
            clone.setSurfaces(surfsAndColors.v1);
            clone.setColors(surfsAndColors.v2);
            result.add(new Pair<>(clone,hole));
        };
        // Surfaces are passed as materials (surfsAsMats true) so that getSurfsAndColors can
        // recover a surface for each face of each piece.
        DisplayGeom posGeom = constructIsectDisplay(getNearHoles,addHole,() -> getDisplayProps(true),oprops -> {
            return getInnerProps(getDomain(),oprops,true);
        });
        // Null means hole subtraction did not run, found no holes, changed nothing or failed; an
        // empty list is returned in that case.
        if (posGeom == null)
            return Collections.EMPTY_LIST;
        // The remaining body is added after all hole pieces and paired with a null hole.
        addHole.accept(null,posGeom);
        return result;
    }
    
    @Override
    public DisplayGeom getDisplayGeom(PyroMod domain, IDisplayProps drawProps)
    {
        // Only IPyroDisplayProps supply a rasterized display and a hole filter; other props get
        // neither.
        IPyroDisplayProps pyroProps = drawProps instanceof IPyroDisplayProps ?
            (IPyroDisplayProps)drawProps : null;
        // A rasterized display takes precedence, and holes are subtracted only when there is none.
        DisplayGeom disp = FDSUtil.getRastDisplay(pyroProps,this,getTextureOrigin());
        if (disp == null)
        {
            Predicate<IHole> holeFilter = pyroProps != null ? pyroProps.getHoleFilter() : Filters.alwaysTrue();
            Supplier<Collection<? extends IHole>> getHoles;
            // The proximity search is skipped entirely when there is no domain or when Filters
            // reports that the hole filter rejects everything.
            if (domain == null || Filters.alwaysFalse(holeFilter))
                getHoles = () ->  Collections.<IHole>emptyList();
            else
            {
                // Lazy, so the proximity query runs only if constructIsectDisplay needs it, that
                // is, when option 4 is set; it keeps enabled IHole objects that also pass the
                // filter.
                getHoles = () -> {
                    return theUtil.filter(domain.getGeomProx().getNearObjs(this),IHole.class,
                        Predicates.and(h -> h.isEnabled(),holeFilter));
                };
            }
            IPropsSrc obstProps = getDisplayProps();
            if (domain != null)
                disp = constructIsectDisplay(getHoles, null, () -> obstProps, oprops -> {
                    return getInnerProps(domain,oprops,false);
                });
            // Fallback when nothing was subtracted: the original geometry with finalized UV
            // elements and the obstruction's own props.
            if (disp == null)
            {
                IGeomNode node = FDSUtil.finalizeUVElements(getGeom(), d_texOrigin);
                disp = new DisplayGeom(node, obstProps);
            }
        }
        // Inner props come from the final display props, and option 32 on the obstruction becomes
        // option 1 on the PyroDisplayGeom.
        IPrimProps innerProps = getInnerProps(domain, disp.props, false);
        int options = 0;
        if (getOptions(32))
            options |= 1;
        return new PyroDisplayGeom(disp, innerProps,options);
    }
    
    protected IPrimProps getInnerProps(PyroMod domain, IPropsSrc obstProps, boolean surfsAsMats)
    {
        // Uniform props are reused as the inner props. Otherwise, with a domain, the INERT surface
        // is used with its color (or with no color when surfaces act as materials); without a
        // domain, a black face with no surface is used.
        if (obstProps instanceof UniformProps)
            return obstProps.get(0);

        if (domain != null)
        {
            Surface inert = domain.getSurfaceMgr().get(PredefSurf.INERT);
            Color color = surfsAsMats ? null : inert.getColor();
            return new IPrimProps.Face(color,inert,0);
        }
        else
            return new IPrimProps.Face(Color.BLACK, null, 0);
    }
    
    private DisplayGeom constructIsectDisplay(Supplier<Collection<? extends IHole>> getNearHoles,
        BiConsumer<IHole,DisplayGeom> holeGeometry, Supplier<IPropsSrc> getObstProps,
        Function<IPropsSrc,IPrimProps> getInnerProps)
    {
        // Hole subtraction runs only when option 4 is set; in every other case the method returns
        // null and callers fall back to unmodified geometry.
        if (getOptions(4))
        {
            //intersect obstruction with holes
            try
            {
                Collection<? extends IHole> nearHoles = getNearHoles.get();
                // Returning null without holes lets the caller fall back before any props or UVs
                // are built.
                if (nearHoles.isEmpty())
                    return null;

                IPropsSrc obstProps = getObstProps.get();
                IPrimProps holeProps = getInnerProps.apply(obstProps);
                List<HoleInfo> holeGeoms = new ArrayList<>(nearHoles.size());
                for (IHole hole : nearHoles)
                    holeGeoms.add(new HoleInfo(hole,GeomUtil.flatten(hole.getGeom())));

                // This per-prim UV generator comes from the original geometry and texture origin;
                // addDisplay assigns it to every UV set of the rebuilt faces.
                IElemSource<Point2d> defPrimUV = TexCoordGenerator.newGenerator(getGeom(),d_texOrigin);
                IGeomNode node = FDSUtil.finalizeUVElements(getGeom(),d_texOrigin);
                return subtractHoles(defPrimUV,node,obstProps,0,holeGeoms,holeProps,
                    holeGeometry);
            }
            catch (Throwable t)
            {
                //on failure, fall back to rendering the obstruction without holes
                System.err.printf("Error subtracting holes: obst=%s%n",getName());
                // Any Throwable, assertion errors included, is logged, and the method then returns
                // null so the obstruction is drawn without holes.
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a boolean-op Model from one leaf geometry transformed by xform. Each face's group id
     * is its prop's id in propIdMap, and each edge's group id marks whether it is a crease;
     * propOffset and elemOffset select this geometry's slice of the flat prop and element sources.
     */
    private static Model toModel(TransformInfo xform, IGeom geom, Map<IPrimProps,Integer> propIdMap,
        IPropsSrc props, int propOffset, IPropertySet elements, int elemOffset)
    {
        Model model = new Model();
        List<IFace> faces = GeomUtil.explode(geom.transform(xform,0),IFace.class);
        int nprims = faces.size();
        IPropertySet subElems = Elements.newElements();
        // Crease and orientation elements are sliced to this geometry's faces, starting at
        // elemOffset, and then transformed with the geometry so their values match the transformed
        // faces.
        subElems.setIfNotDefault(Elements.CREASE,((IElemSource<Boolean>)elements.get(Elements.CREASE)).subset(elemOffset,nprims));
        subElems.setIfNotDefault(Elements.ORIENT,((IElemSource<Elements.Orient>)elements.get(Elements.ORIENT)).subset(elemOffset,nprims));
        Elements.transformEq(subElems,xform);
        IElemSource<Boolean> creases = (IElemSource<Boolean>)subElems.get(Elements.CREASE);
        IElemSource<Elements.Orient> orients = (IElemSource<Elements.Orient>)subElems.get(Elements.ORIENT);
        // propit advances exactly once per face in both branches below, which keeps props aligned
        // with faces.
        IPropsSrc sprops = props.subset(propOffset,nprims);
        Iterator<IPrimProps> propit = sprops.iterator();
        // Edge id arrays shared by every edge, so each edge's group list holds one of these two
        // instances.
        final int[] creaseid = new int[]{CREASEID};
        final int[] nocreaseid = new int[]{NOCREASEID};
        List<int[]> edgeids = new ArrayList<>();
        // Scratch loop of three points, refilled for every triangle before it is passed to
        // addPolygonFace.
        Point3d[][] tpoints = new Point3d[1][3];
        // New props get the next id in insertion order: with two props already mapped, a third
        // gets id 2; addDisplay relies on these ids being 0 to size-1.
        Function<IPrimProps,Integer> newPropFunc = p -> propIdMap.size();
        // processPolys hands over runs of faces starting at face index m, with allPoly telling
        // whether the run consists only of polygons.
        Elements.processPolys(faces,(ufaces,m,allPoly) -> {
            int ucount = ufaces.size();
            if (allPoly)
            {
                //all polys -- use real elements
                List<Boolean> ucreases = creases.subset(m,ucount).generate(Boolean.class,ufaces,orients.subset(m,ucount),sprops.subset(m,ucount));
                Iterator<Boolean> creaseit = ucreases.iterator();
                for (IFace face : ufaces)
                {
                    IPrimProps prop = propit.next();
                    Integer id = propIdMap.computeIfAbsent(prop,newPropFunc);
                    IPolygon poly = (IPolygon)face;
                    Point3d[][] loops = PolyUtil.getLoops(poly,false);
                    int nedges = PolyUtil.getNumVerts(poly);
                    edgeids.clear();
                    for (int n = 0; n < nedges; n++)
                    {
                        boolean crease = creaseit.next();
                        edgeids.add(crease ? creaseid : nocreaseid);
                    }
                    // The single face group is the prop id, which addDisplay reads back from
                    // face.groups[0].
                    model.addPolygonFace(poly.getPlane(true),loops,new int[]{id},edgeids);
                }
            }
            else
            {
                // fix tracks the absolute face index for per-face element lookup while ufaces is
                // iterated.
                int fix = m;
                for (IFace face : ufaces)
                {
                    IPrimProps prop = propit.next();
                    Integer id = propIdMap.computeIfAbsent(prop,newPropFunc);
                    Mesh mesh = face.triangulate(0.1);
                    // Crease flags are generated for the triangulated mesh, three per triangle, in
                    // index order.
                    ElementMesh<Boolean> fcreases = creases.getPrimSource(fix).generate(Boolean.class,face,orients.getPrimElement(fix),mesh,prop);
                    Iterator<Boolean> fcreaseit = fcreases.iterator();
                    for (int n = 0; n < mesh.indices.length; n+=3)
                    {
                        edgeids.clear();
                        for (int o = 0; o < 3; o++)
                        {
                            tpoints[0][o] = mesh.vertices[mesh.indices[n+o]];  
                            edgeids.add(fcreaseit.next() ? creaseid : nocreaseid);
                        }
                        model.addPolygonFace(new Plane3d(true,tpoints[0]),tpoints,new int[]{id},edgeids);
                    }
                    fix++;
                }
            }
        });    
        return model;
    }
    
    /**
     * Recursively subtracts holes from a node, first from its own leaf geometry and then from each
     * child. Props form one flat sequence: the node's leaves in order, then each child's prims.
     * For example, leaves of 3 and 5 faces with children of 4 and 6 prims, starting at offset 0,
     * put the leaves at 0 and 3 and the children at 8 and 12, ending at 18. Returns null when
     * nothing changed.
     */
    private static DisplayGeom subtractHoles(IElemSource<Point2d> defTexGen,
        IGeomNode obstGeom, IPropsSrc obstProps, int obstPropOffset,
        List<HoleInfo> holeGeoms, IPrimProps holeProps, BiConsumer<IHole,DisplayGeom> holeGeometry)
    {
        int oPropOffset = obstPropOffset;
        // The builder slices out the props of this node's local geometry and keeps the original
        // leaves for copying if one changes.
        DisplayBuilder builder = new DisplayBuilder(obstGeom,obstProps,oPropOffset);

        //first tranform leaf geometry, do all geometry from all children in the same builder
        TransformInfo ti = obstGeom.getLocalTransform().getInfo();
        int obstElemOffset = 0;
        for (IGeom geom : builder.oldGeoms)
        {
            // Every leaf calls either add or skip on the builder, which keeps its index in step
            // with oldGeoms. Element offsets restart at 0 for each node, while prop offsets
            // continue from the parent.
            subtractHoles(ti,geom,obstProps,obstPropOffset,builder.oldElems,obstElemOffset,holeGeoms,holeProps,defTexGen,builder,holeGeometry);
            int nprims = geom.getNumPrims(IGeom.FACES);
            obstPropOffset += nprims;
            obstElemOffset += nprims;
        }
        // Number of props owned by this node's own leaves, before any children.
        int numGeomPrims = obstPropOffset-oPropOffset;

        //second, transform child nodes, do each child in its own builder
        List<IGeomNode> tchildren = new ArrayList<>(obstGeom.getChildren().size());
        for (IGeomNode child : obstGeom.getChildren())
            tchildren.add(child.quickTransform(ti));

        List<ModifiedChild> modChildren = null;
        for (int m = 0; m < tchildren.size(); m++)
        {
            IGeomNode child = tchildren.get(m);
            DisplayGeom mchild = subtractHoles(defTexGen,child,obstProps,obstPropOffset,holeGeoms,holeProps,holeGeometry);
            int ncprims = child.getNumPrims(IGeom.ALL);
            if (mchild != null)
            {
                if (modChildren == null)
                    modChildren = new ArrayList<>();
                // Records where the child sits, where its original props begin and how many there
                // were, so the rebuild can skip them and splice in the child's new props.
                modChildren.add(new ModifiedChild(mchild.node,mchild.props,m,obstPropOffset,ncprims));
            }
            obstPropOffset += ncprims;
        }

        // When neither the leaves nor any child changed, null tells the caller to keep the
        // original node.
        if (builder.isModified() || modChildren != null)
        {
            IGeom newGeom;
            IPropertySet newElems;
            PropsBuilder newProps = new PropsBuilder();
            if (builder.isModified())
            {
                //geometry modified, need to construct appropriate geometry
                ElementsBuilder elemsBuilder = new ElementsBuilder();
                // builder.geoms, props, elems and uvElems share one index per leaf, so each leaf's
                // props and elements are appended with that leaf's own prim count.
                for (int m = 0; m < builder.geoms.size(); m++)
                {
                    //skip children here, subtractHoles may have modified geoms
                    IGeom g = builder.geoms.get(m);
                    int pcount = g.getNumPrims(IGeom.ALL);
                    IPropsSrc p = builder.props.get(m);
                    newProps.add(p,pcount);
                    for (Map.Entry<Elements.ElemProp<?>,IElemSource<?>> entry : builder.elems.get(m).entrySet())
                        elemsBuilder.add(entry.getKey(),entry.getValue(),pcount);
                    for (Map.Entry<String,IElemSource<Point2d>> entry : builder.uvElems.get(m).entrySet())
                        elemsBuilder.addUV(entry.getKey(),entry.getValue(),pcount);
                    elemsBuilder.next(pcount);
                }
                newElems = elemsBuilder.finish();
                newGeom = thunderheadeng.geometry.objs.GeomUtil.group(builder.geoms); //elements are already transformed
            }
            else
            {
                //no geometry modified, just reuse the current geometry (but with its transform
                //factored into the geometry since it's being moved to a different node)
                newGeom = obstGeom.getLocalGeom().transform(ti, 0);
                newElems = Elements.transform(obstGeom.getLocalElements(),ti);
                newProps.add(obstProps.subset(oPropOffset,numGeomPrims),numGeomPrims);
            }

            if (modChildren != null)
            {
                //children modified, need to construct new children, with appropriate elements/props
                List<IGeomNode> newChildren = new ArrayList<>(tchildren.size());
                // Unchanged runs of child props are copied between modified children. For example,
                // with 8 leaf props and children A(4), B(6, modified) and C(2), A's props 8 to 11
                // are copied, B's new props are added, poffset jumps from 12 to 18, and C's props
                // 18 to 19 are copied at the end.
                int poffset = oPropOffset+numGeomPrims;
                int coffset = 0;
                for (ModifiedChild mchild : modChildren)
                {
                    newChildren.addAll(tchildren.subList(coffset,mchild.childIx));
                    int nuprops = mchild.propBegin-poffset;
                    newProps.add(obstProps.subset(poffset,nuprops),nuprops);
                    poffset += nuprops;

                    newChildren.add(mchild.node);
                    newProps.add(mchild.props,mchild.node.getNumPrims(IGeom.ALL));
                    coffset = mchild.childIx+1;
                    poffset += mchild.nSkippedProps;
                }
                newChildren.addAll(tchildren.subList(coffset,tchildren.size()));
                newProps.add(obstProps.subset(poffset,(obstPropOffset-poffset)),obstPropOffset-poffset);
                tchildren = newChildren;
            }
            else
            {
                // With no modified child, all child props are copied as one contiguous run after
                // the leaf props.
                int numChildPrims = obstPropOffset-numGeomPrims-oPropOffset;
                newProps.add(obstProps.subset(oPropOffset+numGeomPrims,numChildPrims),numChildPrims);
            }

            // Transforms were baked into the geometry and children above, so the new node uses the
            // identity transform.
            IGeomNode newNode = GeomNodeUtil.newNode(TransformUtil.IDENTITY,newGeom,newElems,tchildren);
            return new DisplayGeom(newNode,newProps.finalizeProps());
        }

        return null;
    }

    /**
     * Subtracts every hole piece, in order, from one leaf geometry. The obstruction Model is built
     * only when the first hole piece overlaps, and each later hole is tested against the bounds of
     * the model left by the previous subtraction. Finishes with exactly one add or skip on the
     * builder.
     */
    private static void subtractHoles(TransformInfo obstXform, IGeom obstGeom,
        IPropsSrc obstProps, int obstPropsOffset, IPropertySet obstElems, int obstElemsOffset,
        List<HoleInfo> holeGeoms, IPrimProps holeProps, IElemSource<Point2d> defUVPrim,
        DisplayBuilder result, BiConsumer<IHole,DisplayGeom> holeGeometry)
    {
        Map<IPrimProps,Integer> propIdMap = new LinkedHashMap<>();
        boolean modified = false;
        Model obstModel = null;
        AABox obstbb = obstXform.getBounds(obstGeom,new AABox());
        boolean obstSolid = !obstGeom.isShell();
        for (HoleInfo holeInfo : holeGeoms)
        {
            // A separate builder per hole exists only when the caller wants the intersected
            // pieces.
            DisplayGeomBuilder holeGeomBuilder = holeGeometry != null ? new DisplayGeomBuilder() : null;
            //see if hole in near bounds
            for (Pair<TransformInfo,IGeom> holeGeom : holeInfo.geom)
            {
                // Pieces whose bounds fall fully outside the current obstruction bounds are
                // skipped without building any model.
                Containment contains = obstbb.test(holeGeom.v1.getBounds(holeGeom.v2,new AABox()));
                if (contains == Containment.OUTSIDE)
                    continue;

                //build the obstruction model if not built already
                if (obstModel == null)
                    obstModel = toModel(obstXform,obstGeom,propIdMap,obstProps,obstPropsOffset,obstElems,obstElemsOffset);
                // A Model counts as solid only when it has at least four faces; once obstSolid is
                // false it stays false.
                obstSolid = obstSolid && obstModel.getFaces().size() >= 4;

                //build the hole model
                Model holeModel = toModel(holeGeom.v1,holeGeom.v2,propIdMap,new UniformProps(holeProps),0,Elements.NONE,0);
                boolean holeSolid = !holeGeom.v2.isShell() && holeModel.getFaces().size() >= 4;
                Model newModel;
                if (holeGeomBuilder == null)
                    newModel = BooleanOp.subtract(obstModel,obstSolid,holeModel,holeSolid);
                else
                {
                    // The second model is the part of the obstruction inside the hole; it is
                    // converted with an empty element set and added to this hole's builder.
                    Pair<Model,Model> iresult = BooleanOp.subtractAndIntersect(obstModel,obstSolid,holeModel,holeSolid);
                    newModel = iresult.v1;
                    if (iresult.v2 != null)
                    {
                        //add geometry for current hole display
                        addDisplay(iresult.v2,holeSolid,new PropertySet(),defUVPrim,propIdMap,
                            (g,elems,props) -> holeGeomBuilder.add(g,props,elems));
                    }
                }

                //keep the subtracted model for the following holes
                if (newModel != obstModel && newModel != null)
                {
                    // Only a different, non-null result counts as a change; its bounds replace the
                    // old bounds for the next hole test.
                    obstModel = newModel;
                    obstbb = obstModel.getBoundingBox();
                    modified = true;
                }
            }

            if (holeGeomBuilder != null)
                holeGeometry.accept(holeInfo.hole,holeGeomBuilder.finish().toDisplay());
        }

        if (modified)
        {
            assert obstModel != null;
            // skip in the unmodified case keeps the builder index aligned with the original
            // leaves.
            addDisplay(obstModel,obstSolid,obstElems,defUVPrim,propIdMap,result::add);
        }
        else
            result.skip();
    }
    
    /**
     * Converts a Model back into a polygon group with one prop and one crease element per face,
     * and hands geometry, elements and props to result.
     */
    private static void addDisplay(Model srcModel, boolean isSolid, IPropertySet srcElems, IElemSource<Point2d> defUVPrim,
        Map<IPrimProps,Integer> propIdMap, TriConsumer<IGeom,IPropertySet,IPropsSrc> result)
    {
        //props in same order as created by toModel and BooleanOp.subtract
        IPrimProps[] props = new IPrimProps[propIdMap.size()];
        for (Map.Entry<IPrimProps,Integer> entry : propIdMap.entrySet())
        {
            IPrimProps prop = entry.getKey();
            // Option 2 is cleared from each prop before it is reused for the rebuilt faces.
            if (prop.testOptions(2))
                prop = prop.setOptions(prop.getOptions()&~2);
            props[entry.getValue()] = prop;
        }

        //split nodes into new list of properties and geometry, to be appended to
        IPrimProps[] resultProps = new IPrimProps[srcModel.getFaces().size()];
        List<IGeom> geoms = new ArrayList<>(resultProps.length);
        int ix = 0;
        ElementBuilder<Boolean> creaseBuilder = ElementBuilders.crease();
        List<Boolean> creaseList = new ArrayList<>();
        for (Face face : srcModel.getFaces())
        {
            creaseList.clear();
            IPolygon poly = GeomUtil.toPoly(face,eids -> {
                // A face's crease flags are gathered per edge from its edge groups while the face
                // is converted to a polygon.
                boolean crease = NmtUtil.findGroup(eids,CREASEID) || !NmtUtil.findGroup(eids,NOCREASEID);
                creaseList.add(crease);
            });
            int groupid = face.groups[0];
            // The face's first group id indexes the props array built above from propIdMap.
            IPrimProps prop = props[groupid];
            resultProps[ix++] = prop;
            geoms.add(poly);
            creaseBuilder.add(new ElementPoly<Boolean>(theUtil.toArray(creaseList,Boolean.class)),1);
        }

        IGeom geom = thunderheadeng.geometry.objs.GeomUtil.group(geoms);
        // Wrapped as a SolidGeom when the source model was treated as solid.
        if (isSolid)
            geom = new SolidGeom(geom);

        Map<String,IElemSource<Point2d>> uvsets = new ListMap<>();
        // Every UV set name in the source elements gets the default per-prim generator, so rebuilt
        // faces get regenerated UVs instead of their old values.
        for (String uvset : ((Map<String,?>)srcElems.get(Elements.UV)).keySet())
            uvsets.put(uvset,defUVPrim);
        IPropertySet elems = Elements.newElements();
        elems.setIfNotDefault(Elements.UV,uvsets);
        elems.setIfNotDefault(Elements.CREASE,creaseBuilder.finish());
        elems = Elements.finalizeElements(elems);
        result.accept(geom,elems,new FlattenedProps(resultProps));
    }
    
    @Override
    public IGeomNode getGeom()
    {
        return (IGeomNode)d_geom;
    }
    
    @Override
    public void setGeom(IGeomNode geom)
    {
        if (d_geom == geom)
            return;

        // Clears the face-count cache and fires a change; assigning the same node returns before
        // either happens.
        assert geom.getNumPrims(6) == 0 : "Geometry assigned to an obstruction should contain only faces.";
        d_geom = geom;
        d_cachedNumFaces = null;
        changedEvt();
    }

    @Override
    public void setSurfaces(Surface[] surfs)
    {
        // Requires one surface for all faces or one per face of the current geometry, so set the
        // geometry before setting per-face surfaces.
        assert surfs.length == 1 || surfs.length == getGeom().getNumPrims(IGeom.FACES);

        d_surfaces = LWArray.newArray(surfs);
        changedEvt();
    }

    @Override
    public Surface[] getSurfaces()
    {
        return LWArray.toArray(d_surfaces, Surface.class);
    }

    public IPropsSrc getDisplayProps()
    {
        return getDisplayProps(false);
    }
    
    private IPropsSrc getDisplayProps(boolean surfsAsMats)
    {
        // Option 2 is set on each prop when the geometry is cull geometry.
        return getDisplayProps(getSurfaces(),getColors(),surfsAsMats, GeomUtil.isCullGeom(getGeom()));
    }

    /**
     * Combines surfaces and colors into display props. A single surface with a single color gives
     * UniformProps; otherwise the longer array sets the count and a length-1 array is reused for
     * every face, so 1 surface with 3 colors gives 3 props that share that surface.
     */
    public static IPropsSrc getDisplayProps(Surface[] surfs, Color[] colors, boolean surfsAsMats, boolean isCullGeom)
    {
        int options = isCullGeom ? 2 : 0;
        BiFunction<Color,Surface,IPrimProps> newProps = surfsAsMats ?
            (c,s) -> new IPrimProps.Face(c,s,options) :
            (c,s) -> FDSUtil.newObstFaceProps(c,s,options);
        if (surfs.length == 1 && colors.length == 1)
        {
            IPrimProps prop = newProps.apply(colors[0],surfs[0]);
            return new UniformProps(prop);
        }
        
        int numProps = Math.max(surfs.length,colors.length);
        IPrimProps[] props = new IPrimProps[numProps];
        for (int m = 0; m < numProps; m++)
        {
            Surface surf = surfs.length == 1 ? surfs[0] : surfs[m];
            Color color = colors.length == 1 ? colors[0] : colors[m];
            props[m] = newProps.apply(color,surf);
        }
        return new FlattenedProps(props);
    }

    @Override
    public Predicate<Surface> getSurfFilter()
    {
        return s_surfFilter;
    }

    public static Predicate<Surface> getSurfaceFilter()
    {
        return s_surfFilter;
    }

    /**
     * Rejects the OPEN, MIRROR, HVAC and PERIODIC predefined surfaces; removeInvalidReplacements
     * uses it to limit surface replacements.
     */
    private static final Predicate<Surface> s_surfFilter = new Predicate<Surface>(){
        public boolean test(Surface surf)
        {
            return
                !surf.isPredefined(PredefSurf.OPEN) &&
                !surf.isPredefined(PredefSurf.MIRROR) &&
                !surf.isPredefined(PredefSurf.HVAC) &&
                !surf.isPredefined(PredefSurf.PERIODIC);
        }
    };

    /**
     * Collects the leaves of one node as holes are subtracted from them. Until the first add,
     * nothing is copied; the first add materializes transformed copies of every original leaf, and
     * each add then replaces the entry at the current index.
     */
    private static class DisplayBuilder
    {
        public final ITransform oldXform;
        public final List<IGeom> oldGeoms;
        public final IPropertySet oldElems;
        public final IPropsSrc oldProps;
        private int geomIx = 0;

        public List<IGeom> geoms = null;
        public List<Map<ElemProp<?>,IElemSource<?>>> elems = null;
        public List<Map<String,IElemSource<Point2d>>> uvElems = null;
        public List<IPropsSrc> props = null;

        public DisplayBuilder(IGeomNode node, IPropsSrc oldProps, int propOffset)
        {
            this.oldXform = node.getLocalTransform();
            this.oldGeoms = thunderheadeng.geometry.objs.GeomUtil.flatten(node.getLocalGeom());
            this.oldElems = node.getLocalElements();
            // Props for this node's local geometry only, already offset into the parent's flat
            // sequence.
            this.oldProps = oldProps.subset(propOffset,node.getLocalGeom().getNumPrims(IGeom.ALL));
        }

        /**
         * add and skip must be called once per original leaf, in order, because geomIx moves
         * forward on each call.
         */
        public void add(IGeom geom, IPropertySet elems, IPropsSrc props)
        {
            if (geoms == null)
            {
                //first geometry changed, transform everything to begin with
                geoms = new ArrayList<>(oldGeoms.size());
                assert this.elems == null && this.props == null && uvElems == null;
                this.elems = new ArrayList<>(oldGeoms.size());
                uvElems = new ArrayList<>(oldGeoms.size());
                this.props = new ArrayList<>(oldGeoms.size());

                int poffset = 0;
                TransformInfo ti = oldXform.getInfo();
                // Elements are transformed once and then sliced per leaf using running prim
                // offsets.
                IPropertySet telems = Elements.transform(oldElems,ti);
                for (int m = 0; m < oldGeoms.size(); m++)
                {
                    IGeom g = oldGeoms.get(m).transform(ti,0);
                    geoms.add(g);
                    int numPrims = g.getNumPrims(IGeom.ALL);
                    this.props.add(oldProps.subset(poffset,numPrims));
                    this.elems.add(toMap(telems,poffset,numPrims));
                    uvElems.add(toUVMap(telems,poffset,numPrims));
                    poffset += numPrims;
                }
            }

            //add new geometry, no need to transform
            geoms.set(geomIx,geom);
            this.props.set(geomIx,props);
            int numPrims = geom.getNumPrims(IGeom.ALL);
            this.elems.set(geomIx,toMap(elems, 0, numPrims));
            this.uvElems.set(geomIx,toUVMap(elems, 0, numPrims));
            geomIx++;
        }

        /**
         * Slices each fixed element kind to one leaf's prim range.
         */
        private static Map<ElemProp<?>,IElemSource<?>> toMap(IPropertySet telems, int poffset, int numPrims)
        {
            Map<ElemProp<?>,IElemSource<?>> elemMap = new HashMap<>();
            for (ElemProp<?> prop : Elements.FIXED)
                elemMap.put(prop,((IElemSource<?>)telems.get(prop)).subset(poffset,numPrims));
            return elemMap;
        }

        /**
         * Slices every UV set to one leaf's prim range, keyed by set name.
         */
        private static Map<String,IElemSource<Point2d>> toUVMap(IPropertySet telems, int poffset, int numPrims)
        {
            Map<String,IElemSource<Point2d>> elemMap = new HashMap<>();
            for (Map.Entry<String,IElemSource<Point2d>> entry : ((Map<String,IElemSource<Point2d>>)telems.get(Elements.UV)).entrySet())
                elemMap.put(entry.getKey(),entry.getValue().subset(poffset,numPrims));
            return elemMap;
        }

        /**
         * A skipped leaf keeps its original, or already transformed, entry.
         */
        public void skip()
        {
            geomIx++;
        }

        public boolean isModified()
        {
            return geoms != null;
        }
    }

    /**
     * A child node rebuilt with holes, together with its position among the children and the range
     * of original props it replaces.
     */
    private static class ModifiedChild
    {
        public final IGeomNode node;
        public final IPropsSrc props;
        public final int childIx;
        public final int propBegin;
        public final int nSkippedProps;

        public ModifiedChild(IGeomNode node, IPropsSrc props, int childIx, int propBegin, int nSkippedProps)
        {
            this.node = node;
            this.props = props;
            this.childIx = childIx;
            this.propBegin = propBegin;
            this.nSkippedProps = nSkippedProps;
        }
    }

    /**
     * A hole paired with its flattened (transform, geometry) pieces; the hole is passed back to
     * the caller's per-hole callback.
     */
    private static class HoleInfo
    {
        public IHole hole;
        public final List<Pair<TransformInfo,IGeom>> geom;

        public HoleInfo(IHole hole, List<Pair<TransformInfo,IGeom>> geom)
        {
            this.hole = hole;
            this.geom = geom;
        }
    }

    @Override
    public void takeDepSnapshot(DepList deps)
    {
        super.takeDepSnapshot(deps);
        // Every assigned surface is a required dependency of the obstruction.
        deps.add(DLink.REQUIRED,getSurfaces());
    }
    
    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T old,
            Set<T> objs)
    {
        // Candidates to replace a surface must be surfaces that pass the surface filter, or null;
        // other kinds of dependencies use the default rule.
        if (old instanceof Surface)
            Util.keepIfNullOr(objs,o -> o instanceof Surface && s_surfFilter.test((Surface)o));
        else
            super.removeInvalidReplacements(old, objs);
    }
    
    @Override
    public Task taskUpdateDep(IPyroObject dep, Collection<Object> changes)
    {
        // Only appearance, color or general changes on a surface trigger a geometry change task;
        // everything else uses the default handling.
        if (!(dep instanceof Surface) || !Util.containsAny(changes, Surface.EVT_APPEARANCE, Surface.EVT_COLOR, EventChannel.EVT_GENERAL))
            return super.taskUpdateDep(dep, changes);
        return GeomUtil.taskChanged(this);
    }
    
    @Override
    public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
    {
        if (!(old instanceof Surface))
            return super.taskReplaceDep(old, replacement);

        // run records every face index that uses the old surface and assigns the replacement; undo
        // puts the old surface back at the same indices. With a single shared surface the only
        // index is 0.
        return new AUndoableTask() {
            private IGeomNode d_oldNode = null;
            private int[] d_ixes = null;
            
            @Override
            public void undo()
            {
                setData((Surface)old, d_oldNode);
                d_ixes = null;
                d_oldNode = null;
            }
            
            @Override
            public void run()
            {
                ArrayList<Integer> ixes = new ArrayList<>();
                BitSet bits = new BitSet();
                Surface[] surfs = getSurfaces();
                for (int m = 0; m < surfs.length; m++)
                {
                    if (surfs[m] == old)
                    {
                        ixes.add(m);
                        bits.set(m);
                    }
                }
                d_ixes = theUtil.toIntArray(ixes);
                // The same node is passed to setData, so setGeom returns early and only the
                // surfaces actually change.
                d_oldNode = getGeom();
                setData((Surface)replacement,d_oldNode);
            }
            
            private void setData(Surface surf, IGeomNode node)
            {
                Surface[] surfs = getSurfaces();
                Surface[] newSurfs = surfs.clone();
                for (int m = 0; m < d_ixes.length; m++)
                    newSurfs[d_ixes[m]] = surf;
                // Updates are paused so that setting surfaces and geometry produces a single
                // update.
                pauseUpdates();
                setSurfaces(newSurfs);
                setGeom(node);
                resumeUpdates();
            }
        };
    }

    /**
     * Per-face rasterization properties read from the obstruction's current surfaces and colors,
     * plus a fragment generator for this obstruction.
     */
    private class FragGen implements IFDSObjProps
    {
        public FragGen()
        {}

        public IFragGenerator getFragGenerator(RasterizationOptions rastOptions)
        {
            return new ObstFragGenerator(Obstruction.this,rastOptions);
        }

        public FaceProps getFace(int ix)
        {
            Surface[] surfs = getSurfaces();
            // A single surface or color is shared by all faces; otherwise the face index selects
            // the entry.
            Surface surf = surfs.length > 1 ? surfs[ix] : surfs[0];
            Color[] colors = getColors();
            Color color = colors.length == 1 ? colors[0] : colors[ix];
            return new FaceProps(surf,color);
        }

        public boolean thickenEnabled()
        {
            // Option 1 on the obstruction enables thickening.
            return getOptions(1);
        }
    }
}
