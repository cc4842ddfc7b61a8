package eltabex.gui.actions;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import eltabex.PyroPrefs;
import eltabex.gui.CloudFDSDlg.CFD_FEA_Params;

/**
 * Talks to the cloud FDS service (address: PyroPrefs.CLOUD_URL). Protocol:
 * POST /api/upload-location (user, key, folder, file) answers the URL of the folder to upload into;
 * PUT folderURL/fileName uploads a file; POST /api/simulations (user, key, folder, processes) answers
 * the new simulation id; POST /api/simulations/ID/stop or /kill (user, key) ends it.
 */
public final class CloudFDSUtil {
    private static final Logger LOGGER = Logger.getLogger(CloudFDSUtil.class.getName());

    private CloudFDSUtil() {
    }

    private static String base() {
        String url = PyroPrefs.getCloudUrl();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** A new folder name on the service for a run of the input file: its base name and the time. */
    public static String getFolderName(File fdsFile) {
        String name = fdsFile.getName();
        int dot = name.lastIndexOf('.');
        name = (dot > 0 ? name.substring(0, dot) : name).replaceAll("[^A-Za-z0-9_-]", "_");
        return name + "_" + System.currentTimeMillis();
    }

    private static List<NameValuePair> form(CFD_FEA_Params p, String... pairs) {
        List<NameValuePair> f = new ArrayList<>();
        f.add(new BasicNameValuePair("user", p.user));
        f.add(new BasicNameValuePair("key", p.apiKey));
        for (int i = 0; i + 1 < pairs.length; i += 2)
            f.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return f;
    }

    private static HttpPost post(String path, List<NameValuePair> form) {
        HttpPost post = new HttpPost(base() + path);
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        return post;
    }

    /** Sends the request; the response keeps its body readable after the connection is closed. */
    private static HttpResponse execute(HttpUriRequest req) throws IOException {
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse resp = client.execute(req)) {
            if (resp.getEntity() != null)
                resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
            return resp;
        }
    }

    private static String bodyIfOk(HttpResponse resp) throws IOException {
        String body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity()).trim();
        if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            throw new IOException(resp.getStatusLine() + (body.isEmpty() ? "" : ": " + body));
        return body;
    }

    /** Asks the service where the file goes in the folder: the URL of the folder to upload into. */
    public static String getUploadLocation(File file, String folder, CFD_FEA_Params params) throws IOException {
        return bodyIfOk(execute(post("/api/upload-location", form(params, "folder", folder, "file", file.getName()))));
    }

    /** Uploads the file into the folder URL given by getUploadLocation. */
    public static void uploadFile(String uploadFolder, File file) throws IOException {
        if (!file.isFile())
            throw new IOException("No such file: " + file.getName());
        HttpPut put = new HttpPut(uploadFolder + (uploadFolder.endsWith("/") ? "" : "/")
                + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
        put.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
        bodyIfOk(execute(put));
    }

    /** Starts the simulation of the uploaded folder; a 200 answer's body is the simulation id. */
    public static HttpResponse startSim(String folder, CFD_FEA_Params params) throws IOException {
        return execute(post("/api/simulations", form(params, "folder", folder, "processes", Integer.toString(params.processes))));
    }

    /** Stops the simulation: cleanly (FDS writes its restart files) when graceful, else kills it. True on success. */
    public static boolean stopSim(CFD_FEA_Params params, int id, boolean graceful) {
        try {
            bodyIfOk(execute(post("/api/simulations/" + id + (graceful ? "/stop" : "/kill"), form(params))));
            return true;
        }
        catch (IOException e) {
            LOGGER.warning("Could not stop simulation " + id + ": " + e.getLocalizedMessage());
            return false;
        }
    }
}
