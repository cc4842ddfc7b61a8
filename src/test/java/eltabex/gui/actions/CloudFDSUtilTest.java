/*
 * Runs CloudFDSUtil against a local HTTP service whose address reaches it through the cloud URL
 * system property. It covers uploading an input file into a per-run folder, starting a simulation,
 * stopping or killing it by id, and failing when the service refuses a start or is down.
 */
package eltabex.gui.actions;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cloudservice.CloudServiceStandIn;
import eltabex.PyroPrefs;
import eltabex.gui.CloudFDSDlg.CFD_FEA_Params;

/** CloudFDSUtil against the stand-in service on a free loopback port. */
public class CloudFDSUtilTest {
    @Rule public TemporaryFolder d_tmp = new TemporaryFolder();
    private CloudServiceStandIn d_service;
    private final CFD_FEA_Params d_params = new CFD_FEA_Params("user", "key", 2);

    @Before public void setUp() throws IOException {
        // Port 0 lets the service take a free port; uploaded files land under the service folder.
        d_service = new CloudServiceStandIn(0, d_tmp.newFolder("service").toPath());
        // Set per test, once the chosen port is known.
        System.setProperty(PyroPrefs.CLOUD_URL, "http://localhost:" + d_service.getPort());
    }

    @After public void tearDown() {
        // Stopping the service and clearing the property keep tests from sharing a port or URL.
        d_service.stop();
        System.clearProperty(PyroPrefs.CLOUD_URL);
    }

    @Test public void uploadsStartsStopsAndKills() throws IOException {
        File fds = d_tmp.newFile("my run.fds");
        Files.writeString(fds.toPath(), "&HEAD CHID='my_run' /\n&TAIL /\n");
        // The file is uploaded into the folder derived from it, and the service stores it there
        // under its own name, space included.
        String folder = CloudFDSUtil.getFolderName(fds);
        CloudFDSUtil.uploadFile(CloudFDSUtil.getUploadLocation(fds, folder, d_params), fds);
        assertEquals(Files.readString(fds.toPath()),
                Files.readString(d_tmp.getRoot().toPath().resolve("service").resolve(folder).resolve("my run.fds")));
        HttpResponse resp = CloudFDSUtil.startSim(folder, d_params);
        assertEquals(200, resp.getStatusLine().getStatusCode());
        // The response body is the new simulation id, parsed with Integer.decode.
        int id = Integer.decode(EntityUtils.toString(resp.getEntity()));
        // The boolean picks stop (true) or kill (false); an unknown id yields false.
        assertTrue(CloudFDSUtil.stopSim(d_params, id, true));
        assertEquals("stopped", d_service.d_sims.get(id));
        assertTrue(CloudFDSUtil.stopSim(d_params, id, false));
        assertEquals("killed", d_service.d_sims.get(id));
        assertFalse(CloudFDSUtil.stopSim(d_params, id + 1, true));
    }

    @Test public void refusedStartAndServiceDown() throws IOException {
        HttpResponse resp = CloudFDSUtil.startSim("never_uploaded", d_params);
        assertNotEquals(200, resp.getStatusLine().getStatusCode());
        File missing = new File(d_tmp.getRoot(), "x.pyrogeom");
        String loc = CloudFDSUtil.getUploadLocation(missing, "f", d_params);
        // Uploading a file that does not exist throws IOException, as does asking for an upload
        // location once the service is stopped.
        assertThrows(IOException.class, () -> CloudFDSUtil.uploadFile(loc, missing));
        d_service.stop();
        assertThrows(IOException.class, () -> CloudFDSUtil.getUploadLocation(missing, "f", d_params));
    }
}
