package eltabex.io.fds;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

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
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.geom.*;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.signals.IOutPin;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;

public class FDSRendererTest {
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();

    @Test public void writesEachRecordOfASmallModel() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        PyroMod m = app.getMediator();
        m.getSimParams().setEndTime(30);
        m.getSimParams().getMisc().setResume(true);
        m.getGridManager().add(new Grid("Mesh01", new AABox(0, 0, 0, 1, 1, 1), new int[] { 10, 10, 10 }));
        Grid off = new Grid("Off", new AABox(1, 0, 0, 2, 1, 1), new int[] { 1, 1, 1 });
        off.setEnabled(false);
        m.getGridManager().add(off);
        Surface burner = new Surface("BURNER", Color.RED);
        m.getSurfaceMgr().add(burner);
        Obstruction box = new Obstruction("Box", GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0, 0, 1, 1, 1))),
            new Surface[] { burner, burner, burner, burner, burner, m.getSurfaceMgr().get(PredefSurf.INERT) });
        box.setCustomFDSProps("BULK_DENSITY=10");
        m.getObstructions().add(box);
        m.getObstructions().add(new Hole("Door", GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0.2, 0, 0.5, 0.4, 0.8)))));
        m.getObstructions().add(new Vent("Fire", new Vent.VentGeom(2, 1, new Point2d(0.2, 0.2), new Point2d(0.6, 0.6)), burner));
        m.getExSpecList().add(new ExSpec("MY_GAS", 0));
        HeatDetector hd = new HeatDetector("HD", new FreePointLoc(new Point3d(0.5, 0.5, 0.9)));
        m.getDevices().add(hd);
        ControlBridge ctrl = new ControlBridge("C1");
        ctrl.getInputPin().connect((IOutPin)hd.getOutputPins().get(0));
        m.getControls().add(ctrl);
        m.getObstructions().add(new PlanarSlice(PlanarSlice.Z, new UnitDouble(1.5, Geometry.LU), Quantity.TEMPERATURE.create(), true, false));
        m.getFloors().add(new Floor("Level 1"));

        File fds = new File(d_tmp.getRoot(), "my model.fds");
        assertTrue(app.writeFDSFile(fds, false, FDSRenderer.RENDER_ORIGIN.RUN_FDS));
        String text = Files.readString(fds.toPath());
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
            "&REAC ID='Reaction1', FUEL='REAC_FUEL', C=3, H=8, O=0, N=0, CO_YIELD=0, SOOT_YIELD=0 /",
            "&PROP ID='HD_PROP', ACTIVATION_TEMPERATURE=74, RTI=5 /",
            "&DEVC ID='HD', QUANTITY='LINK TEMPERATURE', XYZ=0.5,0.5,0.9, PROP_ID='HD_PROP' /",
            "&CTRL ID='C1', FUNCTION_TYPE='ALL', INPUT_ID='HD' /",
            "&SLCF QUANTITY='TEMPERATURE', PBZ=1.5, VECTOR=.TRUE. /",
            "&TAIL /", ""), text);
        assertTrue(Files.readString(new File(d_tmp.getRoot(), "my_model.pyrogeom").toPath()).startsWith("&GEOM ID='Box'"));
        assertEquals("Level 1\t0\t0.2\t2.75\n", Files.readString(new File(d_tmp.getRoot(), "my_model.pyrofloors").toPath()));
    }

    @Test public void chidIsTheFileNameWithScenarioNoBlanksAtMost50Characters() {
        assertEquals("my_model", FDSRenderer.generateChid("my model.fds", null));
        assertEquals("run_1_A", FDSRenderer.generateChid("run.1.fds", FDSRenderer.getDefaultScenarioNameForChid(Collections.singletonList("A"))));
        assertNull(FDSRenderer.getDefaultScenarioNameForChid(Collections.emptyList()));
        String name = "x".repeat(60);
        assertEquals(name.substring(0, 50), FDSRenderer.generateChid(name + ".fds", null));
    }
}
