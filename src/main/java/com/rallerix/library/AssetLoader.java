/*
 * Fetches an asset list from the server through the report registry, records newer entries in the
 * assets table, and stores each asset's content in a file named after its tag under the app's
 * internal directory. requestAssets picks the cutoff time and hands it to requestAssetsSince,
 * which parses the reply and either downloads each asset at once through retrieveAsset or only
 * records it for later. retrieveAsset downloads page tags as text and the splash tag as bytes,
 * replacing the old file. The static readers readAssetText and loadBitmap download a missing file
 * through the shared static host, so that fallback only works once a loader has been constructed.
 */
package com.rallerix.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// download and store the server-side assets: pages, settings, splash image
public class AssetLoader {

    /**
     * Static but assigned by the constructor, so the static readers use the host of the most
     * recently constructed loader; it stays null until one exists.
     */
    private static BandwidthManager appHost = null;
    private Handler handler = new Handler();
    /**
     * Per instance, so the first requestAssets after construction asks for everything even if the
     * table already holds entries.
     */
    private Boolean assetsRequested = false;

    public AssetLoader(BandwidthManager bandwidthManager) {
        this.appHost = bandwidthManager;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Example: the first call sends 0, so the server returns every asset; a later call sends the
     * table's newest update time, so only assets changed after it come back. With boostPriority
     * true the files are downloaded immediately; otherwise only table entries are added and the
     * files are fetched later by retrieveAllAssets or on first read.
     */
    public void requestAssets(Boolean boostPriority) {
        Long msRequestedSince = 0L;
        if (this.assetsRequested) {
            msRequestedSince = this.appHost.getAssetsTable().getMostRecentUpdate();
        } else
            Logger.debug("First time assets are requested since launch, so get them all");
        this.assetsRequested = true;
        this.requestAssetsSince(msRequestedSince, boostPriority);
    }

    /**
     * A successful reply carries "mid" equal to 1000, and any other value logs the "mes" text
     * instead. Each element of "ass" supplies "zul" (update time), "tag" and "url". Any exception,
     * including a missing key, is logged and abandons the whole batch, so assets gathered before
     * it are not added.
     */
    public void requestAssetsSince(Long msLastUpdated, Boolean boostPriority) {
        Logger.debug("Request any updated assets since " + msLastUpdated.toString());
        try {
            // Retrieve and cache client assets from server
            String pd = this.appHost.getReportRegistry().requestAssets(msLastUpdated);
            if (pd.length() == 0)
                Logger.debug("Asset request: No response from server");
            else {
                JSONObject jsonObj = this.appHost.getReportRegistry().parseJson(pd);
                if (jsonObj.getLong("mid") != 1000L)
                    Logger.debug("Asset request: " + jsonObj.getString("mes"));
                else {
                    JSONArray jsonary = jsonObj.getJSONArray("ass");
                    Integer c = jsonary.length();
                    Logger.debug("Asset request: " + c.toString() + " assets returned");
                    ArrayList<AssetsTable.Asset> listAssets = new ArrayList<AssetsTable.Asset>();
                    for (int n = 0; n < c; n++) {
                        JSONObject asset = jsonary.getJSONObject(n);
                        AssetsTable.Asset oneAsset = this.appHost.getAssetsTable().createEntry();
                        // translate from json to the asset object
                        oneAsset.updated = asset.getLong("zul");
                        // Strict comparison, so an asset whose time equals the cutoff (the newest
                        // one already stored) is skipped rather than added twice.
                        if (oneAsset.updated > msLastUpdated) {
                            oneAsset.tag = asset.getString("tag");
                            oneAsset.url = asset.getString("url");
                            if (boostPriority) {
                                // A failed immediate download leaves the asset out of the list, so
                                // it never reaches the table in this batch.
                                if (this.retrieveAsset(oneAsset)) {
                                    Logger.debug("Retrieved asset \"" + oneAsset.tag + "\"");
                                    listAssets.add(oneAsset);
                                } else
                                    Logger.debug("Did not retrieve asset \"" + oneAsset.tag + "\"");
                            } else
                                listAssets.add(oneAsset);
                        }
                    }
                    // The table changes and the registry is notified only when at least one asset
                    // was kept.
                    if (listAssets.size() > 0) {
                        this.appHost.getAssetsTable().addAssets(listAssets);
                        this.appHost.getReportRegistry().assetsUpdated();
                    }
                }
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Downloads every asset in the table whether or not its file already exists; a failure is only
     * logged and the loop moves on.
     */
    public void retrieveAllAssets() {
        try {
            Logger.debug("Retrieve all assets");
            for (AssetsTable.Asset asset : this.appHost.getAssetsTable().getAssets()) {
                if (this.retrieveAsset(asset))
                    Logger.debug("Retrieved asset \"" + asset.tag + "\"");
                else
                    Logger.debug("Did not retrieve asset \"" + asset.tag + "\"");
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns true only when a file was written. A tag that is neither a page nor the splash
     * leaves both buffers null, so nothing is written and false comes back. The old file is
     * deleted only after a usable download, so a failed download keeps the previous copy.
     */
    public Boolean retrieveAsset(AssetsTable.Asset asset) {
        Boolean success = false;
        String data = null;
        byte[] tooBig = null;
        if (this.isPageAsset(asset.tag)) {
            data = this.appHost.getReportRegistry().downloadText(asset.url);
            if (data.length() == 0)
                return false;
            // A page reply starting with "{" is treated as a failed download, and the existing file
            // is kept. The settings asset is itself JSON, so it is stored.
            if (data.substring(0,1).equals("{") && !fileExtension(asset.tag).equals("jsn"))
                return false;
        } else if (this.isSplashAsset(asset.tag)) {
            tooBig = this.appHost.getReportRegistry().downloadBytes(asset.url);
            if (tooBig == null)
                return false;
        }
        if ((data != null) || (tooBig != null)) {
            // create folder
            String internalPath = StorageHelper.getInternalDir() + "/" + AppInfo.getDirectoryName();
            File folder = new File(internalPath);
            if (!folder.exists())
                folder.mkdir();
            // delete expired if there
            String path = this.filePath(asset.tag);
            try {
                File toDel = new File(path);
                // The delete result and any error are ignored; opening the stream below truncates
                // an existing file anyway.
                toDel.delete();
            } catch (Exception ex) { }
            // write new version
            if (data != null) {
                try {
                    FileOutputStream fOut = null;
                    OutputStreamWriter osw = null;
                    try {
                        // create file
                        fOut = new FileOutputStream(path);
                        // No charset is given, so the platform default encoding is used, as it is
                        // when checksumOf converts text to bytes.
                        osw = new OutputStreamWriter(fOut);
                        // write text to file
                        osw.write(data);
                        osw.flush();
                        // Set only after the flush, so a failed open or write leaves the result
                        // false.
                        success = true;
                    } catch (FileNotFoundException fnf) {
                        Logger.logException(fnf, false);
                    } catch (IOException ioe) {
                        Logger.logException(ioe, false);
                    } finally {
                        if (osw != null)
                            osw.close();
                        if (fOut != null)
                            fOut.close();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    try {
                        // create file
                        fos = new FileOutputStream(path);
                        bos = new BufferedOutputStream(fos);
                        // write bytes to file
                        bos.write(tooBig, 0, tooBig.length);
                        bos.flush();
                        success = true;
                    } catch (FileNotFoundException fnf) {
                        Logger.logException(fnf, false);
                    } catch (IOException ioe) {
                        Logger.logException(ioe, false);
                    } finally {
                        if (bos != null)
                            bos.close();
                        if (fos != null)
                            fos.close();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
        return success;
    }

    /**
     * Deletes the file of each asset in the table, ignoring failures, then empties the table
     * regardless; files for tags not in the table stay on disk.
     */
    public void deleteAllAssets() {
        for (AssetsTable.Asset asset : this.appHost.getAssetsTable().getAssets()) {
            try {
                String path = this.filePath(asset.tag);
                File toDel = new File(path);
                toDel.delete();
            } catch (Exception ex) { }
        }
        this.appHost.getAssetsTable().removeAll();
    }

    /**
     * Comparison ignores case, but filePath uses the tag as given, so "EULA" and "eula" map to
     * different file names.
     */
    public Boolean isPageAsset(String tag) {
        if (tag.equalsIgnoreCase("eula"))
            return true;
        else if (tag.equalsIgnoreCase("start"))
            return true;
        else if (tag.equalsIgnoreCase("faq"))
            return true;
        else if (tag.equalsIgnoreCase("settings"))
            return true;
        else
            return false;
    }

    public Boolean isSplashAsset(String tag) {
        if (tag.equalsIgnoreCase("splash"))
            return true;
        else
            return false;
    }

    /**
     * Example: "faq" gives "htm", "settings" gives "jsn", "splash" gives "png", and any unknown
     * tag gives "txt".
     */
    public static String fileExtension(String tag) {
        if (tag.equalsIgnoreCase("eula"))
            return "htm";
        else if (tag.equalsIgnoreCase("start"))
            return "htm";
        else if (tag.equalsIgnoreCase("faq"))
            return "htm";
        else if (tag.equalsIgnoreCase("settings"))
            return "jsn";
        else if (tag.equalsIgnoreCase("splash"))
            return "png";
        else
            return "txt";
    }

    /**
     * Example: tag "splash" yields the internal directory, then the app directory name, then
     * "splash.png".
     */
    public static String filePath(String tag) {
        return StorageHelper.getInternalDir() + "/" + AppInfo.getDirectoryName() + "/" + tag + "." + AssetLoader.fileExtension(tag);
    }

    public static Boolean assetExists(String tag) {
        String path = AssetLoader.filePath(tag);
        File fToRead = new File(path);
        return fToRead.exists();
    }

    // this checksum is a simplistic hash: the bytes are added as numbers and the length of the string is added
    // white space is discounted

    public static Long checksumOf(String s) {
        Long z = 0L;
        // Only spaces, carriage returns, line feeds and tabs are stripped; text that is empty
        // after stripping sums to 0. Example: "a b\n" becomes "ab", giving 97 + 98 + 2 = 197.
        String nws = s.replace(" ", "");
        nws = nws.replace("\r", "");
        nws = nws.replace("\n", "");
        nws = nws.replace("\t", "");
        if (nws.length() > 0) {
            byte[] bytesOfMyString = nws.getBytes();
            for (Integer i = 0; i < bytesOfMyString.length; i++) {
                // Java bytes are signed, so each byte of a multi-byte character adds a negative
                // amount.
                z += bytesOfMyString[i];
            }
            // Adds the character count, which differs from the byte count for non-ASCII text.
            z += nws.length();
        }
        return z;
    }

    /**
     * A file still missing after readAssetText's download attempt yields empty text and checksum
     * 0.
     */
    public Long fileChecksum(String tag) {
        String assetText = AssetLoader.readAssetText(tag);
        return AssetLoader.checksumOf(assetText);
    }

    /**
     * Appends '\n' after every line read, so CRLF endings become LF and text without a final
     * newline gains one; the same line endings are then counted by checksumOf.
     */
    public static String readAssetText(String tag) {
        FileReader fReader = null;
        BufferedReader bReader = null;
        StringBuilder text = new StringBuilder();
        // the first time reading an asset, if the file does not exist, then get it from the cloud
        if (!AssetLoader.assetExists(tag) && (AssetLoader.appHost != null)) {
            AssetsTable.Asset asset = AssetLoader.appHost.getAssetsTable().findByTag(tag);
            if (asset != null)
                AssetLoader.appHost.getAssetLoader().retrieveAsset(asset);
        }
        if (AssetLoader.assetExists(tag)) {
            String path = AssetLoader.filePath(tag);
            File fToRead = new File(path);
            try {
                fReader = new FileReader(fToRead);
                bReader = new BufferedReader(fReader);
                String line = null;
                while((line = bReader.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } catch (IOException ioe) {
                // A read error is logged and whatever was read so far is returned.
                Logger.logException(ioe);
            } finally {
                if (bReader != null) {
                    try { bReader.close(); } catch (Exception ex) { }
                }
                if (fReader != null) {
                    try { fReader.close(); } catch (Exception ex) { }
                }
            }
        }
        return text.toString();
    }

    /**
     * Returns null when the file is still missing after the download attempt or cannot be decoded.
     */
    public static Bitmap loadBitmap(String tag) {
        // the first time reading an asset, if the file does not exist, then get it from the cloud
        Bitmap bmp = null;
        if (!AssetLoader.assetExists(tag) && (AssetLoader.appHost != null)) {
            AssetsTable.Asset asset = AssetLoader.appHost.getAssetsTable().findByTag(tag);
            if (asset != null)
                AssetLoader.appHost.getAssetLoader().retrieveAsset(asset);
        }
        if (AssetLoader.assetExists(tag)) {
            String path = null;
            try {
                path = AssetLoader.filePath(tag);
                bmp = BitmapFactory.decodeFile(path);
            } catch (Exception ex) { Logger.logException(ex); }
        }
        return bmp;
    }
}
