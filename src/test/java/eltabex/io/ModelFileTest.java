/*
 * Tests model persistence. Saving to a temporary file and reopening it installs a new model that
 * still holds the added species, the default species, the soot yield and a boxed obstruction with
 * its surface. A custom control keeps its timed events across a save and reopen. A stream stamped
 * with version 140, holding an empty species list, is read back with default species added.
 */
package eltabex.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.geom.Obstruction;
import eltabex.gui.controls.ControlDesc;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;

public class ModelFileTest {
    /**
     * The rule creates a fresh directory for each test and removes it afterward.
     */
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();

    @Test public void savedModelOpensWithSpeciesReactionAndObstruction() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        PyroMod model = app.getMediator();
        model.getExSpecList().add(new ExSpec("MY_FUEL", 0));
        model.getReaction().setSootYield(0.05);
        Surface inert = model.getSurfaceMgr().get(PredefSurf.INERT);
        model.getObstructions().add(new Obstruction("Box",
            GeomNodeUtil.newNode(GeomUtil.newBox(new AABox(0, 0, 0, 1, 2, 3))), new Surface[] { inert }));

        File file = d_tmp.newFile("model.ebx");
        // The prompt flag is set for a model never saved and is cleared by a successful save.
        assertTrue(app.getPromptOnNextSave());
        assertTrue(app.doSave(file));
        assertFalse(app.getPromptOnNextSave());
        assertTrue(app.openModel(file));

        PyroMod back = app.getMediator();
        // Opening replaces the mediator with a new model object, so all later checks read from
        // back.
        assertNotSame(model, back);
        assertNotNull(back.getExSpecList().get("MY_FUEL"));
        assertNotNull(back.getExSpecList().get("AIR"));
        assertEquals(0.05, back.getReaction().getSootYield(), 0);
        Obstruction obst = back.getObstructions().flatten(Obstruction.class).get(0);
        assertEquals("Box", obst.getName());
        // The box obstruction is expected to have six faces.
        assertEquals(6, obst.getGeom().getNumPrims(IGeom.FACES));
        assertEquals(PredefSurf.INERT.getFDSName(), obst.getSurfaces()[0].getName());
    }

    @Test public void customControlKeepsItsTimedEvents() throws Exception {
        EltaBex app = new EltaBex(new PyroMod());
        ControlBridge b = ControlBridge.initNewCustomCtrl("C");
        ((CustomCtrl)b.getInputPin().getConnectedSources().iterator().next()).setEvents(new TreeMap<>(Map.of(10.0, true, 20.0, false)));
        app.getMediator().getControls().add(b);
        File file = d_tmp.newFile("c.ebx");
        assertTrue(app.doSave(file) && app.openModel(file));
        ControlDesc d = new ControlDesc(false, false);
        // The events are read back through the same ControlDesc used by the GUI, from the reopened
        // bridge's input pin.
        d.load(app.getMediator().getControls().flatten(ControlBridge.class).get(0).getInputPin());
        assertEquals(Map.of(10.0, true, 20.0, false), d.d_events);
    }

    @Test public void fileBelowVersion141GetsTheDefaultSpecies() throws Exception {
        new EltaBex(new PyroMod());
        ExSpecList species = new ExSpecList();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The stream layout is an int version followed by the object. getVersion returns 140
            // before readObject is called, so the input stream reads the version when it is
            // constructed.
            out.writeInt(140);
            out.writeObject(species);
        }
        try (EltaBexObjectInputStream in = new EltaBexObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(140, in.getVersion());
            ExSpecList back = (ExSpecList)in.readObject();
            // An empty list was written, so these species can only come from the defaults added
            // for versions below 141.
            assertNotNull(back.get("AIR"));
            assertNotNull(back.get("PRODUCTS"));
            assertNotNull(back.get("NITROGEN"));
        }
        // The list that was written stays empty; the defaults are added only to the copy that is
        // read back.
        assertTrue(species.flatten().isEmpty());
    }
}
