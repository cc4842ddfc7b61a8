/*
 * Turns a model into the text of an FDS input file, and gives helpers for CHIDs, geometry and
 * floors. render builds every record in one StringBuilder in a fixed order: HEAD, TIME and MESH
 * first, then surfaces, geometry, species, reaction, devices and control logic, and TAIL last. It
 * reads only enabled objects, through on. An identity map from objects to record IDs lets walk
 * write each control block once, before the block that reads it.
 */
package eltabex.io.fds;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.*;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.*;
import eltabex.domain.devices.*;
import eltabex.domain.devices.aspiration.*;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.*;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.*;
import eltabex.domain.geom.*;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.signals.*;
import eltabex.geom.Geometry;
import eltabex.unitsystem.SIUS;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.*;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/** Writes a model as an FDS input file. */
public class FDSRenderer
{
    /** Why the file is written (the runs validate and render a little differently). */
    public enum RENDER_ORIGIN { EXPORT, RUN_FDS, RUN_FDS_MPI, RUN_FDS_CLUSTER, RUN_FDS_CLOUD }

    /** CHID for an input file name: the name without extension, plus the scenario if any; no blanks or dots. */
    public static String generateChid(String fileName, String scenarioName)
    {
        // Example: the file "My model.fds" with scenario "A" loses its extension to give "My
        // model", becomes "My model_A", then "My_model_A". A name whose only dot is its first
        // character keeps that dot here, and the dot becomes an underscore below.
        String chid = fileName;
        int dot = chid.lastIndexOf('.');
        if (dot > 0)
            chid = chid.substring(0, dot);
        if (scenarioName != null && !scenarioName.isEmpty())
            chid += "_" + scenarioName;
        // After trimming the ends, each whitespace character and each of . , / & ' " becomes an
        // underscore.
        chid = chid.trim().replaceAll("[\\s.,/&'\"]", "_");
        return chid.substring(0, Math.min(50, chid.length())); // FDS keeps 50 characters
    }

    /** The scenario name that goes into the CHID: none when the model has no scenarios. */
    public static String getDefaultScenarioNameForChid(Collection<?> scenarios)
    {
        if (scenarios == null || scenarios.isEmpty())
            return null;
        // Only the first scenario in iteration order counts; a scenario that is not INamed is
        // written through String.valueOf.
        Object first = scenarios.iterator().next();
        return first instanceof INamed ? ((INamed)first).getName() : String.valueOf(first);
    }

    /** Writes the records of what the model holds, each object's custom FDS text inside its record. */
    public static void render(PyroMod mod, String chid, Writer out, RENDER_ORIGIN origin) throws IOException
    {
        // All text collects here and is written to out in one call at the end, so an exception
        // part way through writes nothing.
        StringBuilder b = new StringBuilder();
        SimParams sp = mod.getSimParams();
        rec(b, "HEAD", "CHID=" + q(chid), "");
        // n prints numbers in plain notation after rounding their exact binary value to 8 digits:
        // 1500.0 becomes 1500 and 0.1 stays 0.1. NaN or infinity make BigDecimal throw
        // NumberFormatException.
        rec(b, "TIME", "T_END=" + n(sp.getEndTime()), "");
        if (sp.getMisc().isResume())
            rec(b, "MISC", "RESTART=.TRUE.", "");
        for (Grid g : on(mod, Grid.class))
        {
            int[] ijk = g.getIJK();
            rec(b, "MESH", id(g) + ", IJK=" + ijk[0] + "," + ijk[1] + "," + ijk[2] + ", XB=" + xb(g.getBounds()), g.getCustomFDSProps());
        }
        // Surfaces of enabled obstructions and vents, in first-seen order with duplicates dropped,
        // so each SURF is written once and before the records that name it.
        Set<Surface> surfs = new LinkedHashSet<>();
        on(mod, Obstruction.class).forEach(o -> surfs.addAll(Arrays.asList(o.getSurfaces())));
        on(mod, Vent.class).forEach(v -> surfs.add(v.getSurface()));
        for (Surface s : surfs)
        {
            if (s == null || s.isPredefined())
                continue;
            Color c = s.getColor();
            rec(b, "SURF", id(s) + (c == null ? "" : ", RGB=" + c.getRed() + "," + c.getGreen() + "," + c.getBlue()), s.getCustomFDSProps());
        }
        b.append(renderGeoms(mod));
        for (Hole h : on(mod, Hole.class))
            rec(b, "HOLE", id(h) + ", XB=" + xb(h.getBounds()), h.getCustomFDSProps());
        for (Vent v : on(mod, Vent.class))
            rec(b, "VENT", id(v) + ", SURF_ID=" + q(v.getSurface().getName()) + ", XB=" + xb(v.getBounds()), v.getCustomFDSProps());
        Reaction r = mod.getReaction();
        // simple selects the simple-chemistry form of REAC below and is also passed to the species
        // check.
        boolean simple = r != null && r.getReacType() == Reaction.ReacType.SIMPLE;
        for (ExSpec s : on(mod, ExSpec.class))
            if (ExSpecList.shouldRenderExplicit(s, simple, r != null && !simple, false))
            {
                // Molecular weight in grams per mole; MW and MASS_FRACTION_0 are written only when
                // positive.
                double mw = s.getMolecularWeight().get(SI.GRAM.divide(SI.MOLE));
                String t = id(s) + (s.getChemFormula().isEmpty() ? "" : ", FORMULA=" + q(s.getChemFormula())) + (mw > 0 ? ", MW=" + n(mw) : "")
                    + (s.getMassFrac0() > 0 ? ", MASS_FRACTION_0=" + n(s.getMassFrac0()) : "") + (s.isBackgroundSpec() ? ", BACKGROUND=.TRUE." : "");
                // Extra parameters keep their keys; Double values go through n, all others through
                // their string form.
                for (Map.Entry<String, Object> p : s.getPrimParams().entrySet())
                    t += ", " + p.getKey() + "=" + (p.getValue() instanceof Double v ? n(v) : p.getValue());
                rec(b, "SPEC", t, s.getCustomFDSProps());
            }
        if (r != null && r.isEnabled())
        {
            String t = id(r) + ", FUEL=" + q(r.getFuel() == null ? "REAC_FUEL" : r.getFuel().getName());
            if (simple)
                t += ", C=" + n(r.getC()) + ", H=" + n(r.getH()) + ", O=" + n(r.getO()) + ", N=" + n(r.getN())
                    + ", CO_YIELD=" + n(r.getCOYield()) + ", SOOT_YIELD=" + n(r.getSootYield()) + ", HCN_YIELD=" + n(r.getHCNYield())
                    + ", SOOT_H_FRACTION=" + n(r.getSootHFraction());
            else
            {
                StringJoiner ids = new StringJoiner(","), nu = new StringJoiner(",");
                // Names and coefficients are added in the same pass, so position i of SPEC_ID_NU
                // matches position i of NU.
                r.getComplexStoichiometry().forEach((s, v) -> { ids.add(q(s.getName())); nu.add(n(v)); });
                t += ", SPEC_ID_NU=" + ids + ", NU=" + nu;
            }
            UnitDouble hoc = (UnitDouble)r.getHeatOfCombustion().val, rf = (UnitDouble)r.getRadiativeFraction().val, ait = (UnitDouble)r.getAutoIgnitionTemp().val;
            // HEAT_OF_COMBUSTION is written only when that energy mode is chosen and a value is
            // set, otherwise EPUMO2; radiative fraction and auto-ignition temperature are left out
            // when unset.
            t += (r.getEnergyType() == Reaction.EnergyRelease.HEAT_OF_COMBUSTION && hoc != null ? ", HEAT_OF_COMBUSTION=" + n(hoc.get(SIUS.unit(48)))
                    : ", EPUMO2=" + n(r.getEpumo2().get(SIUS.unit(48)))) + (r.isIdeal() ? ", IDEAL=.TRUE." : "")
                + (rf == null ? "" : ", RADIATIVE_FRACTION=" + n(rf.getRawValue())) + ", CRITICAL_FLAME_TEMPERATURE=" + n(val(r.getCritFlameTemp()))
                + (ait == null ? "" : ", AUTO_IGNITION_TEMPERATURE=" + n(val(ait)));
            rec(b, "REAC", t, r.getCustomFDSProps());
        }
        // Control blocks are written after every DEVC, so ids already holds each device's name
        // when walk needs it; simulation control devices join this list instead of getting a DEVC.
        List<ISignalSink> ctrls = new ArrayList<>(on(mod, IControl.class));
        // Keys are compared by identity, so distinct objects never share an entry; the values are
        // record IDs, which uid checks for clashes.
        Map<Object, String> ids = new IdentityHashMap<>();
        for (IDevice d : on(mod, IDevice.class))
        {
            if (d instanceof ASimCtrlDevice)
            {
                ctrls.add((ISignalSink)d);
                continue;
            }
            ids.put(d, d.getName());
            IQuantity qt = d instanceof ADevice ? ((ADevice)d).getFDSQuantity() : null;
            // Extent measurers give XB from their six bounds, and other devices with a location
            // give XYZ. A nozzle connected to a control gets QUANTITY='CONTROL' with the first
            // source's name as CTRL_ID; an unconnected nozzle gets QUANTITY='TIME', SETPOINT=0.
            String t = id(d) + (qt == null ? "" : ", QUANTITY=" + q(qt.get().fdsName))
                + (d instanceof AExtentMeasurer e ? ", XB=" + join(Arrays.stream(e.getBounds()).boxed(), FDSRenderer::n)
                    : d.getLocation() == null ? "" : ", XYZ=" + xyz(d.getLocation().getLocation()))
                + (d instanceof SolidPointMeasurer so ? ", IOR=" + so.getOrientation() : d instanceof AspiratorSampler ? ", SPEC_ID='SOOT'"
                    : d instanceof DryPipe dp ? ", DELAY=" + n(dp.getDelay().getRawValue())
                    : d instanceof ControlValueDevice cv && cv.getLinkedControl() != null ? ", CTRL_ID=" + q(cv.getLinkedControl().getName())
                    : d instanceof Nozzle nz ? nz.getInputPin().getConnectedSources().stream().map(c -> ", QUANTITY='CONTROL', CTRL_ID=" + q(((INamed)c).getName()))
                        .findFirst().orElse(", QUANTITY='TIME', SETPOINT=0") : "");
            if (d instanceof Aspirator a)
            {
                List<AspiratorSampler> ss = on(mod, AspiratorSampler.class);
                // Keeps only the samplers whose aspirator is this one, compared by identity; the
                // three lists below come from the same list, so entry i of each belongs to the
                // same sampler.
                ss.removeIf(s -> s.getAspirator() != a);
                // Each DELAY adds the aspirator's raw transport delay to the sampler's: 2 and 5
                // give 7.
                t += ", BYPASS_FLOWRATE=" + n(a.getBypassFlowRate()) + ", DEVC_ID=" + join(ss.stream(), s -> q(s.getName()))
                    + ", FLOWRATE=" + join(ss.stream(), s -> n(s.getFlowRate()))
                    + ", DELAY=" + join(ss.stream(), s -> n(s.getTransportDelay().getRawValue() + a.getTransportDelay().getRawValue()));
            }
            // Only some device types get a PROP: a heat detector named HD1 yields a record with
            // ID='HD1_PROP', and its DEVC gets PROP_ID='HD1_PROP'. Temperatures go through val, so
            // 343.15 K is written as 70.
            String prop = d instanceof HeatDetector h ? "ACTIVATION_TEMPERATURE=" + n(val(h.getActivationTemp())) + ", RTI=" + n(h.getRTI())
                : d instanceof Sprinkler s ? "ACTIVATION_TEMPERATURE=" + n(val(s.getActivationTemp())) + ", RTI=" + n(s.getRTI()) + ", FLOW_RATE=" + n(s.getFlowRate())
                : d instanceof Thermocouple tc ? "BEAD_DIAMETER=" + n(tc.getBeadDiameter().getRawValue()) + ", BEAD_EMISSIVITY=" + n(tc.getEmissivity())
                    + ", BEAD_DENSITY=" + n(tc.getBeadDensity().getRawValue()) + ", BEAD_SPECIFIC_HEAT=" + n(tc.getBeadSpecHeat().get(SIUS.unit(11)))
                : d instanceof GaugeHeatFluxGasMeasurer g ? join(Stream.of(g.getGaugeTemperature() == null ? null : "GAUGE_TEMPERATURE=" + n(val(g.getGaugeTemperature())),
                    g.getHeatTransferCoefficient() == null ? null : "HEAT_TRANSFER_COEFFICIENT=" + n(g.getHeatTransferCoefficient().getRawValue())).filter(Objects::nonNull), x -> x)
                : d instanceof SmokeDetector sd ? "QUANTITY='CHAMBER OBSCURATION', ACTIVATION_OBSCURATION=" + n(sd.getActivationObscuration())
                    + ", LENGTH=" + n(sd.getLength().getRawValue())
                : d instanceof Nozzle nz ? "FLOW_RATE=" + n(nz.getFlowRate())
                : null;
            // A gauge heat flux gas device with neither value set joins to an empty string and
            // gets no PROP.
            if (prop != null && !prop.isEmpty())
            {
                rec(b, "PROP", "ID=" + q(d.getName() + "_PROP") + ", " + prop, "");
                t += ", PROP_ID=" + q(d.getName() + "_PROP");
            }
            AlarmInfo a = d.getAlarmInfo();
            // Alarm keywords are written only when a setpoint exists; TRIP_DIRECTION appears only
            // for a downward trip, and LATCH=.FALSE. only for an alarm that does not latch.
            if (a != null && a.setpoint != null)
                t += ", SETPOINT=" + n(val(a.setpoint)) + (TripFlags.tripsDown(a.tripFlags) ? ", TRIP_DIRECTION=-1" : "")
                    + (TripFlags.initiallyOn(a.tripFlags) ? ", INITIAL_STATE=.TRUE." : "") + (TripFlags.latches(a.tripFlags) ? "" : ", LATCH=.FALSE.");
            rec(b, "DEVC", t, "");
        }
        // Each control is walked with its own name as both the ID and the base for generated
        // names; a control already written by an earlier walk just returns its ID.
        for (ISignalSink c : ctrls)
            walk((ISignalSource)c, ((INamed)c).getName(), ((INamed)c).getName(), b, ids);
        // The plane index 0, 1 or 2 picks PBX, PBY or PBZ; the location is given in Geometry.LU.
        for (PlanarSlice s : on(mod, PlanarSlice.class))
            rec(b, "SLCF", "QUANTITY=" + q(s.getQuantity().get().fdsName) + ", PB" + "XYZ".charAt(s.getPlane()) + "=" + n(s.getLocation().get(Geometry.LU))
                + (s.isIncludeFlowVector() ? ", VECTOR=.TRUE." : "") + (s.isCellCentered() ? ", CELL_CENTERED=.TRUE." : ""), s.getCustomFDSProps());
        rec(b, "TAIL", "", "");
        out.write(b.toString());
    }

    /** FDS function types of the control classes; the others are ALL. */
    private static final Map<String, String> FUNCTIONS = Map.of("OrOp", "ANY", "LatchCtrl", "ANY", "NotOp", "ANY", "AndOp", "ALL",
        "IntEqualOp", "ONLY", "IntGreaterThanOp", "AT_LEAST", "IntLessThanOp", "AT_LEAST", "TimeDelayCtrl", "TIME_DELAY",
        "DeadbandCtrl", "DEADBAND", "CustomCtrl", "CUSTOM");

    /** The ID of the record of a block or device; writes the records of a block and of the blocks feeding it, a bridge's source under its name. */
    private static String walk(ISignalSource s, String name, String base, StringBuilder b, Map<Object, String> ids)
    {
        // A bridge is handled once: its first input is walked, then the bridge's name is recorded
        // so later walks reach it directly.
        if (s instanceof ControlBridge c && !ids.containsKey(c))
        {
            Set<ISignalSource> src = c.getInputPin().getConnectedSources();
            // A Timer source is given no name, so it is written under a generated one such as
            // Bridge_1. Other sources are offered the bridge's name, which an operator takes when
            // it is free, and then no extra CTRL is needed.
            String id = src.isEmpty() ? c.getName() : walk(src.iterator().next(), src.iterator().next() instanceof Timer ? null : c.getName(), c.getName(), b, ids);
            if (!id.equals(c.getName())) // straight from a device or a TIME DEVC: a CTRL of the bridge's name, for CTRL_ID and INPUT_ID
                rec(b, "CTRL", "ID=" + q(c.getName()) + ", FUNCTION_TYPE='ANY', INPUT_ID=" + q(id), "");
            ids.put(c, c.getName());
        }
        // Sources other than operators, timers and simulation control devices, and anything
        // already in ids, return their ID or their own name without writing a record.
        if (ids.containsKey(s) || !(s instanceof AOp || s instanceof Timer || s instanceof ASimCtrlDevice))
            return ids.getOrDefault(s, ((INamed)s).getName());
        String id = uid(name, base, ids), t = "";
        // Registered before its inputs are walked, so a loop of blocks leading back here returns
        // this ID instead of recursing without end.
        ids.put(s, id);
        // A Timer becomes a TIME DEVC whose setpoint is its alarm setpoint; it gets no CTRL.
        if (s instanceof Timer tm)
        {
            rec(b, "DEVC", "ID=" + q(id) + ", QUANTITY='TIME', SETPOINT=" + n(val(tm.getAlarmInfo().setpoint))
                + (TripFlags.initiallyOn(tm.getAlarmInfo().tripFlags) ? ", INITIAL_STATE=.TRUE." : ""), "");
            return id;
        }
        Set<ISignalSource> src = ((ISignalSink)s).getInputPin().getConnectedSources();
        // An integer compare fed by a SumOp reads the sum's inputs directly, so no record is
        // written here for the sum.
        if (s instanceof AIntCompareOp && src.stream().findFirst().orElse(null) instanceof SumOp u)
            src = u.getInputPin().getConnectedSources();
        // With no inputs the joiner gives an empty string and INPUT_ID is left out. Inputs are
        // walked with no name, so nested operators under control Alarm become Alarm_1, Alarm_2 and
        // so on.
        StringJoiner in = new StringJoiner(",", ", INPUT_ID=", "").setEmptyValue("");
        if (s instanceof CustomCtrl c)
        {
            // A custom control reads a new TIME DEVC through a RAMP of steps. Events at 10 s
            // turning on and 20 s turning off give the points T=-1 F=-1, 9.999 -1, 10.001 1,
            // 19.999 1 and 20.001 -1.
            String r = "&RAMP ID=" + q(id + "_RAMP") + ", T=", tid = uid(null, base, ids);
            // The generated time ID is stored under itself, so later uid calls treat it as taken.
            ids.put(tid, tid);
            rec(b, "DEVC", "ID=" + q(tid) + ", QUANTITY='TIME'", "");
            in.add(q(tid));
            t = ", RAMP_ID=" + q(id + "_RAMP");
            double f = -1;
            b.append(r).append("-1, F=-1 /\n");
            for (Map.Entry<Double, Boolean> e : c.getEvents().entrySet())
                b.append(r + n(e.getKey() - 1e-3) + ", F=" + n(f) + " /\n" + r + n(e.getKey() + 1e-3) + ", F=" + n(f = e.getValue() ? 1 : -1) + " /\n");
        }
        else
            for (ISignalSource x : src)
                in.add(q(walk(x, null, base, b, ids)));
        // N counts the inputs that must be on: a greater-than compare of 2 writes N=3 for
        // AT_LEAST, while a less-than compare keeps N and starts in the on state.
        t += s instanceof NotOp ? ", INITIAL_STATE=.TRUE."
            : s instanceof AIntCompareOp a ? ", N=" + (a.getN() + (a instanceof IntGreaterThanOp ? 1 : 0)) + (a instanceof IntLessThanOp ? ", INITIAL_STATE=.TRUE." : "")
            : s instanceof TimeDelayCtrl td ? ", DELAY=" + n(td.getTimeDelay().getRawValue())
            : s instanceof DeadbandCtrl db ? ", SETPOINT=" + n(val(db.getLowerBound())) + "," + n(val(db.getUpperBound())) + ", ON_BOUND=" + q(db.getTripDirection() == 1 ? "UPPER" : "LOWER")
            : "";
        // The function type comes from the simulation control device itself, or else from
        // FUNCTIONS by simple class name with ALL as default; operators that do not latch get
        // LATCH=.FALSE.
        rec(b, "CTRL", "ID=" + q(id) + ", FUNCTION_TYPE=" + q(s instanceof ASimCtrlDevice sc ? sc.getFunctionType() : FUNCTIONS.getOrDefault(s.getClass().getSimpleName(), "ALL"))
            + in + t + (s instanceof AOp o && !o.latches(null) ? ", LATCH=.FALSE." : ""), "");
        return id;
    }

    /** The given ID, or if none or taken, the first free base_1, base_2, ... */
    private static String uid(String id, String base, Map<Object, String> ids)
    {
        // Example: with Alarm free the result is Alarm; with no name and Alarm_1 taken, it is
        // Alarm_2. A given name that is already taken is replaced in the same way.
        for (int i = 1; id == null || ids.values().stream().anyMatch(id::equals); i++)
            id = base + "_" + i;
        return id;
    }

    /** GEOM records of the enabled obstructions: triangles over shared vertices, each with its surface's index. */
    public static String renderGeoms(PyroMod mod)
    {
        // Each enabled obstruction becomes one GEOM whose vertices are shared by all its faces.
        StringBuilder b = new StringBuilder();
        for (Obstruction o : on(mod, Obstruction.class))
        {
            Surface[] fs = o.getSurfaces();
            // Distinct surfaces in first-seen order; their positions counted from 1 are the
            // surface numbers written after each triangle.
            List<Surface> ids = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(fs)));
            // Vertices are keyed by their formatted coordinates, so points that print the same
            // merge into one vertex.
            Map<String, Integer> verts = new LinkedHashMap<>();
            StringJoiner faces = new StringJoiner(","), sid = new StringJoiner(",");
            int face = 0;
            for (Pair<TransformInfo, IGeom> p : eltabex.domain.GeomUtil.flatten(o.getGeom()))
                for (IFace f : p.v2.getFaces())
                {
                    Mesh m = f.triangulate(1e-9);
                    // With one surface every face uses it; with more, the face-th surface is used,
                    // counting faces across all parts of the geometry.
                    int s = ids.indexOf(fs[fs.length > 1 ? face : 0]) + 1;
                    face++;
                    for (int i = 0; i < m.indices.length; i++)
                    {
                        // Each vertex is first moved by its part's transform; computeIfAbsent
                        // reads the map size before inserting, so a new vertex gets size + 1 and
                        // the first one is 1.
                        faces.add("" + verts.computeIfAbsent(xyz(p.v1.transform(m.vertices[m.indices[i]])), k -> verts.size() + 1));
                        // The triangle's surface number follows every third index, so a triangle
                        // over three new vertices with the first surface writes 1,2,3,1.
                        if (i % 3 == 2)
                            faces.add("" + s);
                    }
                }
            // A missing surface is named INERT.
            ids.forEach(s -> sid.add(q(s == null ? "INERT" : s.getName())));
            rec(b, "GEOM", id(o) + ", SURF_ID=" + sid + ", VERTS=" + String.join(",", verts.keySet()) + ", FACES=" + faces, o.getCustomFDSProps());
        }
        return b.toString();
    }

    /** The floors, one a line: name, elevation, slab thickness and wall height in metres. */
    public static String renderFloors(PyroMod mod)
    {
        StringBuilder b = new StringBuilder();
        for (Floor f : mod.getFloors())
            b.append(f.getName()).append('\t').append(n(f.getElevation().get(Geometry.LU))).append('\t')
                .append(n(f.getSlabThickness().get(Geometry.LU))).append('\t').append(n(f.getWallHeight().get(Geometry.LU))).append('\n');
        return b.toString();
    }

    private static void rec(StringBuilder b, String type, String body, String custom)
    {
        // rec(b, "TAIL", "", "") gives "&TAIL /". Custom text is trimmed and follows a comma after
        // a body, or a space when there is no body; blank custom text is dropped.
        b.append('&').append(type).append(body.isEmpty() ? "" : " " + body);
        if (custom != null && !custom.isBlank())
            b.append(body.isEmpty() ? " " : ", ").append(custom.trim());
        b.append(" /\n");
    }

    private static <T> List<T> on(PyroMod mod, Class<T> type)
    {
        // Disabled objects are removed from the list getAll returns, in place, through
        // EnabledFilter.
        List<T> l = mod.getAll(type);
        l.removeIf(new EnabledFilter().negate());
        return l;
    }

    private static String q(String s) { return "'" + s + "'"; }

    private static <T> String join(Stream<T> s, Function<T, String> f) { return s.map(f).collect(Collectors.joining(",")); }

    private static String id(INamed o) { return "ID=" + q(o.getName()); }

    /** A number in plain notation, 8 significant digits. */
    static String n(double d) { return new BigDecimal(d).round(new MathContext(8)).stripTrailingZeros().toPlainString(); }

    /** Temperatures in degrees Celsius, anything else in SI units. */
    private static double val(UnitDouble u) { return u.getUnit().isCompatible(SI.KELVIN) ? u.get(SI.CELSIUS) : u.getRawValue(); }

    private static String xyz(Point3d p) { return n(p.x) + "," + n(p.y) + "," + n(p.z); }

    /**
     * Bounds in FDS XB order: the minimum and maximum of x, then of y, then of z.
     */
    private static String xb(AABox b) { return n(b.getMinX()) + "," + n(b.getMaxX()) + "," + n(b.getMinY()) + "," + n(b.getMaxY()) + "," + n(b.getMinZ()) + "," + n(b.getMaxZ()); }
}
