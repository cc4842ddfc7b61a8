/*
 * Tests FDS input output. One test writes a small model to disk and compares the whole file and
 * the two side files named after the CHID. The other tests render to a string and look for
 * fragments. They cover species and reaction records, device records, the expansion of control
 * descriptions into chains of CTRL and DEVC records, controls chosen in editors, the cascade of
 * deleting a control's input and its undo, and CHID generation.
 */
package eltabex.io.fds;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.io.StringWriter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.*;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.devices.ControlValueDevice;
import eltabex.domain.devices.aspiration.*;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.measurers.*;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.sprayers.*;
import eltabex.domain.geom.*;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.*;
import eltabex.domain.reaction.Reaction;
import eltabex.geom.Geometry;
import eltabex.gui.comboboxes.ControlBridgeComboBox;
import eltabex.gui.controls.ControlDesc;
import eltabex.gui.devices.*;
import eltabex.unitsystem.SIUS;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;

public class FDSRendererTest {
    /**
     * A fresh directory for each test holds the .fds file and the side files written next to it.
     */
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();

    @Test public void writesEachRecordOfASmallModel() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        PyroMod m = app.getMediator();
        m.getSimParams().setEndTime(30);
        m.getSimParams().getMisc().setResume(true);
        m.getGridManager().add(new Grid("Mesh01", new AABox(0, 0, 0, 1, 1, 1), new int[] { 10, 10, 10 }));
        Grid off = new Grid("Off", new AABox(1, 0, 0, 2, 1, 1), new int[] { 1, 1, 1 });
        off.setEnabled(false);
        // The disabled grid must not appear; the expected text holds only one MESH record.
        m.getGridManager().add(off);
        Surface burner = new Surface("BURNER", Color.RED);
        m.getSurfaceMgr().add(burner);
        // Five faces use BURNER and one uses INERT. The GEOM record lists each distinct surface
        // once, and every face in FACES carries a fourth number, the 1-based surface index: the
        // last two faces end in 2, which is INERT.
        Obstruction box = new Obstruction("Box", GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0, 0, 1, 1, 1))),
            new Surface[] { burner, burner, burner, burner, burner, m.getSurfaceMgr().get(PredefSurf.INERT) });
        // Custom properties are appended verbatim at the end of the GEOM record.
        box.setCustomFDSProps("BULK_DENSITY=10");
        m.getObstructions().add(box);
        m.getObstructions().add(new Hole("Door", GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0.2, 0, 0.5, 0.4, 0.8)))));
        m.getObstructions().add(new Vent("Fire", new Vent.VentGeom(2, 1, new Point2d(0.2, 0.2), new Point2d(0.6, 0.6)), burner));
        m.getExSpecList().add(new ExSpec("MY_GAS", 0));
        HeatDetector hd = new HeatDetector("HD", new FreePointLoc(new Point3d(0.5, 0.5, 0.9)));
        m.getDevices().add(hd);
        ControlBridge ctrl = new ControlBridge("C1");
        ctrl.getInputPin().connect(hd.getOutputPins().get(0));
        m.getControls().add(ctrl);
        m.getObstructions().add(new PlanarSlice(PlanarSlice.Z, new UnitDouble(1.5, Geometry.LU), Quantity.TEMPERATURE.create(), true, false));
        m.getFloors().add(new Floor("Level 1"));

        // The blank in the file name turns into an underscore in the CHID, as 'my_model' shows.
        File fds = new File(d_tmp.getRoot(), "my model.fds");
        // Besides the .fds file, this writes my_model.pyrogeom and my_model.pyrofloors into the
        // same folder, both named after the CHID.
        assertTrue(app.writeFDSFile(fds, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS));
        String text = Files.readString(fds.toPath());
        // Record order is fixed: HEAD, TIME, MISC, MESH, SURF, GEOM, HOLE, VENT, SPEC, REAC, PROP,
        // DEVC, CTRL, SLCF, TAIL. The trailing empty string requires the file to end with a
        // newline. The heat detector's PROP record is named after the device with a _PROP suffix.
        assertEquals(String.join("\n",
            "&HEAD CHID='my_model' /",
            "&TIME T_END=30 /",
            "&MISC RESTART=.TRUE. /",
            "&MESH ID='Mesh01', IJK=10,10,10, XB=0,1,0,1,0,1 /",
            "&SURF ID='BURNER', RGB=255,0,0 /",
            "&GEOM ID='Box', SURF_ID='BURNER','INERT', VERTS=0,1,0,0,0,0,0,0,1,0,1,1,1,0,1,1,0,0,1,1,0,1,1,1, FACES="
                + "1,2,3,1,3,4,1,1,5,6,7,1,7,8,5,1,3,2,6,1,6,5,3,1,7,1,4,1,4,8,7,1,6,2,1,1,1,7,6,1,4,3,5,2,5,8,4,2, BULK_DENSITY=10 /",
            "&HOLE ID='Door', XB=0,0.5,0.2,0.4,0,0.8 /",
            "&VENT ID='Fire', SURF_ID='BURNER', XB=0.2,0.6,0.2,0.6,1,1 /",
            "&SPEC ID='MY_GAS' /",
            "&REAC ID='Reaction1', FUEL='REAC_FUEL', C=3, H=8, O=0, N=0, CO_YIELD=0, SOOT_YIELD=0, HCN_YIELD=0, SOOT_H_FRACTION=0.1, EPUMO2=13100, "
                + "CRITICAL_FLAME_TEMPERATURE=1327 /",
            "&PROP ID='HD_PROP', ACTIVATION_TEMPERATURE=74, RTI=5 /",
            "&DEVC ID='HD', QUANTITY='LINK TEMPERATURE', XYZ=0.5,0.5,0.9, PROP_ID='HD_PROP' /",
            "&CTRL ID='C1', FUNCTION_TYPE='ANY', INPUT_ID='HD' /",
            "&SLCF QUANTITY='TEMPERATURE', PBZ=1.5, VECTOR=.TRUE. /",
            "&TAIL /", ""), text);
        assertTrue(Files.readString(new File(d_tmp.getRoot(), "my_model.pyrogeom").toPath()).startsWith("&GEOM ID='Box'"));
        // The floor is written only to the side file, never to the .fds text.
        assertEquals("Level 1\t0\t0.2\t2.75\n", Files.readString(new File(d_tmp.getRoot(), "my_model.pyrofloors").toPath()));
    }

    /**
     * Renders with CHID "t" into a string, so tests can search the text directly.
     */
    private static String render(PyroMod m) throws Exception {
        StringWriter w = new StringWriter();
        FDSRenderer.render(m, "t", w, FDSRenderer.RENDER_ORIGIN.RUN_FDS);
        return w.toString();
    }

    /**
     * The failure message includes the whole text to show what was written.
     */
    private static void assertHas(String text, String... parts) {
        for (String part : parts)
            assertTrue(text + " lacks " + part, text.contains(part));
    }

    @Test public void speciesAndReactionRecordsCarryTheEditorsValues() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        ExSpec s = new ExSpec("HEPT", 0);
        // A weight in grams per mole is written as MW=100.2.
        s.setMolecularWeight(new UnitDouble(100.2, SI.GRAM.divide(SI.MOLE)));
        s.setMassFrac0(0.05);
        // Extra primitive parameters are written as their own keys; 1.5e-5 is written out as
        // 0.000015.
        s.setPrimParams(Map.of("DIFFUSIVITY", 1.5e-5));
        m.getExSpecList().add(s);
        m.getExSpecList().setBackgroundSpecies(s);
        Reaction r = m.getReaction();
        r.setEnergyType(Reaction.EnergyRelease.HEAT_OF_COMBUSTION);
        r.setHeatOfCombustion(SIUS.newud(44600, 48));
        r.setRadiativeFraction(new UnitDouble(0.3, Unit.ONE));
        // A copy of a predefined species also writes its FORMULA and MW.
        m.getExSpecList().add(new ExSpec(ExSpecList.getPredefinedSpecies("PROPANE")));
        assertHas(render(m), "&SPEC ID='HEPT', MW=100.2, MASS_FRACTION_0=0.05, BACKGROUND=.TRUE., DIFFUSIVITY=0.000015 /",
            "&SPEC ID='PROPANE', FORMULA='C3H8', MW=44.09562 /",
            ", HEAT_OF_COMBUSTION=44600, RADIATIVE_FRACTION=0.3, CRITICAL_FLAME_TEMPERATURE=1327 /");
    }

    @Test public void deviceRecordsCarryTheEditorsValues() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        FreePointLoc p = new FreePointLoc(new Point3d(1, 2, 3));
        PathObscurationMeasurer beam = new PathObscurationMeasurer("BEAM");
        beam.setBounds(new double[] { 0, 1, 2, 2, 3, 3 });
        SolidPointMeasurer solid = new SolidPointMeasurer("SOLID", Quantity.WALL_TEMPERATURE.create(), p);
        solid.setOrientation(-2);
        // The aspirator record also carries the sampler's ID and flow rate after its own bypass
        // flow rate, then the aspirator's delay.
        Aspirator asp = new Aspirator("ASP", p);
        asp.setBypassFlowRate(0.4);
        asp.setTransportDelay(new UnitDouble(5, SI.SECOND));
        AspiratorSampler smp = new AspiratorSampler("SMP", p);
        smp.setAspirator(asp);
        smp.setFlowRate(0.1);
        DryPipe dp = new DryPipe("DP");
        dp.setDelay(new UnitDouble(30, SI.SECOND));
        Nozzle nz = new Nozzle("NZ", p);
        nz.setFlowRate(12);
        SmokeDetector sd = new SmokeDetector("SD", p);
        sd.setActivationObscuration(4);
        sd.setLength(new UnitDouble(2, Geometry.LU));
        // Only the bead density is set; BEAD_SPECIFIC_HEAT=0.44 comes from the thermocouple's own
        // value.
        Thermocouple tc = new Thermocouple("TC", p);
        tc.setBeadDensity(SIUS.newud(7000, 4));
        GaugeHeatFluxGasMeasurer g = new GaugeHeatFluxGasMeasurer("G", p);
        g.setGaugeTemperature(new UnitDouble(30, SI.CELSIUS));
        m.getDevices().addAll(List.of(beam, solid, asp, smp, dp, nz, sd, tc, g, new ControlValueDevice("CV", new ControlBridge("C1")),
            new ASimCtrlDevice.Kill("KILL")));
        assertHas(render(m), "&DEVC ID='BEAM', QUANTITY='PATH OBSCURATION', XB=0,1,2,2,3,3 /", "XYZ=1,2,3, IOR=-2 /",
            "&DEVC ID='ASP', QUANTITY='ASPIRATION', XYZ=1,2,3, BYPASS_FLOWRATE=0.4, DEVC_ID='SMP', FLOWRATE=0.1, DELAY=5 /",
            "&DEVC ID='SMP', QUANTITY='DENSITY', XYZ=1,2,3, SPEC_ID='SOOT' /", "&DEVC ID='DP', DELAY=30 /",
            "&PROP ID='NZ_PROP', FLOW_RATE=12 /", "&PROP ID='SD_PROP', QUANTITY='CHAMBER OBSCURATION', ACTIVATION_OBSCURATION=4, LENGTH=2 /",
            "BEAD_DENSITY=7000, BEAD_SPECIFIC_HEAT=0.44 /", "&PROP ID='G_PROP', GAUGE_TEMPERATURE=30 /", "CTRL_ID='C1'",
            "&CTRL ID='KILL', FUNCTION_TYPE='KILL'");
    }

    @Test public void controlsAreWrittenBlockByBlockDownToTheDevices() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        HeatDetector a = new HeatDetector("HD1", new FreePointLoc()), c = new HeatDetector("HD2", new FreePointLoc());
        m.getDevices().addAll(List.of(a, c));
        ControlDesc[] ds = new ControlDesc[4];
        for (int i = 0; i < 4; i++) {
            ds[i] = new ControlDesc(true, false);
            // The first three descriptions take input modes 0, 1 and 2, and the last takes device
            // input. Each is connected to a bridge C0 to C3, and all share both detectors as
            // sources.
            ds[i].setData(ControlDesc.ACTION_ACTIVATE, i == 3 ? ControlDesc.INPUT_DEVICE : i);
            ds[i].setSources(List.of((ILogicOutPin)a.getOutputPins().get(0), (ILogicOutPin)c.getOutputPins().get(0)));
        }
        ds[0].setT(new UnitDouble(45, SI.SECOND));
        ds[2].setSourceMeasurer((IDoubleOutPin)a.getOutputPins().get(1));
        ds[3].setLogicType(ControlDesc.LOGIC_GE);
        ds[3].setN(2);
        ds[3].setSourceActivates(false);
        ds[3].setDelay(new UnitDouble(5, SI.SECOND));
        for (int i = 0; i < 4; i++) {
            ControlBridge b = new ControlBridge("C" + i);
            b.getInputPin().connect(ds[i].save());
            m.getControls().add(b);
        }
        ControlBridge cu = ControlBridge.initNewCustomCtrl("CU");
        ((CustomCtrl)cu.getInputPin().getConnectedSources().iterator().next()).setEvents(new TreeMap<>(Map.of(10.0, true, 20.0, false)));
        m.getControls().add(cu);
        m.getDevices().add(new ControlValueDevice("CV", m.getControls().flatten(ControlBridge.class).get(0)));
        String text = render(m);
        // Helper records are named after their bridge with a _1, _2 suffix. A time input becomes a
        // TIME DEVC with the setpoint under an ANY CTRL. The measurer becomes a DEADBAND. The last
        // description becomes a chain: a TIME_DELAY over an AT_LEAST with N=2, over an ANY with
        // INITIAL_STATE true. The custom events 10 on and 20 off become ramp points 0.001 either
        // side of each time: F goes from -1 to 1 around 10 and from 1 to -1 around 20.
        assertHas(text, "&DEVC ID='C0_1', QUANTITY='TIME', SETPOINT=45 /", "&CTRL ID='C0', FUNCTION_TYPE='ANY', INPUT_ID='C0_1' /",
            "&CTRL ID='C1_1', FUNCTION_TYPE='ANY', INPUT_ID='HD1','HD2' /",
            "&CTRL ID='C1', FUNCTION_TYPE='ANY', INPUT_ID='C1_1' /",
            "&CTRL ID='C2', FUNCTION_TYPE='DEADBAND', INPUT_ID='HD1', SETPOINT=23,27, ON_BOUND='UPPER', LATCH=.FALSE. /",
            "&CTRL ID='C3_3', FUNCTION_TYPE='ANY', INPUT_ID='HD1', INITIAL_STATE=.TRUE., LATCH=.FALSE. /",
            "&CTRL ID='C3_2', FUNCTION_TYPE='AT_LEAST', INPUT_ID='C3_3','C3_4', N=2, LATCH=.FALSE. /",
            "&CTRL ID='C3', FUNCTION_TYPE='TIME_DELAY', INPUT_ID='C3_1', DELAY=5 /", "&DEVC ID='CU_1', QUANTITY='TIME' /",
            "&RAMP ID='CU_RAMP', T=9.999, F=-1 /\n&RAMP ID='CU_RAMP', T=10.001, F=1 /\n&RAMP ID='CU_RAMP', T=19.999, F=1 /\n&RAMP ID='CU_RAMP', T=20.001, F=-1 /",
            "&CTRL ID='CU', FUNCTION_TYPE='CUSTOM', INPUT_ID='CU_1', RAMP_ID='CU_RAMP', LATCH=.FALSE. /");
        // Set.add returns false on a repeat, so every DEVC and CTRL ID must be unique.
        Set<String> ids = new HashSet<>();
        Matcher r = Pattern.compile("&(?:DEVC|CTRL) ID='([^']+)'").matcher(text);
        while (r.find())
            assertTrue(ids.add(r.group(1)));
        // For each line with INPUT_ID, the regex keeps only the quoted list, so
        // "INPUT_ID='HD1','HD2' /" yields 'HD1' and 'HD2'. Each must be defined somewhere in the
        // text, and no CTRL may list its own ID. The quotes are kept in the startsWith check, so
        // it matches "&CTRL ID='X'" exactly.
        for (String line : text.split("\n"))
            if (line.contains("INPUT_ID="))
                for (String in : line.replaceAll(".*INPUT_ID=((?:'[^']*',?)+).*", "$1").split(","))
                    assertTrue(line, ids.contains(in.replace("'", "")) && !line.startsWith("&CTRL ID=" + in));
        // Each line with CTRL_ID collapses to its quoted ID, and all other lines start with '&',
        // so they pass. Each control a device refers to must have its own CTRL record.
        for (String id : text.replaceAll("(?s)[^\n]*?CTRL_ID=('[^']*')[^\n]*", "$1\n").split("\n"))
            assertTrue(id, !id.startsWith("'") || text.contains("&CTRL ID=" + id));
    }

    @Test public void killAndNozzlesTakeTheControlChosenInTheirEditors() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        HeatDetector hd = new HeatDetector("HD", new FreePointLoc());
        ControlBridge c = new ControlBridge("C");
        c.getInputPin().connect(hd.getOutputPins().get(0));
        m.getDevices().add(hd);
        m.getControls().add(c);
        SimControlEditor se = new SimControlEditor();
        NozzleEditor ne = new NozzleEditor();
        ASimCtrlDevice kill = se.create();
        Nozzle on = ne.create(), off = ne.create();
        se.load(kill);
        // Before a control is chosen, the kill editor rejects the device.
        assertFalse(se.validateData(null, kill, false, false));
        for (APropEditor<?> ed : List.of(se, ne))
            ((ControlBridgeComboBox)ed.getDataPanel().getComponent(3)).setSelectedItem(c);
        assertTrue(se.validateData(null, kill, false, false));
        se.save(kill);
        ne.save(on);
        kill.setName("KILL");
        on.setName("ON");
        off.setName("OFF");
        m.getDevices().addAll(List.of(kill, on, off));
        assertHas(render(m), "&CTRL ID='KILL', FUNCTION_TYPE='KILL', INPUT_ID='C' /", "&DEVC ID='ON', XYZ=0,0,0, QUANTITY='CONTROL', CTRL_ID='C', PROP_ID",
            "&DEVC ID='OFF', XYZ=0,0,0, QUANTITY='TIME', SETPOINT=0, PROP_ID");
        ne.load(off);
        // Loading off and then on must leave on's control selected, so the combo follows the last
        // device loaded.
        ne.load(on);
        ControlBridgeComboBox nc = (ControlBridgeComboBox)ne.getDataPanel().getComponent(3);
        assertSame(c, nc.getSelectedItem());
        // The list starts with null, which means no control, followed by the model's single
        // control.
        assertEquals(Arrays.asList(null, c), nc.items());
        nc.setSelectedItem(null);
        ne.save(on);
        assertHas(render(m), "&DEVC ID='ON', XYZ=0,0,0, QUANTITY='TIME', SETPOINT=0, PROP_ID");
    }

    @Test public void deletingWhatAControlReadsDeletesItsReadersAndDisconnectsNozzles() throws Exception {
        PyroMod m = new EltaBex(new PyroMod()).getMediator();
        HeatDetector hd = new HeatDetector("HD1", new FreePointLoc());
        ControlBridge hdc = new ControlBridge("HDC"), timer = new ControlBridge("TIMER");
        for (ControlBridge b : List.of(timer, hdc)) {
            ControlDesc d = new ControlDesc(true, false);
            // TIMER uses a time input and HDC a device input, and both read the detector.
            d.setData(ControlDesc.ACTION_ACTIVATE, b == timer ? ControlDesc.INPUT_TIME : ControlDesc.INPUT_DEVICE);
            d.setSources(List.of((ILogicOutPin)hd.getOutputPins().get(0)));
            d.setT(new UnitDouble(45, SI.SECOND));
            d.setDelay(new UnitDouble(5, SI.SECOND));
            b.getInputPin().connect(d.save());
        }
        ASimCtrlDevice kill = new ASimCtrlDevice.Kill("KILL");
        Nozzle noz = new Nozzle("NOZ1", new FreePointLoc());
        kill.getInputPin().connect(timer.getOutputPins().get(0));
        noz.getInputPin().connect(timer.getOutputPins().get(0));
        m.getDevices().addAll(List.of(hd, kill, noz));
        m.getControls().addAll(List.of(hdc, timer));
        String before = render(m);
        assertHas(before, "INPUT_ID='HD1'", "&CTRL ID='KILL', FUNCTION_TYPE='KILL', INPUT_ID='TIMER' /", "CTRL_ID='TIMER'");
        for (IPyroObject o : List.of(hd, timer))
            m.getTaskManager().exec(eltabex.gui.actions.Actions.getDeleteTask(m, List.of(o)), "Delete");
        String text = render(m);
        // Checking for "HD" also covers HDC, which is removed together with the detector it reads.
        assertFalse(text, text.contains("HD") || text.contains("TIMER") || text.contains("KILL"));
        // The nozzle stays in the text but falls back to a time setpoint once its control is gone.
        assertHas(text, "&DEVC ID='NOZ1', XYZ=0,0,0, QUANTITY='TIME', SETPOINT=0, PROP_ID");
        m.getTaskManager().undo();
        m.getTaskManager().undo();
        // Two undos must bring back the exact text rendered before the deletes.
        assertEquals(before, render(m));
    }

    @Test public void chidIsTheFileNameWithScenarioNoBlanksAtMost50Characters() {
        // Dots and blanks in the base name become underscores, and the scenario name is appended
        // after another underscore, so run.1 with scenario A gives run_1_A. An empty scenario list
        // gives null, and names are cut to 50 characters.
        assertEquals("my_model", FDSRenderer.generateChid("my model.fds", null));
        assertEquals("run_1_A", FDSRenderer.generateChid("run.1.fds", FDSRenderer.getDefaultScenarioNameForChid(Collections.singletonList("A"))));
        assertNull(FDSRenderer.getDefaultScenarioNameForChid(Collections.emptyList()));
        String name = "x".repeat(60);
        assertEquals(name.substring(0, 50), FDSRenderer.generateChid(name + ".fds", null));
    }
}
